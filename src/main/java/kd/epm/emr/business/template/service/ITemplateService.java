package kd.epm.emr.business.template.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.quote.TemplateMemberQuote;

/** Templates as they are stored: base information, sheet-manager JSON, spread JSON and the template model. */
public interface ITemplateService {
    /** The base information of a stored template and its spread JSON (the sheet a designer shows first), without its sheet-manager JSON. */
    <T extends TemplateInfo> T getSimpleTemplateInfo(Class<T> cls, Long id);

    /**
     * The shared implementation deletes the templates' quotes first, then the templates.
     */
    void deleteTemplate(Class<? extends TemplateInfo> cls, List<Long> ids);

    /**
     * "id" is always selected as the first field, so the given fields should not repeat it.
     */
    DynamicObjectCollection queryTemplateDyns(String entity, List<Long> ids, List<String> fields);

    /** The stored model of the template; its content (sheet-manager and spread JSON) goes into the information. */
    <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(T info);

    <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(Class<T> cls, Long id);

    <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(String className, Long id);

    /** Every member, property and field the model and its areas refer to. */
    List<TemplateMemberQuote> buildMemberQuote(ITemplateModel<?> model, ISheetManager sm);

    /** Stores the information with its content and its model, and the quotes in place of the template's old ones. */
    void saveTemplate(TemplateInfo info, List<TemplateMemberQuote> quotes);
}

/*
 * Builds and shows the pages for template base data, template processes and template catalogs, on
 * behalf of the form plugin that implements it. Each open method starts from openPage. openPage
 * picks a show-parameter class from an integer code, sets the plugin's view as the parent page and
 * can register a close callback. The caller then sets the form id, custom parameters and status,
 * lets an optional consumer adjust the parameter, and calls showForm. Implementers supply the
 * plugin and the form ids for the template, process, dimension-setting and float-setting pages.
 */
package kd.epm.emr.formplugin.template;

import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.epbs.common.util.IDUtils;

public interface ITemplateOpenPage {

    /**
     * Codes that choose the show-parameter class in openPage. Any value other than LIST, BILL or
     * BASE, FORM included, yields a plain FormShowParameter.
     */
    public static final int SHOWPARAMETER_LIST = 0x01;
    public static final int SHOWPARAMETER_FORM = 0x02;
    public static final int SHOWPARAMETER_BILL = 0x03;
    public static final int SHOWPARAMETER_BASE = 0x04;

    AbstractFormPlugin getPlugin();

    String getEpbsTemplateEntity();

    String getEpbsTemplateProcess();

    String getEpbsDimSetting();
    String getEpbsFloatSetting();

    /**
     * Uses a plain FormShowParameter.
     */
    default FormShowParameter openPage(String actionId, String caption, ShowType showType) {
        return openPage(actionId, caption, showType, SHOWPARAMETER_FORM);
    }

    /**
     * Returns a parameter that has not been shown yet. The caller still has to set the form id and
     * call showForm.
     */
    default FormShowParameter openPage(String actionId, String caption, ShowType showType, int showparameter) {
        FormShowParameter formShowParameter = null;
        if(showparameter==SHOWPARAMETER_LIST){
            formShowParameter = new ListShowParameter();
        } else if(showparameter==SHOWPARAMETER_BILL){
            formShowParameter = new BillShowParameter();
        } else if (showparameter==SHOWPARAMETER_BASE){
            formShowParameter = new BaseShowParameter();
        }else
            formShowParameter = new FormShowParameter();
        formShowParameter.setParentPageId(getPlugin().getView().getPageId());
        formShowParameter.getOpenStyle().setShowType(showType);
        // A new main tab is placed in the sub main tab container instead of the default target.
        if (showType == ShowType.MainNewTabPage) {
            formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        }
        if (StringUtils.isNotEmpty(caption)) {
            formShowParameter.setCaption(caption);
        }

        // With an empty action id no close callback is registered, so the plugin gets no close
        // event for this page.
        if (StringUtils.isNotEmpty(actionId))
            formShowParameter.setCloseCallBack(new CloseCallBack(getPlugin(), actionId));

        return formShowParameter;
    }

    default void openTemplateBaseInfoPage(String actionId, String caption, OperationStatus status,
                                          Long modelId, Consumer<FormShowParameter> consumer) {
        // The page opens as a modal dialog and is tied to the model through KEY_MODEL_ID.
        FormShowParameter formShowParameter = openPage(actionId, caption, ShowType.Modal);
        formShowParameter.setFormId(getEpbsTemplateEntity());
        formShowParameter.setCustomParam("KEY_MODEL_ID", modelId);
        formShowParameter.setStatus(status);
        // The consumer runs after the defaults are set, so it can override them before the form is
        // shown.
        if (null != consumer) {
            consumer.accept(formShowParameter);
        }
        getPlugin().getView().showForm(formShowParameter);
    }

    default void openTemplateProcessPage(String actionId, String caption, OperationStatus status,
                                         TemplateInfo templateBaseInfo, Consumer<FormShowParameter> consumer) {
        IFormView mainview = getPlugin().getView().getMainView();
        // The page id joins this page's id with the template's catalog id and number. For example,
        // page id P, catalog 5 and number T01 give P5T01, so opening the same template again from
        // this page finds the same tab.
        String pageid = getPlugin().getView().getPageId() + templateBaseInfo.getTemplatecatalogId() + templateBaseInfo.getNumber();
        IFormView toshowview  = null;
        // The tab is looked up in the main view when there is one, otherwise in the current view.
        if(mainview!=null){
            toshowview = mainview.getView(pageid);
        }else{
            toshowview = getPlugin().getView().getView(pageid);
        }

        // A new tab opens only when no page has that id. Otherwise the existing tab just gets the
        // new status and is activated, and no custom params or consumer are applied to it.
        if ( toshowview == null ) {
            FormShowParameter formShowParameter = openPage(actionId, caption, ShowType.MainNewTabPage);
            // Fixing the page id is what lets the lookup above find this tab on the next call.
            formShowParameter.setPageId(pageid);
            formShowParameter.setFormId(getEpbsTemplateProcess());
            formShowParameter.setCustomParam("KEY_MODEL_ID", templateBaseInfo.getModelId());
            // The template info is passed as a byte-serialized value, not as the object itself.
            formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO",
                    TemplateInfo.toByteSerialized(templateBaseInfo));
            formShowParameter.setCustomParam("KEY_TEMPLATE_DIMSETTING", getEpbsDimSetting());
            formShowParameter.setCustomParam("KEY_TEMPLATE_FLOATSETTING", getEpbsFloatSetting());
            formShowParameter.setStatus(status);
            if (null != consumer) {
                consumer.accept(formShowParameter);
            }
            getPlugin().getView().showForm(formShowParameter);
        } else {
            toshowview.setStatus(status);
            toshowview.activate();
            // Sends the status change and activation of the target view to the client.
            getPlugin().getView().sendFormAction(toshowview);
        }
    }

    default void openTemplateCatalogPage(String actionId, String caption, String entityNumber, Long pkId, Long modelId, Consumer<BillShowParameter> consumer){
        // The cast holds because SHOWPARAMETER_BASE makes openPage build a BaseShowParameter.
        BaseShowParameter formShowParameter = (BaseShowParameter )openPage(actionId, caption, ShowType.Modal, SHOWPARAMETER_BASE);
        formShowParameter.setFormId(entityNumber);
        formShowParameter.setCustomParam("KEY_MODEL_ID", modelId);
        // With an id the catalog opens that record in edit status. Without one neither a pk id nor
        // a status is set here.
        if (IDUtils.isNotNull(pkId)) {
            formShowParameter.setPkId(pkId);
            formShowParameter.setStatus(OperationStatus.EDIT);
        }
        if (null != consumer) {
            consumer.accept(formShowParameter);
        }
        getPlugin().getView().showForm(formShowParameter);
    }
}

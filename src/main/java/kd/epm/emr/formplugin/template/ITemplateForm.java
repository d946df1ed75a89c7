/*
 * Declares seven string getters that implementers supply for template catalog, entity, process,
 * versions, dimension and float settings.
 */
package kd.epm.emr.formplugin.template;

public interface ITemplateForm {

    String getEpbsTemplateCatalog();

    String getEpbsTemplateEntity();

    String getEpbsTemplateProcess();

    String getEpbsTplVersionList();

    String getEpbsTplVersionEdit();

    String getEpbsDimSetting();

    String getEpbsFloatSetting();
}

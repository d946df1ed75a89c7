package kd.epm.emr.business.template.spread;

import kd.epm.emr.business.template.TemplateInfo;

/** A plug-in holding a template's sheets: keeps them in its page cache when they change. */
public interface IMultiSheetTemplateModelSupport<T extends TemplateInfo> {
    /**
     * Call after any sheet of the template changes, so the cached copy matches it.
     */
    void cacheMultiSheetTemplateModel();
}

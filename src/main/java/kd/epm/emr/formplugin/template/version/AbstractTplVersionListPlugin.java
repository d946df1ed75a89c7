/*
 * Abstract base for multi-version template list plugins, generic over a TemplateInfo subtype,
 * holding control keys shared by subclasses.
 */
package kd.epm.emr.formplugin.template.version;

import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

/**
 * description: 多版本管理列表插件
 *
 */
public abstract class AbstractTplVersionListPlugin<T extends TemplateInfo> extends AbstractBaseListPlugin {
    /**
     * Public, unlike the other keys, so code outside this class hierarchy can also read it.
     */
    public final static String KEY_VERSION_EDIT = "version_edit_formid";
    protected static final String btn_newversion = "newversion";
    protected static final String btn_delversion = "delversion";
    protected static final String btn_modifyinfo = "btn_modifyinfo";
}

/*
 * Abstract base for template version edit form plugins, generic over a TemplateInfo subtype,
 * holding control keys that subclasses share.
 */
package kd.epm.emr.formplugin.template.version;

import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

/**
 * 模板版本编辑插件
 */
public abstract class AbstractTplVersionEditPlugin<T extends TemplateInfo> extends AbstractBaseFormPlugin {

    protected static final String btnok = "btnok";

    protected static final String btn_createandopen = "btn_createandopen";

}

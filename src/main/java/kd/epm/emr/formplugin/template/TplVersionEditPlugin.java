package kd.epm.emr.formplugin.template;

import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.emr.formplugin.template.version.AbstractTplVersionEditPlugin;

/**
 * 表单插件:
 * 模板版本编辑
 */
public class TplVersionEditPlugin extends AbstractTplVersionEditPlugin<EmrTemplateInfo> {

}

package kd.epm.emr.formplugin.template;

import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.emr.formplugin.template.version.AbstractTplVersionListPlugin;

/**
 * 表单插件:
 * 模板版本列表
 */
public class TplVersionListPlugin extends AbstractTplVersionListPlugin<EmrTemplateInfo> {
}

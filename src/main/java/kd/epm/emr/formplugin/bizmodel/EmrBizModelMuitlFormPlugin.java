package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.BizModelMuitlFormPlugin;

/**
 * 业务立方同步基类插件
 *
 */
public class EmrBizModelMuitlFormPlugin extends BizModelMuitlFormPlugin {

}

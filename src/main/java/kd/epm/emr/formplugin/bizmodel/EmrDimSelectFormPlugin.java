package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.DimSelectFormPlugin;

/**
 * description:  normal维度选择基类 <br/>
 */
public class EmrDimSelectFormPlugin extends DimSelectFormPlugin {
}

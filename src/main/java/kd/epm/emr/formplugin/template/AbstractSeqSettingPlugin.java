/*
 * Declares no members, so an instance behaves exactly as AbstractBaseFormPlugin does.
 */
package kd.epm.emr.formplugin.template;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class AbstractSeqSettingPlugin extends AbstractBaseFormPlugin {
}

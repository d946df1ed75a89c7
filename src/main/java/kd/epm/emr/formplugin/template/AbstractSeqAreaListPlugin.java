/*
 * Declares no members, so an instance behaves exactly as AbstractFormPlugin does.
 */
package kd.epm.emr.formplugin.template;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractSeqAreaListPlugin extends AbstractFormPlugin {
}

// Stand-in for the host platform's list plug-in base.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
}

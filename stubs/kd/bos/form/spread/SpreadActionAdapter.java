// Stand-in for the host platform's spread action base: the plug-in it serves, events ignored by default.
package kd.bos.form.spread;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.form.spread.event.SpreadEvent;

public class SpreadActionAdapter implements ISpreadAction {
    protected AbstractFormPlugin plugin;

    public SpreadActionAdapter(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void askExecute(SpreadEvent event) {
    }

    @Override
    public void updateCellValue(SpreadEvent event) {
    }
}

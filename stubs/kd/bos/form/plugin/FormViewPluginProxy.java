// Stand-in for the host platform's plug-in proxy of a view: the plug-ins the page runs, for other pages to reach.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

public class FormViewPluginProxy {
    private final List<IFormPlugin> plugins;

    public FormViewPluginProxy(List<IFormPlugin> plugins) {
        this.plugins = plugins;
    }

    public List<AbstractFormPlugin> getPlugIns() {
        List<AbstractFormPlugin> list = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractFormPlugin) {
                list.add((AbstractFormPlugin) p);
            }
        }
        return list;
    }
}

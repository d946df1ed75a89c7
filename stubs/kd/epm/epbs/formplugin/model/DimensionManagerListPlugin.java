// Replacement for the base module's dimension manager list plug-in: whether the list shows its icons.
package kd.epm.epbs.formplugin.model;

import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class DimensionManagerListPlugin extends AbstractBaseListPlugin {
    public static final String KEY_ICON = "iconap";

    @Override
    public void initialize() {
        super.initialize();
        setIconVisible(false);
    }

    /** Shows or hides the icon column of the list. */
    public void setIconVisible(boolean visible) {
        getView().setVisible(visible, KEY_ICON);
    }
}

// Replacement for the base module's plug-in functions: the plug-in itself, its field values and the default field layout.
package kd.epm.epbs.formplugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.ControlAp;

public interface EpbsBaseFunction {
    AbstractFormPlugin getPlugin();

    default void setValue(String key, Object value) {
        getPlugin().getModel().setValue(key, value);
    }

    default Object getValue(String key) {
        return getPlugin().getModel().getValue(key);
    }

    /** The layout every dynamic field starts from: no margin or padding. */
    default void defaultStyle(ControlAp ap) {
        ap.getStyle().getMargin().setLeft("0px");
        ap.getStyle().getMargin().setRight("0px");
        ap.getStyle().getPadding().setLeft("0px");
        ap.getStyle().getPadding().setRight("0px");
    }
}

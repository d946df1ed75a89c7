// Stand-in for the host platform's combo item: caption, value and whether it can be chosen.
package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private LocaleString caption;
    private String value;
    private boolean enable = true;

    public ComboItem(LocaleString caption, String value) {
        this(value, caption, value, true);
    }

    public ComboItem(String id, LocaleString caption, String value, boolean enable) {
        this.id = id;
        this.caption = caption;
        this.value = value;
        this.enable = enable;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnable() {
        return enable;
    }
}

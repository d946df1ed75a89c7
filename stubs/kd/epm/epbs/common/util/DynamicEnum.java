// Replacement for the base module's combo item builder: each {caption, value} pair becomes a combo item of the list.
package kd.epm.epbs.common.util;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class DynamicEnum implements Consumer<String[]> {
    private final List<ComboItem> items;

    public DynamicEnum(List<ComboItem> items) {
        this.items = items;
    }

    @Override
    public void accept(String[] captionAndValue) {
        items.add(new ComboItem(new LocaleString(captionAndValue[0]), captionAndValue[1]));
    }
}

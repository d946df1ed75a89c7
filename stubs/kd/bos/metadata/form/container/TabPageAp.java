// Stand-in for the host platform's tab page layout metadata.
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        properties.put("key", key);
    }

    public void setName(LocaleString name) {
        properties.put("name", name.getLocaleValue());
    }
}

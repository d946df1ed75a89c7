// Replacement for the base module's reference field element of a dynamic page: picks a row of its entity.
package kd.epm.epbs.business.page.model;

import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class BaseEditElement extends Element {
    public BaseEditElement(String name, String sign, String entity) {
        super(name, sign, entity);
    }

    @Override
    public String getControlType() {
        return "BasedataEdit";
    }

    @Override
    protected FieldAp newAp() {
        return new EntryFieldAp();
    }
}

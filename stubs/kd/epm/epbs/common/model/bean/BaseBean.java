// Replacement for the base module's model bean base: id, number and name of a stored row.
package kd.epm.epbs.common.model.bean;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String number;
    private final String name;

    /** From a stored row; a name kept in several languages gives its text. */
    protected BaseBean(DynamicObject row) {
        this(row.getLong("id"), row.getString("number"), Objects.toString(row.get("name"), null));
    }

    protected BaseBean(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getNameString() {
        return name;
    }
}

package kd.epm.emr.business.template.var;

import java.io.Serializable;

import kd.epm.epbs.common.model.IBaseEntry;

/** A variable a template refers to in place of a member (this module defines none, so it stays empty). */
public class DefaultVar implements IBaseEntry, Serializable {
    /**
     * Kept at 1 so that serialized entries stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String number;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return number;
    }
}

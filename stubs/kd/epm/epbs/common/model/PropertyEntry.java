// Replacement for the base module's member property definition (a property of a dimension's members).
package kd.epm.epbs.common.model;

import java.io.Serializable;

public class PropertyEntry implements IBaseEntry, Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String name;
    private final String number;
    private String refDimNumber;
    private int dseq;

    public PropertyEntry(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public PropertyEntry(Long id, String name, String number, String refDimNumber) {
        this(id, name, number);
        this.refDimNumber = refDimNumber;
    }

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

    /** The dimension whose members have the property. */
    public String getRefDimNumber() {
        return refDimNumber;
    }

    public void setRefDimNumber(String refDimNumber) {
        this.refDimNumber = refDimNumber;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }
}

/*
 * Holds one dimension of a template as a mutable serializable bean behind IDimension. Its
 * constructors chain: the four-argument form calls the three-argument one and only adds the order,
 * and the no-argument form leaves every field null. BatchMembEntity.addDimension builds one with
 * four arguments and then sets its member model.
 */
package kd.epm.emr.business.template.dimension;

import java.io.Serializable;

public class DefaultDimension implements IDimension, Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String number;
    /**
     * Null unless the four-argument constructor or setDSeq gives a value; it is an Integer, so
     * callers that unbox it must handle that case.
     */
    private Integer dSeq;
    private String memberModel;
    /**
     * No constructor sets this, so it stays null until setShortNumber is called.
     */
    private String shortNumber;

    public DefaultDimension() {
    }

    /**
     * Takes the name before the number; BatchMembEntity.addDimension passes them in this order,
     * although its own parameters list the number first.
     */
    public DefaultDimension(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public DefaultDimension(Long id, String name, String number, Integer dSeq) {
        this(id, name, number);
        this.dSeq = dSeq;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public Integer getDSeq() {
        return dSeq;
    }

    public void setDSeq(Integer dSeq) {
        this.dSeq = dSeq;
    }

    @Override
    public String getMemberModel() {
        return memberModel;
    }

    @Override
    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    @Override
    public String getShortNumber() {
        return shortNumber;
    }

    @Override
    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }
}

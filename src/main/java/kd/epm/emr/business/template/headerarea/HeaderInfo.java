/*
 * Serializable bean for one header line of a data area. Its header objects sit in an SPArrayList
 * that holds one entry per area row or column offset, with null where no header cell exists. The
 * constructors chain, each adding fields to the shorter form.
 */
package kd.epm.emr.business.template.headerarea;

import java.io.Serializable;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.epbs.common.util.SPArrayList;

public class HeaderInfo implements IHeaderInfo, Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String number;
    private String name;
    private String type;
    private String refDimension;
    /**
     * Starts as an empty SPArrayList, and setHeaderObjects keeps it one, so getHeaderObjects never
     * returns null.
     */
    private List<IHeaderObject> headerObjects = new SPArrayList<>();

    public HeaderInfo() {
    }

    public HeaderInfo(String type, String number) {
        this.type = type;
        this.number = number;
    }

    public HeaderInfo(String type, String number, String refDimension) {
        this(type, number);
        this.refDimension = refDimension;
    }

    public HeaderInfo(Long id, String number, String name, String type, String refDimension) {
        this(type, number, refDimension);
        this.id = id;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getRefDimension() {
        return refDimension;
    }

    public void setRefDimension(String refDimension) {
        this.refDimension = refDimension;
    }

    /**
     * Worked out from type on each call, so serialize = false stops fastjson from also writing it
     * as a "dimension" property. A null type yields false.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isDimension() {
        return DIMENSION.equals(type);
    }

    @Override
    public List<IHeaderObject> getHeaderObjects() {
        return headerObjects;
    }

    /** A list that is not sparse is taken over into one that is. */
    @Override
    public void setHeaderObjects(List<IHeaderObject> headerObjects) {
        // An SPArrayList passed in is kept as the same object, so later changes on either side
        // show on both. Any other list is copied entry by entry, and null gives an empty list.
        if (headerObjects instanceof SPArrayList) {
            this.headerObjects = headerObjects;
        } else {
            this.headerObjects = new SPArrayList<>();
            if (headerObjects != null) {
                this.headerObjects.addAll(headerObjects);
            }
        }
    }
}

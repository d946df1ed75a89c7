/*
 * Serializable bean for the member, property or field that one header cell shows, plus extra keyed
 * values in a map. The constructors chain, each adding fields. The four-argument (number,
 * parentNum, viewNumber, isFloat) form leaves name, type and viewId null. copyIHeaderObject builds
 * a new HeaderObject from any IHeaderObject.
 */
package kd.epm.emr.business.template.headerarea;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderObject implements IHeaderObject, Serializable {
    private static final long serialVersionUID = 1L;
    private boolean isFloat;
    private String number;
    private String name;
    private String type;
    private Long viewId;
    private String viewNumber;
    private String parentNum;
    /**
     * A LinkedHashMap, so the extra values keep the order they were put in. setObjects turns null
     * into a new empty map, so getObject never meets a null map.
     */
    private Map<String, Object> objects = new LinkedHashMap<>();

    public HeaderObject() {
    }

    public HeaderObject(boolean isFloat, String number, String name) {
        this.isFloat = isFloat;
        this.number = number;
        this.name = name;
    }

    public HeaderObject(boolean isFloat, String number, String name, String type) {
        this(isFloat, number, name);
        this.type = type;
    }

    public HeaderObject(boolean isFloat, String number, String name, String type, Long viewId, String viewNumber,
            String parentNum) {
        this(isFloat, number, name, type);
        this.viewId = viewId;
        this.viewNumber = viewNumber;
        this.parentNum = parentNum;
    }

    /**
     * Its parameter order differs from the other constructors: isFloat comes last and the parent
     * comes before the view. The name stays null.
     */
    public HeaderObject(String number, String parentNum, String viewNumber, boolean isFloat) {
        this(isFloat, number, null);
        this.parentNum = parentNum;
        this.viewNumber = viewNumber;
    }

    /**
     * Copies the seven fields through the interface getters. The extra values come along only when
     * the source is a HeaderObject, because IHeaderObject offers getObject(key) but no way to list
     * the keys. The copy gets its own map, but putAll copies references, so a mutable value
     * changed through one object shows in the other.
     */
    public static IHeaderObject copyIHeaderObject(IHeaderObject o) {
        HeaderObject copy = new HeaderObject(o.isFloat(), o.getNumber(), o.getName(), o.getType(), o.getViewId(),
                o.getViewNumber(), o.getParentNum());
        if (o instanceof HeaderObject) {
            copy.objects.putAll(((HeaderObject) o).objects);
        }
        return copy;
    }

    @Override
    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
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

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Long getViewId() {
        return viewId;
    }

    @Override
    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    @Override
    public String getViewNumber() {
        return viewNumber;
    }

    @Override
    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    @Override
    public String getParentNum() {
        return parentNum;
    }

    @Override
    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }

    @Override
    public Object getObject(String key) {
        // Returns null for a key that was never put; for example, getObject("istemp") on a new
        // HeaderObject gives null.
        return objects.get(key);
    }

    /**
     * Returns the live map, so putting values here changes this header cell.
     */
    public Map<String, Object> getObjects() {
        return objects;
    }

    /**
     * A non-null map is kept as the same object, not copied.
     */
    public void setObjects(Map<String, Object> objects) {
        this.objects = objects == null ? new LinkedHashMap<>() : objects;
    }
}

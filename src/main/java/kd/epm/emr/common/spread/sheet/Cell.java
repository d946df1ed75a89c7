package kd.epm.emr.common.spread.sheet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.emr.common.spread.common.variant.Variant;
import kd.epm.epbs.common.util.ICell;

/**
 * One cell of the sheet model: value, formula and the user objects the template and report keep
 * on it (lock, member keys, relation row ids ...). Setting a different value flags the cell as
 * changed until the flag is cleared.
 */
public class Cell implements ICell, Serializable {
    private static final long serialVersionUID = 1L;
    private int row;
    private int col;
    private Object value;
    private String formula;
    private boolean changeVal;
    /**
     * Insertion-ordered. setUserObject(key, value) never stores a null value; it removes the key
     * instead.
     */
    private Map<String, Object> userObject = new LinkedHashMap<>();

    public Cell() {
    }

    public Cell(int row, int col, Object value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

    @Override
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    @Override
    @JSONField(serialize = false)
    public Object getValue() {
        return value;
    }

    /** Returns whether the value changed (numbers compare by value). */
    @JSONField(deserialize = false)
    public boolean setValue(Object value) {
        // Changed when neither equals nor the variant sees the same value, or when exactly one
        // side is null.
        boolean changed = !Objects.equals(this.value, value) && !getVariant().valueEquals(value)
                || (this.value == null) != (value == null);
        this.value = value;
        // The flag is only ever raised here. It stays set even after the value is changed back,
        // until setChangeVal(false) clears it.
        if (changed) {
            changeVal = true;
        }
        return changed;
    }

    /** The value as the page cache carries it. */
    @JSONField(name = "value")
    public Object getCachedValue() {
        // getValue is kept out of JSON, so this is the only "value" key written.
        return value;
    }

    /** Read back from the page cache: a number is the decimal it was, and no change is flagged. */
    @JSONField(name = "value")
    public void setCachedValue(Object value) {
        // A non-decimal number is rebuilt from its text, so Integer 5 becomes BigDecimal 5 and
        // Double 1.5 becomes BigDecimal 1.5. changeVal is left as it was.
        this.value = value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    @JSONField(serialize = false)
    public Variant getVariant() {
        return new Variant(value);
    }

    public boolean isChangeVal() {
        return changeVal;
    }

    public void setChangeVal(boolean changeVal) {
        this.changeVal = changeVal;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean hasFormula() {
        // A formula of only spaces counts as none.
        return formula != null && !formula.trim().isEmpty();
    }

    public Object getUserObject(String key) {
        return userObject.get(key);
    }

    public void setUserObject(String key, Object value) {
        if (value == null) {
            userObject.remove(key);
        } else {
            userObject.put(key, value);
        }
    }

    public Map<String, Object> getUserObject() {
        // This is the live map, so changes to it change the cell.
        return userObject;
    }

    public void setUserObject(Map<String, Object> userObject) {
        // The given map is kept as the cell's own; null gives a new empty map.
        this.userObject = userObject == null ? new LinkedHashMap<>() : userObject;
    }

    public void clearAllUserObject() {
        userObject.clear();
    }
}

/*
 * Holds an ordered list of the spread's dimensions, matched by dimension number. Lookup,
 * containment and replacement all compare numbers, not object identity. addDimension appends
 * without checking, so a caller must test containsDimension first to keep one dimension per
 * number.
 */
package kd.epm.emr.common.spread.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.emr.common.spread.model.IDimension;

/** A group of the spread's dimensions, one per dimension number. */
public class Domain implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<IDimension> dimensions = new ArrayList<>();

    public List<IDimension> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<IDimension> dimensions) {
        this.dimensions = dimensions;
    }

    public boolean containsDimension(IDimension dimension) {
        return indexOf(dimension) >= 0;
    }

    public void addDimension(IDimension dimension) {
        dimensions.add(dimension);
    }

    /** Puts the dimension in the place of the one with its number. */
    public void replaceDimension(IDimension dimension) {
        int index = indexOf(dimension);
        // A dimension whose number is not present is ignored, not appended.
        if (index >= 0) {
            dimensions.set(index, dimension);
        }
    }

    private int indexOf(IDimension dimension) {
        for (int i = 0; i < dimensions.size(); i++) {
            // The first match wins. A stored dimension with a null number throws
            // NullPointerException.
            if (dimensions.get(i).getNumber().equals(dimension.getNumber())) {
                return i;
            }
        }
        return -1;
    }
}

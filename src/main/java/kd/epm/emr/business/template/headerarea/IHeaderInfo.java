package kd.epm.emr.business.template.headerarea;

import java.util.List;

/**
 * One header line of a data area (a column of row headers or a row of column headers): what it
 * shows (a dimension, a member property or a relation field) and, per area row or column offset,
 * the header cell's object (null where there is none).
 */
public interface IHeaderInfo {
    /**
     * HeaderInfo.isDimension compares with equals, so the exact text of these values counts.
     */
    String DIMENSION = "Dimension";
    String PROPERTY = "Property";
    String RELFIELD = "RelField";

    Long getId();

    String getNumber();

    String getName();

    void setName(String name);

    /** DIMENSION, PROPERTY or RELFIELD. */
    String getType();

    /** For a property, the dimension it belongs to. */
    String getRefDimension();

    /**
     * This is true only for the DIMENSION type.
     */
    boolean isDimension();

    List<IHeaderObject> getHeaderObjects();

    void setHeaderObjects(List<IHeaderObject> headerObjects);
}

package kd.epm.emr.business.template;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.relation.RelationAreaInfo;

/**
 * A cell where a member is picked or typed: a dimension header cell of a float, or a cell of a
 * relation area (where the field's column decides the dimension).
 */
public class FloatCellInfo {
    private final int row;
    private final int col;
    private final IDataAreaSetting areaSetting;
    private final IFloatInfo floatInfo;
    private final String dimNum;
    private final String fieldNum;
    private final IHeaderObject headerObject;

    /**
     * floatInfo may be null; only getRowColDimEntry handles that case.
     */
    public FloatCellInfo(int row, int col, IDataAreaSetting areaSetting, IFloatInfo floatInfo, String dimNum,
            String fieldNum, IHeaderObject headerObject) {
        this.row = row;
        this.col = col;
        this.areaSetting = areaSetting;
        this.floatInfo = floatInfo;
        this.dimNum = dimNum;
        this.fieldNum = fieldNum;
        this.headerObject = headerObject;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public IDataAreaSetting getIDataAreaSetting() {
        return areaSetting;
    }

    public IFloatInfo getiFloatInfo() {
        return floatInfo;
    }

    public String getDimNum() {
        return dimNum;
    }

    /** The relation field of the cell's column (relation areas). */
    public String getFieldNum() {
        return fieldNum;
    }

    public IHeaderObject getHeaderObject() {
        return headerObject;
    }

    /**
     * Needs a non-null area setting, as does getRelationAreaInfo.
     */
    public boolean isRelation() {
        return areaSetting.isRelation();
    }

    public RelationAreaInfo getRelationAreaInfo() {
        return areaSetting.getRelationAreaInfo();
    }

    /** The float's entry of the cell's dimension (its member scope and view). */
    public IPageDimensionEntry getRowColDimEntry() {
        // Null without a float, or when the float has no entry for this dimension.
        return floatInfo == null ? null : floatInfo.groupFloatDimSetting().get(dimNum);
    }
}

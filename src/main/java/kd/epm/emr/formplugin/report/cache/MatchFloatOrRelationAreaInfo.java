/*
 * Records one row or column insert/delete against a template area: the area setting, an optional
 * float setting, and whether the area is a relation area or a float area. The constructor's
 * operation enum is turned into the isRow/isAdd pair. Once the affected indices are set, two flags
 * are computed lazily and then kept. One flag says whether the change hits the area's start or end
 * edge. The other says whether it hits the float region's start or end.
 */
package kd.epm.emr.formplugin.report.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;
import kd.epm.epbs.common.util.RangeModel;

/**
 * 浮动区域关联区域信息
 *
 */
public class MatchFloatOrRelationAreaInfo implements Serializable {

	private static final long serialVersionUID = -6811074892880394465L;

	private IDataAreaSetting areaSetting;// 区域信息

	private IFloatInfo floatInfo;// 浮动信息(可空)

	/**
	 * 是否为关联区域 true-关联区域,false-浮动区域
	 */
	private boolean isRelation = false;

	/**
	 * 浮动区域关联的行或者列
	 */
	private List<Integer> rowOrCols;

	/**
	 * 是否为行
	 */
	private boolean isRow;

	/**
	 * 是否为添加行或列
	 */
	private boolean isAdd;

	/**
	 * Cache for getDStartOrEnd. Null means it has not been computed yet; once it is set, the value
	 * is kept for the life of the object.
	 */
	private Boolean isDStartOrEnd;

	/**
	 * Cache for getFStartOrEnd. It stays null while there is no float info.
	 */
	private Boolean isFStartOrEnd;

	/**
	 * 浮动区域关联信息
	 * 
	 * @param areaSetting
	 * @param floatInfo
	 * @param rowColExcuteEnum
	 */
	public MatchFloatOrRelationAreaInfo(IDataAreaSetting areaSetting, IFloatInfo floatInfo,
			RowColExcuteEnum rowColExcuteEnum) {
		this.areaSetting = areaSetting;
		this.floatInfo = floatInfo;
		initRowColExcuteEnum(rowColExcuteEnum);
	}

	/**
	 * 关联区域关联信息
	 * 
	 * @param areaSetting
	 * @param rowColExcuteEnum
	 */
	public MatchFloatOrRelationAreaInfo(IDataAreaSetting areaSetting, RowColExcuteEnum rowColExcuteEnum) {
		this.areaSetting = areaSetting;
		this.isRelation = true;
		initRowColExcuteEnum(rowColExcuteEnum);
	}

	/**
	 * Maps the operation to isRow/isAdd; for example, DELETECOL gives isRow false and isAdd false.
	 * A value outside the four cases leaves both fields false, and a null enum throws
	 * NullPointerException from the switch.
	 */
	private final void initRowColExcuteEnum(RowColExcuteEnum rowColExcuteEnum) {
		switch (rowColExcuteEnum) {
		case INSERTROW:
			isRow = true;
			isAdd = true;
			break;
		case DELETEROW:
			isRow = true;
			isAdd = false;
			break;
		case INSERTCOL:
			isRow = false;
			isAdd = true;
			break;
		case DELETECOL:
			isRow = false;
			isAdd = false;
			break;

		default:
			break;
		}
	}

	public IDataAreaSetting getAreaSetting() {
		return areaSetting;
	}

	public IFloatInfo getFloatInfo() {
		return floatInfo;
	}

	public boolean isRelation() {
		return isRelation;
	}

	public List<Integer> getRowOrCols() {
		// Created lazily so that the start/end checks see an empty list rather than null when no
		// rows or columns were set.
		if (null == this.rowOrCols) {
			this.rowOrCols = new ArrayList<>();
		}
		return rowOrCols;
	}

	public void setRowOrCols(List<Integer> rowOrCols) {
		this.rowOrCols = rowOrCols;
		// Computes both flags right after the list is set. Because they are cached, a later call
		// with a different list leaves them unchanged.
		intStartOrEnd();
	}

	public boolean isRow() {
		return isRow;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void intStartOrEnd() {
		this.getDStartOrEnd();
		this.getFStartOrEnd();
	}

	/**
	 * 浮动区域的描述维度设值的行(列) 是否包含描述维度设置的起始行(列)或终止行
	 * 
	 * @return
	 */
	public Boolean getDStartOrEnd() {
		if (isDStartOrEnd == null) {
			// With rows [3, 7] and a range whose Y start is 3, the result is true. Column
			// operations compare the X start and end instead.
			RangeModel rangeModel = new RangeModel(getAreaSetting().getAreaRange());
			if (isRow()) { // 检查行
				isDStartOrEnd = getRowOrCols().contains(rangeModel.getY_start())
						|| getRowOrCols().contains(rangeModel.getY_end());
			} else {
				isDStartOrEnd = getRowOrCols().contains(rangeModel.getX_start())
						|| getRowOrCols().contains(rangeModel.getX_end());
			}
		}

		return isDStartOrEnd;
	}

	/**
	 * 浮动区域起始行(列) 是否包含在影响范围内
	 * 
	 * @return
	 */
	public Boolean getFStartOrEnd() {
		// Relation areas, which are built without float info, get false here, and nothing is
		// cached.
		if (getFloatInfo() == null) {
			return false;
		}
		if (isFStartOrEnd == null) {
			QuickFloatBean qfb = new QuickFloatBean(getAreaSetting(), getFloatInfo());
			isFStartOrEnd = getRowOrCols().contains(qfb.getStart()) || getRowOrCols().contains(qfb.getEnd());
		}
		return isFStartOrEnd;
	}
}

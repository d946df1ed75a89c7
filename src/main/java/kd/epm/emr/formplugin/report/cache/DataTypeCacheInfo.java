package kd.epm.emr.formplugin.report.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.epm.emr.formplugin.report.helper.IDataTypeConstant;
import kd.epm.epbs.common.enums.DataTypeEnum;

/**
 * Holds data type enums per combined dimension/member key. The constructor arguments are not
 * stored, so an instance starts empty until a map is set.
 */
public class DataTypeCacheInfo implements Serializable, IDataTypeConstant {

	private static final long serialVersionUID = -8795231763183129637L;

	private Map<String, DataTypeEnum> dataTypeEnumMap = new HashMap<>(16);

	public DataTypeCacheInfo(long modelId, String entityNum, String dimNum) {
	}

	public Map<String, DataTypeEnum> getDataTypeEnumMap() {
		return this.dataTypeEnumMap;
	}

	public void setDataTypeEnumMap(Map<String, DataTypeEnum> dataTypeEnumMap) {
		this.dataTypeEnumMap = dataTypeEnumMap;
	}

	/**
	 * Does the DataStorge for DataType Enum cache is empty or not.
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return dataTypeEnumMap.isEmpty();
	}

	/**
	 * get DataType Enum by member number
	 * 
	 * @param dimNum
	 * @param memNum
	 * @return
	 */
	public DataTypeEnum getDataTypeByNum(String dimNum, String memNum) {
		return getDataTypeByNum(dimNum, memNum, false);
	}

	/**
	 * 
	 * Is this member be the data field of the DataType Enum Dimemsion
	 * 
	 * @param dimNum   dimension number
	 * @param memNum   member number
	 * @param isDetail is the data field of the DataType Enum Dimemsion
	 * @return
	 */
	public DataTypeEnum getDataTypeByNum(String dimNum, String memNum, boolean isDetail) {
		// Keys must be built with getCombineKey using the same isDetail flag that was used when
		// the map was filled, or lookups miss.
		DataTypeEnum dataTypeEnum = dataTypeEnumMap.get(getCombineKey(dimNum, memNum, isDetail));
		if (dataTypeEnum == null) {
			// A missing key never yields null; callers always get DEFAULT.
			dataTypeEnum = DataTypeEnum.DEFAULT;
		}

		return dataTypeEnum;
	}

	public String getCombineKey(String dimNum, String memNum, boolean isDetail) {
		// For example, dimension "D" and member "M" give "D|M", or "D|M|enumitem" when isDetail is
		// true, so detail and plain entries for one member never collide.
		return isDetail ? String.join("|", dimNum, memNum, "enumitem") : String.join("|", dimNum, memNum);
	}
}

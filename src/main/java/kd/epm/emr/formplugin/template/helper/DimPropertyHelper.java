/*
 * Locates dimension and property columns in a template's header list and writes dimension members,
 * with their property values, into a data area. setMemberProperties is the main path: it finds the
 * dimension header and the property headers tied to it, fetches property values for all members in
 * one service call, rewrites the dimension's header objects for each member slot and returns the
 * cells to set or clear. The other methods map header numbers to their indices in the header list.
 */
package kd.epm.emr.formplugin.template.helper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.epbs.common.model.bean.PropValueBean;
import kd.epm.epbs.common.model.cache.EpbsPropCache;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.Pair;

import org.apache.commons.collections4.CollectionUtils;

public class DimPropertyHelper {

	// 获取维度对应的属性及位置
	public static Map<String, Integer> getDimPropPosMap(String dimNumber, List<IHeaderInfo> headerInfos) {
		Map<String, Integer> dimsIndex = new LinkedHashMap<>(16);

		if (dimNumber == null || headerInfos == null) {
			return dimsIndex;
		}

		for (int i = 0; i < headerInfos.size(); i++) {
			IHeaderInfo headerInfo = headerInfos.get(i);
			if (headerInfo == null) {
				continue;
			}

			if ("Property".equals(headerInfo.getType())
					&& dimNumber.equals(headerInfo.getRefDimension())) {
				dimsIndex.put(headerInfo.getNumber(), i);
			}
		}

		return dimsIndex;
	}

	// 获取维度位置
	public static Map<String, Integer> getDimPosMap(List<IHeaderInfo> headerInfos) {
		Map<String, Integer> dimsIndex = new LinkedHashMap<>(16);

		if (headerInfos == null) {
			return dimsIndex;
		}

		for (int i = 0; i < headerInfos.size(); i++) {
			IHeaderInfo headerInfo = headerInfos.get(i);
			if (headerInfo.isDimension()) {
				dimsIndex.put(headerInfo.getNumber(), i);
			}
		}

		return dimsIndex;
	}

	// 设置成员属性值
	public static List<ICell> setMemberProperties(int r, int c, String dimNumber, List<IDimMember> members,
			IDataAreaSetting areaSetting, ITemplateMemberService memberService, boolean isReport) {
		List<ICell> cells = new LinkedList<>();
		if (dimNumber == null || CollectionUtils.isEmpty(members) || areaSetting == null || memberService == null) {
			return cells;
		}

		boolean isRow = areaSetting.getRowdims().contains(dimNumber);
		CellArea cellArea = new CellArea(areaSetting.getAreaRange());
		// For an area starting at row 5 with r = 7 the index is 2, the first member's offset in
		// the area; an area 10 rows high gives a maximum of 9.
		int areaRowColIndex = isRow ? r - cellArea.getR() : c - cellArea.getC();
		int maxAreaRowColIndex = isRow ? cellArea.getRc() - 1 : cellArea.getCc() - 1;

		List<IHeaderInfo> headerInfos = isRow ? areaSetting.getRowHeaders() : areaSetting.getColHeaders();

		// 当前位置是否浮动
		boolean isFloat = areaSetting.isFloat(areaRowColIndex, isRow);

		// 获取行列扩展属性
		Map<String, IHeaderInfo> propHeadersMap = new HashMap<>(16);
		Map<String, Integer> propPosMap = new HashMap<>(16);
		IHeaderInfo dimHeaderInfo = null;
		int dimPos = 0;
		List<IHeaderObject> dimHeaderObjects = null;
		// One pass collects this dimension's property headers and its own header; if the dimension
		// header appears more than once, the last one is used.
		for (int i = 0; i < headerInfos.size(); i++) {
			IHeaderInfo headerInfo = headerInfos.get(i);
			if ("Property".equals(headerInfo.getType())
					&& dimNumber.equals(headerInfo.getRefDimension())) {
				propHeadersMap.put(headerInfo.getNumber(), headerInfo);
				propPosMap.put(headerInfo.getNumber(), i);

			} else if (headerInfo.isDimension() && dimNumber.equals(headerInfo.getNumber())) {
				dimHeaderInfo = headerInfo;
				dimPos = i;
				dimHeaderObjects = headerInfo.getHeaderObjects();
			}
		}

		// Without a header for the dimension nothing is changed and an empty list is returned.
		if (dimHeaderInfo == null || dimHeaderObjects == null) {
			return cells;
		}

		// 获取属性值
		Set<Pair<String, String>> viewMemNumbers = members.stream().filter(e -> e != null)
				.map(dimMember -> Pair.onePair(dimMember.getViewNumber(), dimMember.getNumber()))
				.collect(Collectors.toSet());

		// One lookup for all members; the result is keyed by member number and then by property
		// number.
		Map<String, Map<String, String>> memPropValues = memberService.getMemberPropValues(dimNumber, viewMemNumbers);

		int i = 0;
		for (IDimMember member : members) {
			// Members that would fall past the end of the area are dropped.
			if (areaRowColIndex + i > maxAreaRowColIndex) {
				break;
			}

			// A null member still takes a slot: its header object is cleared, a null cell is
			// emitted for each property, and the offset advances.
			if (member == null) {
				dimHeaderObjects.set(areaRowColIndex + i, null);
				// 清空属性
				for (Map.Entry<String, IHeaderInfo> entry : propHeadersMap.entrySet()) {
					int propPos = propPosMap.get(entry.getKey());
					if (isRow) {
						// In report mode the property cell sits propPos - dimPos away from the
						// current cell, e.g. c = 3, dimPos = 0, propPos = 2 gives column 5;
						// otherwise propPos is used as the absolute column.
						cells.add(new OneCell(r + i, isReport ? c + propPos - dimPos : propPos, null));
					} else {
						cells.add(new OneCell(isReport ? r + propPos - dimPos : propPos, c + i, null));
					}
				}
				i += 1;
				continue;
			}

			IHeaderObject ho = dimHeaderObjects.get(areaRowColIndex + i);
			// The slot's header object is replaced when empty or when it holds another member
			// number; a matching number keeps the existing object.
			if (ho == null || (member.getNumber() != null && !member.getNumber().equals(ho.getNumber()))) {
				dimHeaderObjects.set(areaRowColIndex + i,
						new HeaderObject(isFloat, member.getNumber(), member.getName(),
								QuoteTypeEnum.MEMBER.getValue(), member.getViewId(), member.getViewNumber(),
								member.getParentNum()));
			}

			Map<String, String> propValues = memPropValues.get(member.getNumber());
			if (propValues != null) {
				for (Map.Entry<String, IHeaderInfo> entry : propHeadersMap.entrySet()) {
					String propNum = entry.getKey();
					String propVal = propValues.get(propNum);
					IHeaderInfo propHeader = entry.getValue();
					int propPos = propPosMap.get(propHeader.getNumber());
					// A missing value produces a null cell so a value left from an earlier member
					// is cleared.
					if (propVal != null) {
						if (isRow) {
							cells.add(new OneCell(r + i, isReport ? c + propPos - dimPos : propPos, propVal));
						} else {
							cells.add(new OneCell(isReport ? r + propPos - dimPos : propPos, c + i, propVal));
						}
					} else {
						// 清空属性
						if (isRow) {
							cells.add(new OneCell(r + i, isReport ? c + propPos - dimPos : propPos, null));
						} else {
							cells.add(new OneCell(isReport ? r + propPos - dimPos : propPos, c + i, null));
						}
					}
				}

			} else {
				// 清空属性
				for (Map.Entry<String, IHeaderInfo> entry : propHeadersMap.entrySet()) {
					int propPos = propPosMap.get(entry.getKey());
					if (isRow) {
						cells.add(new OneCell(r + i, isReport ? c + propPos - dimPos : propPos, null));
					} else {
						cells.add(new OneCell(isReport ? r + propPos - dimPos : propPos, c + i, null));
					}
				}
			}

			i += 1;
		}

		return cells;
	}

	/**
	 * Maps the index of every Property header to the dimension it refers to and, as a side effect,
	 * puts each dimension header into the caller's dimHeaderInfoMap by number.
	 */
	public static Map<Integer, String> groupProIndexToDimMap(List<IHeaderInfo> headerInfos,
			Map<String, IHeaderInfo> dimHeaderInfoMap) {

		Map<Integer, String> map = new HashMap<>(16);
		for (int i = 0; i < headerInfos.size(); i++) {
			IHeaderInfo info = headerInfos.get(i);
			if ("Property".equals(info.getType())) {
				map.put(i, info.getRefDimension());
			}

			if (info.isDimension()) {
				dimHeaderInfoMap.put(info.getNumber(), info);
			}
		}

		return map;
	}

	// 获取扩展属性下的值bean
	public static PropValueBean getPropValueBean(EpbsPropCache propCache, String propValueLongNum) {
		if (propCache != null && StringUtils.isNotEmpty(propValueLongNum)) {
			// Input of the form "property!value"; any other number of parts returns null.
			String[] split = propValueLongNum.split("!");// 扩展属性!属性值
			if (split.length == 2) {
				return propCache.getProp(split[0]).getPropValue(split[1]);
			}
		}

		return null;
	}

}

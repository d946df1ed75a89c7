/*
 * Provides static geometry and lookup helpers for data areas in a spreadsheet template. Range
 * strings such as "A1:B2" are turned into CellArea, RangeModel or Point values and read for their
 * start and size. From these the helpers find where header strips and float offsets sit before an
 * area, which float info covers a row or column, and whether areas overlap by row, by column or
 * both. getCompletedCells builds on the area-level getCompletedIndexes, which in turn calls the
 * header-level overload per axis. The remaining helpers build a member display string and restyle
 * a single cell; the only fields are the three overlap result codes, so calls share no state.
 */
package kd.epm.emr.formplugin.template.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.command.style.AreasStyle;
import kd.epm.emr.common.spread.command.style.CellStyleInfo;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.RangeF7PropertyCataEnum;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.PropBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsPropCache;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.Pair;
import kd.epm.epbs.common.util.Point;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.common.util.SpreadAreaUtil;

import org.apache.commons.collections4.CollectionUtils;

public class TemplateProcessHelper {

    /**
     * Result codes of checkRowColOverlapOnAreaRanges: ROW when only the row spans of some pair
     * meet, COL when only column spans meet, ROWCOL when both have been seen.
     */
    public static final String ROW = "row";
    public static final String COL = "col";
    public static final String ROWCOL = "rowcol";


    /**
     * Accepts only a two-part "start:end" range whose start point is not past its end point on
     * either axis; a blank string, a range without exactly one colon, or a part pos2Point cannot
     * parse gives false instead of an exception.
     */
    public static boolean validateArea(String area) {
        if (StringUtils.isEmpty(area.trim())) {
            return false;
        }
        String[] startEndPos = area.split(":");
        if (startEndPos.length == 2) {
            try {
                Point startPoint = ExcelUtils.pos2Point(startEndPos[0]);
                Point endPoint = ExcelUtils.pos2Point(startEndPos[1]);
                // For example "A1:B2" passes, while a range whose end lies before its start on
                // either axis fails even though both parts parse.
                return startPoint.x <= endPoint.x && startPoint.y <= endPoint.y;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取可以存在浮动的区域范围
     * 
     * @param areaSetting
     * @param floatOffset
     * @param isRow
     * @return
     */
    public static String getValidFloatRange(IDataAreaSetting areaSetting, int floatOffset, boolean isRow) {
        // Returns the strip of header cells that sits floatOffset cells before the area; null when
        // there is no setting or no range.
        if (areaSetting == null || areaSetting.getAreaRange() == null) {
            return null;
        }
        CellArea cellArea = new CellArea(areaSetting.getAreaRange());
        int rowColCount = isRow ? areaSetting.getRowHeaders().size() : areaSetting.getColHeaders().size();
        if (isRow) {
            // Row floats move the start column left past the row header columns and the offset,
            // and keep only as many columns as there are row headers; e.g. area column 5, two row
            // headers, offset 1 gives columns 2 to 3, with column 4 as the gap before the area.
            cellArea.setC(cellArea.getC() - rowColCount - floatOffset);
            cellArea.setCc(rowColCount);
        } else {
            cellArea.setR(cellArea.getR() - rowColCount - floatOffset);
            cellArea.setRc(rowColCount);
        }
        return cellArea.toString();
    }

    /**
     * 获取最大的浮动可用距离值（前面需要保留多少个单元格）
     * 
     * @param areaSetting
     * @param isRow
     * @return
     */
    public static int getMaxFloatOffset(IDataAreaSetting areaSetting, boolean isRow) {
        // Returns 0 when there is no setting or range, but can return a negative number when there
        // are more headers than cells before the area.
        if (areaSetting == null || areaSetting.getAreaRange() == null) {
            return 0;
        }
        CellArea cellArea = new CellArea(areaSetting.getAreaRange());
        // Row floats count free columns before the headers, column floats free rows; e.g. area
        // start column 5 with two row headers gives 3.
        if (isRow) {
            return cellArea.getC() - areaSetting.getRowHeaders().size();
        } else {
            return cellArea.getR() - areaSetting.getColHeaders().size();
        }
    }

    /**
     * 获取当前区间的表头区预留宽高度
     * 
     * @param areaSetting
     * @return
     */
    public static int[] getReservedHeaderSize(IDataAreaSetting areaSetting) {
        int[] reservedRowColSize = new int[2];
        if (areaSetting != null) {
            RangeModel rangeModel = new RangeModel(areaSetting.getAreaRange());
            int rowFloatOffset = 0;
            int colFloatOffset = 0;
            // The last float info with a row offset decides the row offset, and likewise for
            // columns; an info with both offsets set counts only for rows.
            for (IFloatInfo floatInfo : areaSetting.getFloatInfos()) {
                if (floatInfo.getRow_offset() > -1) {
                    rowFloatOffset = floatInfo.getFloat_offset();
                } else if (floatInfo.getCol_offset() > -1) {
                    colFloatOffset = floatInfo.getFloat_offset();
                }
            }
            // Each entry is the area start on that RangeModel axis minus the float offset; with no
            // setting both stay 0.
            reservedRowColSize[0] = rangeModel.getX_start() - rowFloatOffset;
            reservedRowColSize[1] = rangeModel.getY_start() - colFloatOffset;
        }
        return reservedRowColSize;
    }

    /**
     * 获取可以存在浮动的区域起始行列区域
     * 
     * @param areaSetting
     * @param isRow
     * @return
     */
    public static List<String> getFloatStartPos(IDataAreaSetting areaSetting, boolean isRow) {
        // The shared immutable empty list is returned when there is nothing to offer, so callers
        // must not add to the result.
        List<String> startRowCols = Collections.EMPTY_LIST;
        if (areaSetting == null || areaSetting.getAreaRange() == null) {
            return startRowCols;
        }
        CellArea cellArea = new CellArea(areaSetting.getAreaRange());
        int maxFloatOffset = -1;
        if (isRow) {
            maxFloatOffset = cellArea.getC() - areaSetting.getRowHeaders().size();
            // A negative offset means the headers do not fit before the area, and the empty list
            // is kept.
            if (maxFloatOffset >= 0) {
                // The range is widened to every column from 0 up to the maximum offset; e.g. a
                // maximum offset of 3 yields four start columns, 0 to 3.
                cellArea.setC(0);
                cellArea.setCc(maxFloatOffset + 1);
            }
        } else {
            maxFloatOffset = cellArea.getR() - areaSetting.getColHeaders().size();
            if (maxFloatOffset >= 0) {
                cellArea.setR(0);
                cellArea.setRc(maxFloatOffset + 1);
            }
        }
        if (maxFloatOffset >= 0) {
            Collection<String> collection = isRow ? SpreadAreaUtil.getCol(cellArea.toString(), true)
                : SpreadAreaUtil.getRow(cellArea.toString(), true);
            // A List from SpreadAreaUtil is handed back as is; any other collection is copied into
            // an ArrayList.
            if (collection instanceof List) {
                startRowCols = (List<String>)collection;
            } else {
                startRowCols = new ArrayList<>(collection);
            }
        }
        return startRowCols;
    }

    /**
     * 获取浮动维度在指定行列上的行列维度编码
     * 
     * @param multiAreaSetting
     * @param row
     * @param col
     * @param isRow 是否行维度
     * @return
     */
    public static String getDimNumberOnRowCol(IDataAreaSetting multiAreaSetting, int row, int col, boolean isRow) {
        String dimNumber = null;
        if (multiAreaSetting != null) {
            List<IHeaderInfo> headerInfos = isRow ? multiAreaSetting.getRowHeaders() : multiAreaSetting.getColHeaders();
            // For row headers the column picks the header, for column headers the row does; the
            // value is used as a direct index into the header list.
            int index = isRow ? col : row;
            IHeaderInfo headerInfo = null;
            if (headerInfos.size() > index && (headerInfo = headerInfos.get(index)) != null) {
                // Only headers of type "Dimension" yield a number; any other type, a null entry or
                // an index past the list leaves null.
                if ("Dimension".equals(headerInfo.getType())) {
                    dimNumber = headerInfo.getNumber();
                }
            }
        }
        return dimNumber;
    }

    /**
     * 是否有浮动区域存在
     * 
     * @param multiAreaSetting
     * @param row 绝对行号
     * @param col 绝对列号
     * @param isRow 行还是列
     * @return
     */
    public static boolean isFloatOnRowCol(IDataAreaSetting multiAreaSetting, int row, int col, boolean isRow) {
        if (multiAreaSetting != null) {
            List<IFloatInfo> floatInfos = multiAreaSetting.getFloatInfos();
            if (floatInfos != null && !floatInfos.isEmpty()) {
                CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
                // Absolute positions become area-relative before comparing with the float offsets;
                // e.g. area start row 3 and row 5 give relative row 2, which lies in a float with
                // offsets 1 to 2.
                int relatedRow = row - cellArea.getR();
                int relatedCol = col - cellArea.getC();
                for (IFloatInfo floatInfo : floatInfos) {
                    // Both offset bounds are inclusive, and only the axis chosen by isRow is
                    // checked.
                    if (isRow && relatedRow >= floatInfo.getRow_offset() && relatedRow <= floatInfo.getRowEnd_offset()) {
                        return true;
                    }
                    if (!isRow && relatedCol >= floatInfo.getCol_offset() && relatedCol <= floatInfo.getColEnd_offset()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isFloatOnRowCol, r and c are compared with the float offsets as they are, so they
     * must already be area-relative; multiAreaSetting must not be null.
     */
    public static IFloatInfo getFloatInfo(int r, int c, IDataAreaSetting multiAreaSetting, boolean isRow) {
        FloatTypeEnum floatOnWhere = multiAreaSetting.getFloatOnWhere();
        List<IFloatInfo> floatInfos = multiAreaSetting.getFloatInfos();
        if (floatInfos != null) {
            // A float info is searched only when the area floats on the asked axis (or on both);
            // the first info whose inclusive span holds the index is returned, otherwise null.
            if (isRow && (floatOnWhere == FloatTypeEnum.ROW || floatOnWhere == FloatTypeEnum.ROWCOL)) {
                for (IFloatInfo floatInfo : floatInfos) {
                    if (r >= floatInfo.getRow_offset() && r <= floatInfo.getRowEnd_offset()) {
                        return floatInfo;
                    }
                }
            } else if (!isRow && (floatOnWhere == FloatTypeEnum.COL || floatOnWhere == FloatTypeEnum.ROWCOL)) {
                for (IFloatInfo floatInfo : floatInfos) {
                    if (c >= floatInfo.getCol_offset() && c <= floatInfo.getColEnd_offset()) {
                        return floatInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取重叠区域范围
     * 
     * @param tarArea 目标区域（编码模式：A1:B2）
     * @param sourceAreas 待查找的区域范围(编码模式：A1:B2)
     * @return 重叠的区域配置
     */
    public static List<IDataAreaSetting> getListOverlapAreaRange(String tarArea,
        List<IDataAreaSetting> sourceAreas) {
        // Empty input gives null rather than an empty list, so callers must handle both.
        if (StringUtils.isEmpty(tarArea) || sourceAreas == null || sourceAreas.isEmpty()) {
            return null;
        }
        List<IDataAreaSetting> areaSettings = new ArrayList<>(16);
        for (IDataAreaSetting e : sourceAreas) {
            // Each source area is tested with its range extended by floats, not its bare range.
            if (ExcelUtils.isOverlap(e.getAreaRangeWithFloat(), tarArea)) {
                areaSettings.add(e);
            }
        }
        return areaSettings;
    }

    /**
     * 获取一个相对于区域的相对XY位置值
     *
     * @param areaRange 区域范围
     * @param absolutePosition 绝对位置
     * @return X:Y
     */
    public static String getXYRelatedToAreaRange(String areaRange, String absolutePosition) {
        // Returns "dx:dy" from the area start to the absolute cell, or null for empty input or a
        // range without exactly one colon; parse errors from pos2Point are not caught.
        if (StringUtils.isEmpty(areaRange) || StringUtils.isEmpty(absolutePosition)) {
            return null;
        }
        String[] areaStartEndPos = areaRange.split(":");
        if (areaStartEndPos.length == 2) {
            Point areaStartPoint = ExcelUtils.pos2Point(areaStartEndPos[0]);
            Point absPoint = ExcelUtils.pos2Point(absolutePosition);
            // For example, an area starting at point (2,3) and an absolute point (5,4) give "3:1".
            return absPoint.x - areaStartPoint.x + ":" + (absPoint.y - areaStartPoint.y);
        }
        return null;
    }

    /**
     * 校验区域范围是否存在行列重叠
     *
     * @param areaSettings
     * @return
     */
    public static String checkRowColOverlapOnAreas(List<IDataAreaSetting> areaSettings) {
        if (areaSettings == null || areaSettings.size() < 2) {
            return null;
        }
        // Only the bare area ranges are compared; float extensions are ignored.
        List<String> areaRanges =
            areaSettings.stream().map(e -> e.getAreaRange()).collect(Collectors.toList());
        return checkRowColOverlapOnAreaRanges(areaRanges);
    }

    /**
     * 校验区域范围是否存在行列重叠(x1,y1):(x2,y2)
     *
     * @param areaRanges
     * @return
     */
    public static String checkRowColOverlapOnAreaRanges(List<String> areaRanges) {
        if (areaRanges == null || areaRanges.size() < 2) {
            return null;
        }
        boolean rowOverlap = false;
        boolean colOverlap = false;
        String area1;
        String area2;
        String[] startEndPos1;
        String[] startEndPos2;
        // Every unordered pair is compared once, and the flags accumulate over all pairs, so a row
        // overlap in one pair and a column overlap in another still give ROWCOL.
        for (int i = 0; i < areaRanges.size(); i++) {
            for (int j = i + 1; j < areaRanges.size(); j++) {
                area1 = areaRanges.get(i);
                area2 = areaRanges.get(j);
                // Empty ranges and ranges without exactly one colon are skipped rather than
                // reported.
                if (!StringUtils.isNotEmpty(area1) || !StringUtils.isNotEmpty(area2)) {
                    continue;
                }
                startEndPos1 = area1.split(":");
                if (startEndPos1.length != 2) {
                    continue;
                }
                startEndPos2 = area2.split(":");
                if (startEndPos2.length != 2) {
                    continue;
                }
                Point startPoint1 = ExcelUtils.pos2Point(startEndPos1[0]);
                Point endPoint1 = ExcelUtils.pos2Point(startEndPos1[1]);
                Point startPoint2 = ExcelUtils.pos2Point(startEndPos2[0]);
                Point endPoint2 = ExcelUtils.pos2Point(startEndPos2[1]);
                // Spans are inclusive; e.g. y spans 1 to 3 and 3 to 5 share y 3, which counts as a
                // row overlap, and the x spans are checked the same way for columns.
                if (startPoint1.y <= endPoint2.y && endPoint1.y >= startPoint2.y) {
                    rowOverlap = true;
                }
                if (startPoint1.x <= endPoint2.x && endPoint1.x >= startPoint2.x) {
                    colOverlap = true;
                }
                // Once both flags are set no later pair can change the answer, so the search
                // stops.
                if (rowOverlap && colOverlap) {
                    return TemplateProcessHelper.ROWCOL;
                }
            }
        }
        // Falls through to ROW, COL or null; fewer than two ranges also give null.
        return rowOverlap && colOverlap ? TemplateProcessHelper.ROWCOL
            : rowOverlap ? TemplateProcessHelper.ROW
                : colOverlap ? TemplateProcessHelper.COL
                    : null;
    }

    /**
     * 根据指定范围集合设置headerObject
     * 
     * @param headerInfos
     * @param supplier
     * @param startIndex(include)
     * @param endIndex(include)
     */
    public static void setHeaderObjects(List<IHeaderInfo> headerInfos, Supplier<IHeaderObject> supplier, int startIndex,
        int endIndex) {
        // Nothing happens for null headers or a reversed range.
        if (headerInfos != null && startIndex <= endIndex) {
            for (IHeaderInfo headerInfo : headerInfos) {
                for (int i = startIndex; i <= endIndex; i++) {
                    // The supplier is called once per slot so each position gets its own object;
                    // every index in the range must already exist in each header's object list,
                    // since List.set cannot grow it.
                    headerInfo.getHeaderObjects().set(i, supplier.get());
                }
            }
        }
    }

    /**
     * 获取headerInfos所对应的有序的索引列表(方便区域塞值)
     * 
     * @param headerInfos
     * @param headerType 筛选的headerInfo的类型
     * @param size 原始集合的大小
     * @return
     */
    public static List<Integer> getCompletedIndexes(List<IHeaderInfo> headerInfos, String headerType, int size) {
        List<Integer> indexes = new LinkedList<>();
        // An empty list is returned for no headers, a null type or a non-positive size.
        if (CollectionUtils.isNotEmpty(headerInfos) && headerType != null && size > 0) {
            for (int i = 0; i < size; i++) {
                boolean noValue = false;
                for (IHeaderInfo hi : headerInfos) {
                    List<IHeaderObject> hos = hi.getHeaderObjects();
                    IHeaderObject ho;
                    if (headerType.equals(hi.getType())
                        && ((ho = hos.get(i)) == null || StringUtils.isEmpty(ho.getNumber()) && !ho.isFloat())) {
                        noValue = true;
                        break;
                    }
                }
                // For example, with two Dimension headers where only one has an empty, non-float
                // number at index 1, index 1 is left out and the rest are kept in order.
                if (!noValue) {
                    indexes.add(i);
                }
            }
        }
        return indexes;
    }

    /**
     * 获取有效行列对应的索引
     * 
     * @param areaSetting
     * @param isAbs 是否获取绝对位置索引
     * @return p1:rowIndex p2:colIndex
     */
    public static Pair<List<Integer>, List<Integer>> getCompletedIndexes(IDataAreaSetting areaSetting, boolean isAbs) {
        List<Integer> rowIndexes = new LinkedList<>();
        List<Integer> colIndexes = new LinkedList<>();
        if (areaSetting != null) {
            CellArea cellArea = new CellArea(areaSetting.getAreaRange());
            // Row headers are checked across the area's row count and column headers across its
            // column count.
            rowIndexes = getCompletedIndexes(areaSetting.getRowHeaders(), "Dimension", cellArea.getRc());
            colIndexes = getCompletedIndexes(areaSetting.getColHeaders(), "Dimension", cellArea.getCc());
            if (isAbs) {
                // Absolute indexes add the area start; e.g. relative rows 0 and 2 in an area
                // starting at row 4 become 4 and 6.
                int rowStart = cellArea.getR();
                int colStart = cellArea.getC();
                rowIndexes = rowIndexes.stream().map(e -> e + rowStart).collect(Collectors.toList());
                colIndexes = colIndexes.stream().map(e -> e + colStart).collect(Collectors.toList());
            }
        }
        return Pair.onePair(rowIndexes, colIndexes);
    }

    /**
     * 获取完整的区域范围定义（按预估宽高覆盖行列设置缺少的单元格）
     * 
     * @param areaSetting
     * @return
     */
    public static List<ICell> getCompletedCells(IDataAreaSetting areaSetting) {
        return getCompletedCells(areaSetting, true, true);
    }

    /**
     * 获取完整的区域范围定义（按预估宽高覆盖行列设置缺少的单元格）
     * 
     * @param areaSetting
     * @param includeFloatRange 是否返回浮动范围的单元格
     * @param includeRelationCols 是否返回关联查询范围的单元格
     * @return
     */
    public static List<ICell> getCompletedCells(IDataAreaSetting areaSetting, boolean includeFloatRange,
        boolean includeRelationCols) {
        List<ICell> cells = new LinkedList<>();
        // Complete rows and complete columns are crossed, so a cell is kept only when both its row
        // and its column are fully defined.
        Pair<List<Integer>, List<Integer>> rowCols = getCompletedIndexes(areaSetting, true);
        for (Integer r : rowCols.p1) {
            for (Integer c : rowCols.p2) {
                // 添加有效行列对应的单元格
                cells.add(new OneCell(r, c));
            }
        }
        if (includeFloatRange) {
            // Every cell of each float range is added as well, computed from the float info
            // against the area's own range.
            areaSetting.getFloatInfos().forEach((f) -> {
                RangeModel floatRangeModel =
                    areaSetting.getFloatRange(f, new RangeModel(areaSetting.getAreaRange()));
                cells.addAll(new CellArea(floatRangeModel.toString()).splitToCells());
            });
        }

        // For relation areas the area's rows from its start column, as wide as the relation's
        // column list, are added; the list is not deduplicated, so a cell can appear more than
        // once.
        if (includeRelationCols && areaSetting.isRelation()) {
            int colSize = areaSetting.getRelationAreaInfo().getCols().size();
            CellArea cellArea = new CellArea(areaSetting.getAreaRange());
            cellArea.setCc(colSize);
            cells.addAll(cellArea.splitToCells());
        }

        return cells;
    }

    /**
     * 获取成员的展示信息
     * 
     * @param modelId
     * @param dimNumber
     * @param members
     * @return
     */
    public static String getMemberShowInfo(final Long modelId, final String dimNumber, List<IDimensionMember> members) {
        StringBuilder sb = new StringBuilder();
        // Missing model, dimension or members give an empty string.
        if (modelId == null || dimNumber == null || CollectionUtils.isEmpty(members)) {
            return sb.toString();
        }
        // Localized text placed between a member name and its scope name.
        String scopeJoin = ResManager.loadKDString("的", "TemplateProcessHelper_0", "epm-emr-formplugin", new Object[0]);
        // Member and property caches are fetched once per model and dimension and reused for every
        // member.
        final EpbsMemberCache memberCache = EpbsMemberCacheHelper.get(modelId, dimNumber);
        final EpbsPropCache propCache = EpbsPropCacheHelper.get(modelId.longValue(), dimNumber);
        members.forEach((m) -> {
            // 无效的展示名称（未同步异常兼容）
            if (!StringUtils.isEmpty(m.getName()) || StringUtils.isEmpty(m.getNumber())) {
                sb.append(m.getName());
            } else {
                if (RangeF7PropertyCataEnum.Property.getIndex().equals(m.getType()) && StringUtils.isNotEmpty(m.getLongNumber())) {
                    // Property members hold "property!value" in their long number: the first part
                    // selects the property, the second its value, whose name is appended only when
                    // both are found.
                    String[] arr = m.getLongNumber().split("!");
                    PropBean propBean = propCache.getProp(arr[0]);
                    if (propBean != null && propBean.getPropValue(arr[1]) != null) {
                        sb.append(propBean.getPropValue(arr[1]).getNameString());
                    }
                } else {
                    // Other members are resolved by view number and number; an unknown member adds
                    // no name but still gets its scope and separator.
                    MemberBean mb = memberCache.getMember(m.getViewNumber(), m.getNumber());
                    if (mb != null) {
                        sb.append(mb.getNameString());
                    }
                }
            }
            // Scopes other than ONLY add the joiner and the scope name after the member name.
            RangeEnum rangeEnum = RangeEnum.getRangeByVal(m.getScope());
            if (rangeEnum != RangeEnum.ONLY) {
                sb.append(scopeJoin).append(rangeEnum.getName());
            }
            sb.append(",");
        });
        // Each member ends with a comma, so the last one is dropped; e.g. members A and B give
        // "A,B".
        if (sb.lastIndexOf(",") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 重置单元格样式
     * 
     * @param spreadContainer
     * @param r
     * @param c
     * @param isRelation
     * @param isFloat
     */
    public static void resetCellStyle(ISpreadContainer spreadContainer, int r, int c, boolean isRelation,
        boolean isFloat) {
        if (spreadContainer != null) {
            // The style change is limited to the single cell at r and c.
            List<CellArea> cellAreas = Lists.newArrayList(new CellArea(r, c, 1, 1));
            // Relation cells only get setFListCellArea with both flags false, and no background is
            // set.
            if (isRelation) {
                spreadContainer.setFListCellArea(cellAreas, false, false);
            } else {
                AreasStyle areasStyle = new AreasStyle();
                // Float cells and other cells get different background colours, and the first flag
                // passed to setFListCellArea is the opposite of isFloat.
                areasStyle.setStyle(new CellStyleInfo().ofBkc(isFloat ? "#DBE5F1" : "#66CDAA"));
                areasStyle.setRange(cellAreas);
                spreadContainer.setCellStyle(Collections.singletonList(areasStyle));
                spreadContainer.setFListCellArea(cellAreas, !isFloat, false);
            }
        }
    }

}

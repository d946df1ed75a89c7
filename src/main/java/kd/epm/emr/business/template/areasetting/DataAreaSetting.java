/*
 * Describes one data area of a template sheet and keeps it consistent while rows and columns
 * change. The area's cell range is the anchor: row headers sit in the columns to its left and
 * column headers in the rows above, and each header holds one object per row or column of the
 * area. Floats, member lookups and sequence ranges are placed by offsets from the area's start.
 * adjustRange moves the range, header objects, float offsets and sequence ranges for one insert or
 * delete, then refresh recomputes floatOnWhere and sizes each header's object list to the new
 * area.
 */
package kd.epm.emr.business.template.areasetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.emr.business.template.QuickFloatBean;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.dimension.SortDiminfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.helper.ReportMDDataHelper;
import kd.epm.emr.business.template.partition.IRowColPartition;
import kd.epm.emr.business.template.partition.RowColPartition;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.domain.view.builder.dynamic.event.AdjustRangeEvent;
import kd.epm.emr.common.template.Tuple;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.util.RangeModel;

public class DataAreaSetting implements IDataAreaSetting, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A range text such as "C3:F9", parsed again by RangeModel in each method that needs the
     * range.
     */
    private String areaRange;
    private String originalAreaRange;
    private List<String> rowdims = new ArrayList<>();
    private List<String> coldims = new ArrayList<>();
    /**
     * A row header's objects are indexed by the row's offset from the area's top, a column
     * header's by the column's offset from its left edge; refresh keeps one object per row or
     * column of the area.
     */
    private List<IHeaderInfo> rowHeaders = new ArrayList<>();
    private List<IHeaderInfo> colHeaders = new ArrayList<>();
    private List<IViewPointDimensionEntry> areaViewpointmembentry = new ArrayList<>();
    private List<IFloatInfo> floatInfos = new ArrayList<>();
    /**
     * Derived by refresh from the float types, so a value set directly lasts only until the next
     * refresh.
     */
    private FloatTypeEnum floatOnWhere = FloatTypeEnum.NONE;
    private RelationAreaInfo relationAreaInfo;
    private List<SequenceInfo> sequenceInfos = new ArrayList<>();
    /**
     * Keyed by a list of member texts, compared element by element, so the same members map to one
     * value.
     */
    private Map<List<String>, Object> delFloatValues = new LinkedHashMap<>();

    @Override
    public String getAreaRange() {
        return areaRange;
    }

    @Override
    public void setAreaRange(String areaRange) {
        this.areaRange = areaRange;
    }

    @Override
    @JSONField(serialize = false)
    public String getAreaRangeStart() {
        // The text before the first colon, e.g. "C3" for "C3:F9"; a range without a colon comes
        // back whole.
        return areaRange.split(":")[0];
    }

    @Override
    @JSONField(serialize = false)
    public String getAreaRangeWithFloat() {
        // Only the start corner moves, to the smallest start among the area and its floats' header
        // ranges; the end stays the area's.
        RangeModel area = new RangeModel(areaRange);
        int x = area.getX_start();
        int y = area.getY_start();
        for (IFloatInfo f : floatInfos) {
            // A row float on an area starting at column 5, with two row headers and float_offset
            // 0, covers columns 3..4, so x becomes 3.
            RangeModel range = getFloatRange(f, area);
            x = Math.min(x, range.getX_start());
            y = Math.min(y, range.getY_start());
        }
        return new RangeModel(x, y, area.getX_end(), area.getY_end()).getAreaRangeStr();
    }

    @Override
    public String getOriginalAreaRange() {
        return originalAreaRange;
    }

    @Override
    public void setOriginalAreaRange(String originalAreaRange) {
        this.originalAreaRange = originalAreaRange;
    }

    @Override
    public List<String> getRowdims() {
        return rowdims;
    }

    @Override
    public void setRowdims(List<String> rowdims) {
        this.rowdims = orEmpty(rowdims);
    }

    @Override
    public List<String> getColdims() {
        return coldims;
    }

    @Override
    public void setColdims(List<String> coldims) {
        this.coldims = orEmpty(coldims);
    }

    @Override
    @JSONField(serialize = false)
    public List<String> getRowColDims() {
        // A new list with the row dimensions first, so changing it leaves the area's own lists
        // alone.
        List<String> dims = new ArrayList<>(rowdims);
        dims.addAll(coldims);
        return dims;
    }

    @Override
    public List<IHeaderInfo> getRowHeaders() {
        return rowHeaders;
    }

    @Override
    public void setRowHeaders(List<IHeaderInfo> rowHeaders) {
        this.rowHeaders = orEmpty(rowHeaders);
    }

    @Override
    public List<IHeaderInfo> getColHeaders() {
        return colHeaders;
    }

    @Override
    public void setColHeaders(List<IHeaderInfo> colHeaders) {
        this.colHeaders = orEmpty(colHeaders);
    }

    @Override
    public List<IViewPointDimensionEntry> getAreaViewpointmembentry() {
        return areaViewpointmembentry;
    }

    public void setAreaViewpointmembentry(List<IViewPointDimensionEntry> entries) {
        this.areaViewpointmembentry = orEmpty(entries);
    }

    @Override
    public List<IFloatInfo> getFloatInfos() {
        return floatInfos;
    }

    @Override
    public void setFloatInfos(List<IFloatInfo> floatInfos) {
        this.floatInfos = orEmpty(floatInfos);
    }

    @Override
    public FloatTypeEnum getFloatOnWhere() {
        return floatOnWhere;
    }

    @Override
    public void setFloatOnWhere(FloatTypeEnum floatOnWhere) {
        this.floatOnWhere = floatOnWhere;
    }

    @Override
    public RelationAreaInfo getRelationAreaInfo() {
        return relationAreaInfo;
    }

    @Override
    public void setRelationAreaInfo(RelationAreaInfo relationAreaInfo) {
        this.relationAreaInfo = relationAreaInfo;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isRelation() {
        // Having relation information is what makes this a relation area; methods here and in
        // SheetManager branch on it.
        return relationAreaInfo != null;
    }

    @Override
    public List<SequenceInfo> getSequenceInfos() {
        return sequenceInfos;
    }

    @Override
    public void setSequenceInfos(List<SequenceInfo> sequenceInfos) {
        this.sequenceInfos = orEmpty(sequenceInfos);
    }

    /**
     * Null becomes a new empty list; any other list is kept as given, not copied, so the caller's
     * later changes show in the area.
     */
    private static <E> List<E> orEmpty(List<E> list) {
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public void refresh() {
        boolean row = hasFloat(true);
        boolean col = hasFloat(false);
        // Row floats and column floats together give ROWCOL, and no float at all gives NONE.
        floatOnWhere = row && col ? FloatTypeEnum.ROWCOL : row ? FloatTypeEnum.ROW : col ? FloatTypeEnum.COL : FloatTypeEnum.NONE;
        RangeModel area = new RangeModel(areaRange);
        // Sizes come from the current areaRange, so this must run after the range changes.
        resize(rowHeaders, area.getRowSize());
        resize(colHeaders, area.getColSize());
    }

    private static void resize(List<IHeaderInfo> headers, int size) {
        for (IHeaderInfo header : headers) {
            List<IHeaderObject> objects = header.getHeaderObjects();
            // Extra objects are dropped from the end and missing ones padded with null, e.g. a
            // header with three objects on a five-row area gets two nulls.
            while (objects.size() > size) {
                objects.remove(objects.size() - 1);
            }
            while (objects.size() < size) {
                objects.add(null);
            }
        }
    }

    @Override
    public boolean hasFloat(boolean isRow) {
        // isRow false matches every float that is not a row float.
        return floatInfos.stream().anyMatch(f -> (f.getFloatType() == FloatTypeEnum.ROW) == isRow);
    }

    @Override
    public boolean isFloat(int offset, boolean isRow) {
        // The offset is counted from the area's start, and both float ends are inclusive: offsets
        // 2..4 cover 2, 3 and 4.
        return floatInfos.stream().anyMatch(f -> (f.getFloatType() == FloatTypeEnum.ROW) == isRow
                && offset >= start(f, isRow) && offset <= end(f, isRow));
    }

    private static int start(IFloatInfo f, boolean isRow) {
        return isRow ? f.getRow_offset() : f.getCol_offset();
    }

    private static int end(IFloatInfo f, boolean isRow) {
        return isRow ? f.getRowEnd_offset() : f.getColEnd_offset();
    }

    @Override
    public RangeModel getFloatRange(IFloatInfo f, RangeModel area) {
        if (f.getFloatType() == FloatTypeEnum.ROW) {
            // A row float's cells are the row-header columns, moved left by float_offset, over the
            // float's rows: x_start 5, two row headers, float_offset 0, y_start 10 and offsets
            // 1..3 give columns 3..4 and rows 11..13.
            return new RangeModel(area.getX_start() - rowHeaders.size() - f.getFloat_offset(),
                    area.getY_start() + f.getRow_offset(), area.getX_start() - f.getFloat_offset() - 1, area.getY_start() + f.getRowEnd_offset());
        }
        // A column float mirrors this: the column-header rows above the area, moved up by
        // float_offset, over the float's columns.
        return new RangeModel(area.getX_start() + f.getCol_offset(),
                area.getY_start() - colHeaders.size() - f.getFloat_offset(), area.getX_start() + f.getColEnd_offset(),
                area.getY_start() - f.getFloat_offset() - 1);
    }

    @Override
    @JSONField(serialize = false)
    public List<RangeModel> getFloatDataRangeModels() {
        // One data range per float, in float order, as QuickFloatBean works it out.
        return floatInfos.stream().map(f -> new QuickFloatBean(this, f).getFloatDataRange()).collect(Collectors.toList());
    }

    @Override
    public Tuple<List<RangeModel>, List<RangeModel>> getFloatDimRanges(IFloatInfo floatInfo) {
        RangeModel range = getFloatRange(floatInfo, new RangeModel(areaRange));
        boolean isRow = floatInfo.getFloatType() == FloatTypeEnum.ROW;
        // The span runs over the float's own rows for a row float and over its columns for a
        // column float.
        return getFloatDimRanges(floatInfo, isRow ? range.getY_start() : range.getX_start(),
                isRow ? range.getY_end() : range.getX_end());
    }

    @Override
    public Tuple<List<RangeModel>, List<RangeModel>> getFloatDimRanges(IFloatInfo floatInfo, int start, int end) {
        RangeModel area = new RangeModel(areaRange);
        boolean isRow = floatInfo.getFloatType() == FloatTypeEnum.ROW;
        List<IHeaderInfo> headers = isRow ? rowHeaders : colHeaders;
        // Position of the first header line before the area; header i lies at first + i.
        int first = (isRow ? area.getX_start() : area.getY_start()) - headers.size();
        List<String> floatDims = floatInfo.getDims(true);
        Tuple<List<RangeModel>, List<RangeModel>> ranges = Tuple.newOne(new ArrayList<>(), new ArrayList<>());
        for (int i = 0; i < headers.size(); i++) {
            // One header line across start..end: a column for a row float, a row for a column
            // float.
            RangeModel cells = isRow ? new RangeModel(first + i, start, first + i, end) : new RangeModel(start, first + i, end, first + i);
            // Lines of dimension headers that are among the float's floating dimensions go into k,
            // and all other lines into v.
            IHeaderInfo header = headers.get(i);
            (header.isDimension() && floatDims.contains(header.getNumber()) ? ranges.k : ranges.v).add(cells);
        }
        return ranges;
    }

    @Override
    @JSONField(serialize = false)
    public Tuple<List<RangeModel>, List<RangeModel>> getRelationFloatRanges() {
        RangeModel area = new RangeModel(areaRange);
        // Spans every row of the area.
        return getRelationFloatRanges(area.getY_start(), area.getY_end());
    }

    @Override
    public Tuple<List<RangeModel>, List<RangeModel>> getRelationFloatRanges(int start, int end) {
        RangeModel area = new RangeModel(areaRange);
        Tuple<List<RangeModel>, List<RangeModel>> ranges = Tuple.newOne(new ArrayList<>(), new ArrayList<>());
        // Needs a relation area, since relationAreaInfo is read without a null check.
        List<String> cols = relationAreaInfo.getCols();
        for (int i = 0; i < cols.size(); i++) {
            String field = cols.get(i);
            // The i-th field lies in the i-th column of the area, and its column counts only when
            // a column header with its number has a reference dimension; v is always left empty.
            if (colHeaders.stream().anyMatch(h -> field.equals(h.getNumber()) && h.getRefDimension() != null)) {
                ranges.k.add(new RangeModel(area.getX_start() + i, start, area.getX_start() + i, end));
            }
        }
        return ranges;
    }

    @Override
    @JSONField(serialize = false)
    public Map<String, List<IHeaderObject>> getFixMemberMap() {
        Map<String, List<IHeaderObject>> map = new LinkedHashMap<>();
        // Each dimension header's objects are copied with nulls and float markers included; row
        // headers go first, and a later header with the same number replaces an earlier one.
        dimensionHeaders().forEach(h -> map.put(h.getNumber(), new ArrayList<>(h.getHeaderObjects())));
        return map;
    }

    @Override
    @JSONField(serialize = false)
    public Map<String, Collection<IHeaderObject>> getCompleteFixMemberMap() {
        Map<String, Collection<IHeaderObject>> map = new LinkedHashMap<>();
        // Only non-null, fixed objects with a number are kept; headers sharing a number add to one
        // list, and a dimension with no such object gets no key.
        dimensionHeaders().forEach(h -> h.getHeaderObjects().stream().filter(o -> o != null && !o.isFloat() && o.getNumber() != null)
                .forEach(o -> map.computeIfAbsent(h.getNumber(), k -> new ArrayList<>()).add(o)));
        return map;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isCompleteFixDim() {
        RangeModel area = new RangeModel(areaRange);
        // Each dimension header must give a numbered, fixed member at every non-float offset of
        // its axis; non-dimension headers are not checked.
        return complete(rowHeaders, area.getRowSize(), true) && complete(colHeaders, area.getColSize(), false);
    }

    private boolean complete(List<IHeaderInfo> headers, int size, boolean isRow) {
        for (IHeaderInfo h : headers) {
            for (int i = 0; h.isDimension() && i < size; i++) {
                // Relies on refresh having sized the list to the area; a shorter list would fail
                // at this get.
                IHeaderObject o = h.getHeaderObjects().get(i);
                if (!isFloat(i, isRow) && (o == null || o.getNumber() == null)) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<IHeaderInfo> dimensionHeaders() {
        List<IHeaderInfo> headers = new ArrayList<>(rowHeaders);
        headers.addAll(colHeaders);
        // Row dimension headers come before column ones.
        headers.removeIf(h -> !h.isDimension());
        return headers;
    }

    @Override
    public Map<String, IHeaderObject> getCellMember(int row, int col) {
        RangeModel area = new RangeModel(areaRange);
        Map<String, IHeaderObject> members = new LinkedHashMap<>();
        // Offsets are counted from the area's start; the row headers fill the map first, then the
        // column headers.
        ReportMDDataHelper.fillHeaderObject(rowHeaders, row - area.getY_start(), members);
        ReportMDDataHelper.fillHeaderObject(colHeaders, col - area.getX_start(), members);
        return members;
    }

    /**
     * The same in the designer and on a report. On the event's axis a range grows when the
     * position lies in it and moves when the position lies before it; a delete takes the deleted
     * positions out of every range. An insert with rev set goes after the position, else before it.
     */
    @Override
    public void adjustRange(AdjustRangeEvent event, boolean fromReport) {
        boolean isRow = event.isRow();
        RangeModel area = new RangeModel(areaRange);
        int areaStart = isRow ? area.getY_start() : area.getX_start();
        // The area's new start and end on the event's axis, worked out before anything changes.
        int[] adjusted = adjust(areaStart, isRow ? area.getY_end() : area.getX_end(), event);
        // Negative when the position lies before the area.
        int rel = event.getPosition() - areaStart;
        List<IHeaderInfo> headers = isRow ? rowHeaders : colHeaders;
        if (event.getStep() > 0) {
            // Header objects gain slots only for an insert inside the area; an insert outside it
            // moves the area or leaves it as it is.
            if (rel >= 0 && rel < (isRow ? area.getRowSize() : area.getColSize())) {
                int at = event.isRev() ? rel + 1 : rel;
                // Whether the new slots are float slots follows the row or column at the insert
                // position.
                boolean inFloat = isFloat(rel, isRow);
                for (IHeaderInfo header : headers) {
                    for (int i = 0; i < event.getStep(); i++) {
                        // Each slot goes in at the same index, so the step's slots end up side by
                        // side; a float slot gets a float marker and a fixed slot gets null.
                        insertSlot(header.getHeaderObjects(), at, inFloat ? new HeaderObject(true, null, null) : null);
                    }
                }
            }
        } else {
            for (IHeaderInfo header : headers) {
                List<IHeaderObject> objects = header.getHeaderObjects();
                // The deleted positions are rel .. rel - step - 1 relative to the area, removed
                // from the highest index down so lower indexes stay valid: rel 2 and step -3
                // remove 4, 3 and 2, and rel -1 with step -3 removes 1 and 0.
                for (int i = Math.min(objects.size(), rel - event.getStep()) - 1; i >= Math.max(0, rel); i--) {
                    objects.remove(i);
                }
            }
        }
        // Float offsets count from the area's start: positions before the area leave them, and of
        // a delete reaching into the area only the part inside counts.
        int relFrom = Math.max(rel, 0);
        // Rel -1 with step -3 gives relFrom 0 and relStep -2, and a delete lying wholly before the
        // area gives 0.
        int relStep = event.getStep() > 0 ? event.getStep() : Math.min(0, event.getStep() + relFrom - rel);
        floatInfos.removeIf(f -> {
            // Floats on the other axis, deletes with nothing inside the area, and inserts before
            // the area keep their offsets.
            if ((f.getFloatType() == FloatTypeEnum.ROW) != isRow || relStep == 0 || event.getStep() > 0 && rel < 0) {
                return false;
            }
            // The float's offsets are moved like a range, using the position and step relative to
            // the area.
            int[] offsets = adjust(start(f, isRow), end(f, isRow), new AdjustRangeEvent(relFrom, isRow ? 0 : 1, relStep, event.isCheck(), event.isRev()));
            if (isRow) {
                f.setRow_offset(offsets[0]);
                f.setRowEnd_offset(offsets[1]);
            } else {
                f.setCol_offset(offsets[0]);
                f.setColEnd_offset(offsets[1]);
            }
            // A float whose rows or columns were all deleted ends with start past end and is
            // removed, e.g. offsets 2..3 with rel 2 and step -2 become 2..1.
            return offsets[0] > offsets[1];
        });
        for (int i = 0; i < sequenceInfos.size(); i++) {
            SequenceInfo seq = sequenceInfos.get(i);
            if (seq == null) {
                continue;
            }
            RangeModel seqRange = new RangeModel(seq.getSeqArea());
            // Sequence ranges hold sheet positions, so they take the event itself, not the
            // relative one.
            RangeModel moved = moved(seqRange, isRow, adjust(isRow ? seqRange.getY_start() : seqRange.getX_start(),
                    isRow ? seqRange.getY_end() : seqRange.getX_end(), event));
            if (isRow ? moved.getY_start() > moved.getY_end() : moved.getX_start() > moved.getX_end()) {
                // A fully deleted sequence range leaves a null in its slot, which this loop skips
                // on later events.
                sequenceInfos.set(i, null);
            } else {
                seq.setSeqArea(moved.getAreaRangeStr());
            }
        }
        // Set only now because the steps above need the old range; refresh then reads the new one.
        areaRange = moved(area, isRow, adjusted).getAreaRangeStr();
        refresh();
    }

    private static void insertSlot(List<IHeaderObject> objects, int at, IHeaderObject object) {
        // Pads with nulls when the list is shorter than the insert index, so the add at that index
        // cannot fail.
        while (objects.size() < at) {
            objects.add(null);
        }
        objects.add(at, object);
    }

    /** The start and end of a range on the event's axis after the event. */
    private static int[] adjust(int start, int end, AdjustRangeEvent event) {
        int pos = event.getPosition();
        int step = event.getStep();
        if (step > 0) {
            if (pos < start) {
                return new int[]{start + step, end + step};
            }
            // An insert before the range shifts it, one inside it (start..end inclusive) grows it,
            // and one after it leaves it unchanged.
            return pos <= end ? new int[]{start, end + step} : new int[]{start, end};
        }
        // The final deleted position: pos 3 and step -4 delete 3..6.
        int last = pos - step - 1;
        // Start drops by the deleted positions before it, end by those up to and including it:
        // 5..9 with 3..6 deleted becomes 3..5.
        return new int[]{start - countUpTo(pos, last, start - 1), end - countUpTo(pos, last, end)};
    }

    /** How many of the positions from..to are at most max. */
    private static int countUpTo(int from, int to, int max) {
        // For example, positions 3..6 with max 4 give 2, and a max below from gives 0.
        return Math.max(0, Math.min(to, max) - from + 1);
    }

    private static RangeModel moved(RangeModel range, boolean isRow, int[] startEnd) {
        // Only the event's axis changes; the other axis keeps the range's coordinates.
        return isRow ? new RangeModel(range.getX_start(), startEnd[0], range.getX_end(), startEnd[1])
                : new RangeModel(startEnd[0], range.getY_start(), startEnd[1], range.getY_end());
    }

    @Override
    public Map<List<String>, Object> getDelFloatValues() {
        return delFloatValues;
    }

    @Override
    public void addDelFloatValue(List<String> members, Object value) {
        // A second value for equal members replaces the first.
        getDelFloatValues().put(members, value);
    }

    /** One float of the area; offsets not used on its axis stay -1. */
    public static class FloatInfo implements IFloatInfo, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Which pair of offsets is set decides the float's axis, as getFloatType shows.
         */
        private int row_offset = -1;
        private int rowEnd_offset = -1;
        private int col_offset = -1;
        private int colEnd_offset = -1;
        /**
         * How far the float's header cells are moved away from the area's edge in getFloatRange.
         */
        private int float_offset;
        /**
         * getDims and groupFloatDimSetting read the dimension entries of this partition.
         */
        private IRowColPartition partition = new RowColPartition();
        private List<SortDiminfo> sortDimInfos = new ArrayList<>();
        private String memberDisplay;
        private String expandType;
        private String originalRange;

        @Override
        public int getRow_offset() {
            return row_offset;
        }

        @Override
        public void setRow_offset(int offset) {
            this.row_offset = offset;
        }

        @Override
        public int getRowEnd_offset() {
            return rowEnd_offset;
        }

        @Override
        public void setRowEnd_offset(int offset) {
            this.rowEnd_offset = offset;
        }

        @Override
        public int getCol_offset() {
            return col_offset;
        }

        @Override
        public void setCol_offset(int offset) {
            this.col_offset = offset;
        }

        @Override
        public int getColEnd_offset() {
            return colEnd_offset;
        }

        @Override
        public void setColEnd_offset(int offset) {
            this.colEnd_offset = offset;
        }

        @Override
        public int getFloat_offset() {
            return float_offset;
        }

        @Override
        public void setFloat_offset(int offset) {
            this.float_offset = offset;
        }

        @Override
        public IRowColPartition getPartition() {
            return partition;
        }

        @Override
        public void setPartition(IRowColPartition partition) {
            this.partition = partition;
        }

        @Override
        public List<SortDiminfo> getSortDimInfos() {
            return sortDimInfos;
        }

        @Override
        public void setSortDimInfos(List<SortDiminfo> sortDimInfos) {
            this.sortDimInfos = orEmpty(sortDimInfos);
        }

        @Override
        public String getMemberDisplay() {
            return memberDisplay;
        }

        @Override
        public void setMemberDisplay(String memberDisplay) {
            this.memberDisplay = memberDisplay;
        }

        @Override
        public String getExpandType() {
            return expandType;
        }

        @Override
        public void setExpandType(String expandType) {
            this.expandType = expandType;
        }

        @Override
        public String getOriginalRange() {
            return originalRange;
        }

        @Override
        public void setOriginalRange(String originalRange) {
            this.originalRange = originalRange;
        }

        @Override
        @JSONField(serialize = false)
        public FloatTypeEnum getFloatType() {
            // Any row offset of 0 or more makes a row float; otherwise it is a column float, even
            // when the column offsets are still -1.
            return row_offset > -1 ? FloatTypeEnum.ROW : FloatTypeEnum.COL;
        }

        @Override
        /** The float dimensions of the partition, or (onlyFloat false) all of its dimensions. */
        public List<String> getDims(boolean onlyFloat) {
            // Numbers come in the order of the partition's entries.
            return partition.getRowColDimensionEntries().stream().filter(e -> !onlyFloat || e.isFloat())
                    .map(e -> e.getDimension().getNumber()).collect(Collectors.toList());
        }

        @Override
        public Map<String, IRowColDimensionEntry> groupFloatDimSetting() {
            Map<String, IRowColDimensionEntry> map = new LinkedHashMap<>();
            // Every entry, floating or not, is keyed by its dimension number; a later entry for
            // the same dimension replaces the earlier one.
            partition.getRowColDimensionEntries().forEach(e -> map.put(e.getDimension().getNumber(), e));
            return map;
        }
    }
}

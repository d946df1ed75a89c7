package kd.epm.emr.business.template.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The float rows of an area axis as the float dialog edits them: the axis's dimensions, per row
 * the members of each dimension, and per row its sort settings.
 */
public class BatchMembEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * memberRows and sortInfoList stay the same length, paired by index, one entry per row.
     */
    private final List<IDimension> dimensions = new ArrayList<>();
    private final List<RowColDimMember[]> memberRows = new ArrayList<>();
    private final List<List<SortDiminfo>> sortInfoList = new ArrayList<>();

    public void addDimension(Long id, String number, String name, int dseq, String memberModel) {
        DefaultDimension dimension = new DefaultDimension(id, name, number, dseq);
        dimension.setMemberModel(memberModel);
        dimensions.add(dimension);
    }

    public List<IDimension> getDimensions() {
        return dimensions;
    }

    /**
     * These are the live lists. A caller that adds or removes in one must do the same in the
     * other.
     */
    public List<RowColDimMember[]> getMemberRows() {
        return memberRows;
    }

    public List<List<SortDiminfo>> getSortInfoList() {
        return sortInfoList;
    }

    /** A new row: no member yet for any dimension, no sort. */
    public void addRow() {
        // The array is sized to the dimensions present now. A dimension added later gets no slot
        // in rows already added.
        memberRows.add(new RowColDimMember[dimensions.size()]);
        sortInfoList.add(new ArrayList<>());
    }

    public void delRows(int[] rows) {
        // The caller's array is cloned, so it is left unsorted.
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // Rows are removed from the highest index down, so each removal leaves the indexes still
        // to remove in place.
        for (int i = sorted.length - 1; i >= 0; i--) {
            memberRows.remove(sorted[i]);
            sortInfoList.remove(sorted[i]);
        }
    }

    /** Moves each of these rows one place up or down. */
    public void moveRow(int[] rows, boolean up) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // limit is the last row that could not move. A row next to it stays too, so a block at the
        // edge keeps its place. For example, moving rows {0,1,3} up in five rows leaves 0 and 1
        // and moves 3 to 2.
        int limit = up ? -1 : memberRows.size();
        for (int k = 0; k < sorted.length; k++) {
            // Up takes rows lowest first and down takes them highest first, so a moved row never
            // swaps with one still to move.
            int row = up ? sorted[k] : sorted[sorted.length - 1 - k];
            int other = up ? row - 1 : row + 1;
            if (other >= 0 && other < memberRows.size() && other != limit) {
                Collections.swap(memberRows, row, other);
                Collections.swap(sortInfoList, row, other);
            } else {
                limit = row;
            }
        }
    }
}

/*
 * Keeps one float's dimension entries as a serializable list, read back in the order they were
 * added.
 */
package kd.epm.emr.business.template.partition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;

public class RowColPartition implements IRowColPartition, Serializable {
    private static final long serialVersionUID = 1L;
    private List<IRowColDimensionEntry> rowColDimensionEntries = new ArrayList<>();

    @Override
    public List<IRowColDimensionEntry> getRowColDimensionEntries() {
        return rowColDimensionEntries;
    }

    public void setRowColDimensionEntries(List<IRowColDimensionEntry> entries) {
        // Null becomes an empty list so the getter never returns null; any other list is kept as
        // passed, not copied.
        this.rowColDimensionEntries = entries == null ? new ArrayList<>() : entries;
    }

    @Override
    public void addOneRowColDimensionEntry(IRowColDimensionEntry entry) {
        rowColDimensionEntries.add(entry);
    }
}

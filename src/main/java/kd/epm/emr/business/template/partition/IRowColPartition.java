package kd.epm.emr.business.template.partition;

import java.util.List;

import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;

/** The dimensions of one float, in header order. */
public interface IRowColPartition {
    List<IRowColDimensionEntry> getRowColDimensionEntries();

    /**
     * Appends at the end, so the order of calls sets the header order.
     */
    void addOneRowColDimensionEntry(IRowColDimensionEntry entry);
}

// Stand-in for the host platform's event after entry rows are moved up or down: the entry and the indexes moved.
package kd.bos.entity.datamodel.events;

public class AfterMoveEntryEventArgs extends AfterDeleteRowEventArgs {
    public AfterMoveEntryEventArgs(String entryKey, int[] rowIndexs) {
        super(entryKey, rowIndexs);
    }
}

// Replacement for the base module's entry grid helpers: the selected rows, and moving them up or down.
package kd.epm.epbs.common.util.control;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;

public final class EntryEntityUtils {
    private EntryEntityUtils() {
    }

    /** The selected rows; none selected gives a tip and nothing. */
    public static Optional<int[]> getSelectRowsWithValidate(EntryGrid grid) {
        int[] rows = grid.getSelectRows();
        if (rows == null || rows.length == 0) {
            grid.getView().showTipNotification(ResManager.loadKDString("请选择数据。", "EntryEntityUtils_0", "epm-epbs-common"));
            return Optional.empty();
        }
        return Optional.of(rows);
    }

    /** Moves the selected rows one place down (or up); rows at the edge stay, and stay selected. */
    public static void moveEntryEntity(EntryGrid grid, boolean down) {
        Optional<int[]> selected = getSelectRowsWithValidate(grid);
        if (!selected.isPresent()) {
            return;
        }
        IDataModel model = grid.getView().getModel();
        int[] rows = selected.get();
        Arrays.sort(rows);
        int count = model.getEntryRowCount(grid.getKey());
        if (down ? rows[rows.length - 1] >= count - 1 : rows[0] <= 0) {
            return;
        }
        if (down) {
            for (int i = rows.length - 1; i >= 0; i--) {
                model.moveEntryRowsUp(grid.getKey(), new int[]{rows[i] + 1});
            }
        } else {
            model.moveEntryRowsUp(grid.getKey(), rows);
        }
        grid.selectRows(Arrays.stream(rows).map(r -> down ? r + 1 : r - 1).toArray());
    }
}

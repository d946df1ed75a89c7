// Stand-in for the host platform's entry grid: the selected rows and row clicks.
package kd.bos.form.control;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addCellClickListener(CellClickListener listener) {
        if (!cellClickListeners.contains(listener)) {
            cellClickListeners.add(listener);
        }
    }

    /** A user's click on a field's cell in a row: the row becomes the selection and the current row, then the cell click listeners hear it. */
    public void cellClick(String fieldKey, int row) {
        FormHost.request(getView(), () -> {
            selectRows(new int[]{row}, row);
            for (CellClickListener l : new ArrayList<>(cellClickListeners)) {
                l.cellClick(new CellClickEvent(this, fieldKey, row));
            }
        });
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    /** Selects these rows and moves the entry's current row to the focus row. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows(rows);
        getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
    }

    /** A user's click on a field's hyperlink in a row: the hyperlink listeners hear it. */
    public void hyperLinkClick(String fieldName, int row) {
        FormHost.request(getView(), () -> {
            for (HyperLinkClickListener l : new ArrayList<>(hyperLinkListeners)) {
                l.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row));
            }
        });
    }

    public void selectRows(int row) {
        selectRows(new int[]{row});
    }

    public void selectRows(int[] rows) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** A user's click on a row: it becomes the selection and the entry's current row, then the listeners hear it. */
    public void rowClick(int row) {
        FormHost.request(getView(), () -> {
            selectRows(new int[]{row}, row);
            for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
                l.entryRowClick(new RowClickEvent(this, row));
            }
        });
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        rowClickListeners.clear();
        cellClickListeners.clear();
        hyperLinkListeners.clear();
        bindDataListeners.clear();
    }
}

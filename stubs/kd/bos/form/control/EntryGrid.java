// Stand-in for the host platform's entry grid: the rows of an entry the user has selected.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user (or the code) selects these rows; the focus row is the one the view moves to. */
    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows.clone();
        if (rows.length > 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow < 0 ? rows[0] : focusRow);
        }
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }
}

// Stand-in for the platform's EntryGrid: the grid of an entry and the rows selected in it.
package kd.bos.form.control;

public class EntryGrid extends Control {

    private final EntryState state = new EntryState();

    public EntryGrid(String key) {
        super(key, null);
    }

    public EntryState getEntryState() {
        return state;
    }

    /** Selects the rows (indexes from 0), as the user or a plug-in does; the focus is not kept. */
    public void selectRows(int[] rows, int focusRow) {
        state.selectedRows = rows.clone();
    }

    public static class EntryState {

        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}

// Stand-in for the platform's BillList: the rows a list shows (objects of the listed entity), the
// rows the user selected and the current one; refresh loads the rows again through the list view.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final ListView view;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow current;

    public BillList(String key, ListView view) {
        super(key, null);
        this.view = view;
    }

    public void refresh() {
        view.refreshList();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    // ---- what the list view and the caller do

    /** Shows the rows; the selection keeps the rows still shown. */
    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
        List<Object> pks = new ArrayList<>();
        selectedRows.forEach(r -> pks.add(r.getPrimaryKeyValue()));
        selectRows(pks.toArray());
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Selects the shown rows of these keys; the last one becomes the current row. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        current = null;
        for (DynamicObject row : rows) {
            if (Arrays.asList(pks).contains(row.getPkValue())) {
                current = new ListSelectedRow(row.getPkValue(),
                        row.containsProperty("number") ? row.getString("number") : null);
                selectedRows.add(current);
            }
        }
    }
}

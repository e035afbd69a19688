// Stand-in for the platform's ListRowClickEvent: a row of the list was clicked; cancelling keeps its form closed.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowClickEvent extends EventObject {

    private final Object primaryKeyValue;
    private boolean cancel;

    public ListRowClickEvent(Object source, Object primaryKeyValue) {
        super(source);
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

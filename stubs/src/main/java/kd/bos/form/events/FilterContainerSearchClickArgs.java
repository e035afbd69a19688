// Stand-in for the platform's FilterContainerSearchClickArgs: the user searched from the list's filter panel.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {

    public FilterContainerSearchClickArgs(Object source) {
        super(source);
    }
}

// Stand-in for the platform's Control: a control of a form, by key, with the plug-ins listening to its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;
    private final String operationKey;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** operationKey: the operation a click runs, or null. */
    public Control(String key, String operationKey) {
        this.key = key;
        this.operationKey = operationKey;
    }

    public String getKey() {
        return key;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Drops the listeners, as the plug-ins of a new request register theirs. */
    public void clearListeners() {
        clickListeners.clear();
    }
}

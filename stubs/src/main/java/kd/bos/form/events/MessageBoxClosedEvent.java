// Stand-in for the platform's MessageBoxClosedEvent: a confirm was answered.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {

    private final String callBackId;
    private final MessageBoxResult result;
    private String customValue;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customValue) {
        this(source, callBackId, result);
        this.customValue = customValue;
    }

    /** The value the confirm was shown with (the platform spells it so). */
    public String getCustomVaule() {
        return customValue;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}

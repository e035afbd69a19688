// Stand-in for the platform's BaseMessage: the message catalogue is not part of the project, so a
// message is its code followed by its arguments, e.g. "M00025: Sales, Org".
package kd.bos.base.utils.msg;

import java.util.StringJoiner;

public class BaseMessage {

    public static String getMessage(String code, Object... args) {
        if (args == null || args.length == 0) {
            return code;
        }
        StringJoiner joiner = new StringJoiner(", ", code + ": ", "");
        for (Object arg : args) {
            joiner.add(String.valueOf(arg));
        }
        return joiner.toString();
    }
}

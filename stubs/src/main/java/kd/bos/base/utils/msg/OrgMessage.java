// Stand-in for the platform's OrgMessage: as BaseMessage, the code followed by its arguments.
package kd.bos.base.utils.msg;

public class OrgMessage {

    public static String getMessage(String code, Object... args) {
        return BaseMessage.getMessage(code, args);
    }
}

// Stand-in for the platform's ResManager: the resource catalogue is not part of the project, so the
// given text is the text, formatted with its arguments when there are some.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}

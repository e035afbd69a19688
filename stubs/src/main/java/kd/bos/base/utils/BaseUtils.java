// Stand-in for the platform's BaseUtils: the stand-in platform has two languages enabled, Simplified
// Chinese (the current one) and English.
package kd.bos.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseUtils {

    /** Language code to language name. */
    public static Map<String, String> getEnableLangMap() {
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("zh_CN", "简体中文");
        langs.put("en_US", "English");
        return langs;
    }
}

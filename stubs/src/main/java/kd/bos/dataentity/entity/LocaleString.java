// Stand-in for the platform's LocaleString: a map from language code to text; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String CURRENT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT_LANG, value);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LANG);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}

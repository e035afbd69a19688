// Stand-in for the platform's BaseUtils: the stand-in platform has two languages enabled, Simplified
// Chinese (the current one) and English. The form view of a basedata controller is the source of its event.
package kd.bos.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public class BaseUtils {

    /** Language code to language name. */
    public static Map<String, String> getEnableLangMap() {
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("zh_CN", "简体中文");
        langs.put("en_US", "English");
        return langs;
    }

    /** The form view whose field's F7 runs the controller, or null. */
    public static IFormView getFormViewByControllerEvent(BaseDataCustomControllerEvent event) {
        return event.getSource() instanceof IFormView ? (IFormView) event.getSource() : null;
    }
}

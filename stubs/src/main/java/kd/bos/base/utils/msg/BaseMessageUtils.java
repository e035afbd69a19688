// Stand-in for the platform's BaseMessageUtils: runs a piece of work with a loading text shown on the form.
package kd.bos.base.utils.msg;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public class BaseMessageUtils {

    public static void showLoading(IFormView view, String text, Runnable work) {
        view.showLoading(new LocaleString(text));
        try {
            work.run();
        } finally {
            view.hideLoading();
        }
    }
}

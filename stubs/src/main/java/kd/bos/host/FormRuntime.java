// The host's form runtime: opens a form of the metadata as the platform would, and hands back its
// view for the caller to drive (see kd.bos.mvc.form.FormView).
package kd.bos.host;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class FormRuntime {

    public static FormView open(FormShowParameter showParameter) {
        FormView view = new FormView(showParameter);
        view.open();
        return view;
    }

    public static FormView open(String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        return open(showParameter);
    }
}

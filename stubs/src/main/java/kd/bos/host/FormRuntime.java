// The host's form runtime: opens a form of the metadata as the platform would, and hands back its
// view for the caller to drive (see kd.bos.mvc.form.FormView and, for lists, kd.bos.mvc.list.ListView).
package kd.bos.host;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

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

    /** Opens a list form (see kd.bos.mvc.list.ListView). */
    public static ListView openList(ListShowParameter showParameter) {
        ListView view = new ListView(showParameter);
        view.open();
        return view;
    }

    public static ListView openList(String formId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        return openList(showParameter);
    }
}

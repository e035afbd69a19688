// Stand-in for the platform's IBillView: a form view over a stored object, which it can load.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    /** Loads the stored object into the model and binds it again (afterLoadData, beforeBindData, afterBindData). */
    void load(Object pkId);
}

// Stand-in for the platform's BaseShowParameter: the show parameter of a basedata form, with its open style.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;

public class BaseShowParameter extends BillShowParameter {

    private final OpenStyle openStyle = new OpenStyle();

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** How the form shows: in a new tab, modal... */
    public static class OpenStyle {

        private ShowType showType;

        public ShowType getShowType() {
            return showType;
        }

        public void setShowType(ShowType showType) {
            this.showType = showType;
        }
    }
}

// Stand-in for the platform's FormOperate: an operation a form runs, by its key.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public class FormOperate {

    private final String operateKey;
    /** What the form does after the operation, e.g. "afterOperation": "close". */
    private final Map<String, Object> parameter = new HashMap<>();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}

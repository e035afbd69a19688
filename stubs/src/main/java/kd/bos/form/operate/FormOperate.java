// Stand-in for the platform's FormOperate: an operation a form runs, by its key, with its option.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class FormOperate {

    private final String operateKey;
    /** What the form does after the operation, e.g. "afterOperation": "close". */
    private final Map<String, Object> parameter = new HashMap<>();
    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    /** The option the operation runs with; plug-ins may set variables on it before it runs. */
    public OperateOption getOption() {
        return option;
    }
}

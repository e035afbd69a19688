// Stand-in for the platform's cloud directory configuration service: read from the parameters
// kept in the store (bos_yzj_param: enable, syncmode); off when none is kept.
package kd.bos.yzj.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.yzj.model.YzjConfig;

public class YzjConfigServiceHelper {

    public static YzjConfig getParameterConfig() {
        return getConfig();
    }

    public static YzjConfig getConfig() {
        YzjConfig config = new YzjConfig();
        DynamicObject param = QueryServiceHelper.queryOne("bos_yzj_param", "enable,syncmode", null);
        if (param != null) {
            config.setEnable(param.getBoolean("enable"));
            config.setSyncMode(param.getInt("syncmode"));
        }
        return config;
    }
}

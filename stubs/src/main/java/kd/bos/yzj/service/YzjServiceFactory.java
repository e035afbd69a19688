// Stand-in for the platform's YzjServiceFactory: hands out the cloud directory (YzjDirectory).
package kd.bos.yzj.service;

import kd.bos.yzj.interfaces.IYzjOrgService;
import kd.bos.yzj.model.YzjConfig;

public class YzjServiceFactory {

    private static final YzjDirectory DIRECTORY = new YzjDirectory();

    public static IYzjOrgService getOrgService() {
        return DIRECTORY;
    }

    public static IYzjOrgService getOrgService(YzjConfig config) {
        return DIRECTORY;
    }
}

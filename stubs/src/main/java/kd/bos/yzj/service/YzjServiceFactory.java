// Stand-in for the platform's YzjServiceFactory: hands out the cloud directory (YzjDirectory).
package kd.bos.yzj.service;

import kd.bos.yzj.interfaces.IYzjOrgService;

public class YzjServiceFactory {

    private static final YzjDirectory DIRECTORY = new YzjDirectory();

    public static IYzjOrgService getOrgService() {
        return DIRECTORY;
    }
}

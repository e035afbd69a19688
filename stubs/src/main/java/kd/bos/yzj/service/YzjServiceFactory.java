// Stand-in for the cloud directory, outside code that can't be had: a small replacement that
// holds the remote orgs in memory, by remote id. Deletes succeed for ids it holds and fail with a
// message for others; an add needs a held parent (or none).
package kd.bos.yzj.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.yzj.interfaces.IYzjOrgService;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.org.YzjOrgParam;

public class YzjServiceFactory {

    private static final Map<String, YzjOrgParam> REMOTE_ORGS = new ConcurrentHashMap<>();
    private static final AtomicLong REMOTE_IDS = new AtomicLong();

    /** The remote orgs by remote id, as the host sets them up. */
    public static Map<String, YzjOrgParam> getRemoteOrgs() {
        return REMOTE_ORGS;
    }

    public static IYzjOrgService getOrgService() {
        return new IYzjOrgService() {
            @Override
            public void deleteById(List<YzjOrgParam> params) {
                for (YzjOrgParam param : params) {
                    param.setSuccess(REMOTE_ORGS.remove(param.getYzjOrgId()) != null);
                    param.setMsg(param.isSuccess() ? null : "No such org in the cloud directory: " + param.getYzjOrgId());
                }
            }

            @Override
            public void add(List<YzjOrgParam> params) {
                for (YzjOrgParam param : params) {
                    String parent = param.getYzjParentOrgId();
                    param.setSuccess(parent == null || parent.isEmpty() || REMOTE_ORGS.containsKey(parent));
                    if (param.isSuccess()) {
                        param.setYzjOrgId("yzj-" + REMOTE_IDS.incrementAndGet());
                        REMOTE_ORGS.put(param.getYzjOrgId(), param);
                    } else {
                        param.setMsg("No such parent org in the cloud directory: " + parent);
                    }
                }
            }
        };
    }

    public static IYzjOrgService getOrgService(YzjConfig config) {
        return getOrgService();
    }
}

// Stand-in for the cloud directory service, which is outside the project: the remote organizations
// (id, name, parent, weight) kept in memory. Deletes and updates go through for ids it holds and fail
// with a message for the others; an add needs a held parent, or none.
package kd.bos.yzj.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.yzj.interfaces.IYzjOrgService;
import kd.bos.yzj.model.org.YzjOrgParam;

public class YzjDirectory implements IYzjOrgService {

    /** Id to {name, parentId, weight}. */
    private static final Map<String, String[]> ORGS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    /** Empties the directory (a new host). */
    public static void clear() {
        ORGS.clear();
    }

    public static void add(String id, String name, String parentId, String weight) {
        ORGS.put(id, new String[] {name, parentId, weight});
    }

    /** The organization's weight, or null when the directory does not hold it. */
    public static String getWeight(String id) {
        String[] org = ORGS.get(id);
        return org == null ? null : org[2];
    }

    /** The organization's parent id, or null when the directory does not hold it. */
    public static String getParent(String id) {
        String[] org = ORGS.get(id);
        return org == null ? null : org[1];
    }

    @Override
    public void deleteById(List<YzjOrgParam> params) {
        for (YzjOrgParam param : params) {
            param.setSuccess(ORGS.remove(param.getYzjOrgId()) != null);
            param.setMsg(param.isSuccess() ? null : "No organization " + param.getYzjOrgId() + " in the cloud directory.");
        }
    }

    @Override
    public void add(List<YzjOrgParam> params) {
        for (YzjOrgParam param : params) {
            String parentId = param.getYzjParentOrgId();
            param.setSuccess(parentId == null || parentId.isEmpty() || ORGS.containsKey(parentId));
            if (param.isSuccess()) {
                param.setYzjOrgId("yzj-" + IDS.incrementAndGet());
                add(param.getYzjOrgId(), param.getName(), parentId, param.getSortCode());
            } else {
                param.setMsg("No organization " + parentId + " in the cloud directory.");
            }
        }
    }

    @Override
    public void updateWeightById(List<YzjOrgParam> params) {
        for (YzjOrgParam param : params) {
            String[] org = ORGS.get(param.getYzjOrgId());
            param.setSuccess(org != null);
            if (org == null) {
                param.setMsg("No organization " + param.getYzjOrgId() + " in the cloud directory.");
            } else {
                org[2] = param.getSortCode();
            }
        }
    }
}

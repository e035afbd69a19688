// Stand-in for the platform's cloud directory org service.
package kd.bos.yzj.interfaces;

import java.util.List;

import kd.bos.yzj.model.org.YzjOrgParam;

public interface IYzjOrgService {

    /** Removes the remote orgs; each param gets success, or a message. */
    void deleteById(List<YzjOrgParam> params);

    /** Adds remote orgs under their remote parents; each param gets its new remote id, or a message. */
    void add(List<YzjOrgParam> params);
}

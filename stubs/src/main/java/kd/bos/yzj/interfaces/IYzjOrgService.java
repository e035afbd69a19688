// Stand-in for the platform's IYzjOrgService: the cloud directory's organizations.
package kd.bos.yzj.interfaces;

import java.util.List;

import kd.bos.yzj.model.org.YzjOrgParam;

public interface IYzjOrgService {

    /** Removes the organizations; each param gets success, or a message. */
    void deleteById(List<YzjOrgParam> params);

    /** Adds organizations under their remote parents; each param gets its new remote id, or a message. */
    void add(List<YzjOrgParam> params);

    /** Sets the weights (sort codes) of the organizations; each param tells whether it went through. */
    void updateWeightById(List<YzjOrgParam> params);
}

// Stand-in for the platform's IYzjOrgService: the cloud directory's organizations.
package kd.bos.yzj.interfaces;

import java.util.List;

import kd.bos.yzj.model.org.YzjOrgParam;

public interface IYzjOrgService {

    /** Sets the weights (sort codes) of the organizations; each param tells whether it went through. */
    void updateWeightById(List<YzjOrgParam> params);
}

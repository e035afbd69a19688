// Stand-in for the platform's IParameterHelperService: where parameters are kept.
package kd.bos.param.service;

public interface IParameterHelperService {

    /** The org whose parameters hold the whole system's settings. */
    long getParamRootOrgId();
}

// Stand-in for the platform's ServiceSvcFactory: the services the stand-in offers, by interface.
package kd.bos.service;

import kd.bos.param.service.IParameterHelperService;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class ServiceSvcFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == IParameterHelperService.class) {
            // The parameters of the system are kept on the root of the admin view.
            return (T) (IParameterHelperService) OrgUnitServiceHelper::getRootOrgId;
        }
        throw new IllegalArgumentException("No service " + type.getName());
    }
}

// Stand-in for the platform's LogServiceHelper: writes the operation log to the store (bos_log_operation).
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {

    public static void addLog(OpLogAppInfo info) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log_operation");
        log.set("user", info.getUserID());
        log.set("org", info.getOrgID());
        log.set("optime", info.getOpTime());
        log.set("opkey", info.getOpKey());
        log.set("opname", info.getOpName() == null ? null : info.getOpName().loadKDString());
        log.set("opdesc", info.getOpDesc() == null ? null : info.getOpDesc().loadKDString());
        log.set("bizobj", info.getBizObjID());
        log.set("bizapp", info.getBizAppID());
        log.set("clienttype", info.getClientType());
        log.set("clientip", info.getClientIP());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    /** A log of the form's object, by the current user. */
    public static void addLog(IFormView view, String opName, String opDesc) {
        RequestContext context = RequestContext.get();
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log_operation");
        log.set("user", context.getCurrUserId());
        log.set("org", context.getOrgId());
        log.set("optime", new Date());
        log.set("opname", opName);
        log.set("opdesc", opDesc);
        log.set("bizobj", view.getFormShowParameter().getFormId());
        log.set("clienttype", context.getClient());
        log.set("clientip", context.getLoginIP());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}

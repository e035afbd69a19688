/*
 * Persists a batch of SyncReport objects as bos_yzj_syncreport records: each report becomes one
 * header object whose SyncReportEntry items become rows of its entryentity collection, and the
 * whole batch is written with one save call at the end.
 */
package kd.bos.org.yunzhijia.diff.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.yunzhijia.model.SyncReport;
import kd.bos.org.yunzhijia.model.SyncReportEntry;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 云之家同步报告的保存。
 */
public class YzjSyncReport {

    private static final String ENTITY = "bos_yzj_syncreport";

    public static void add(List<SyncReport> reports) {
        // The array is sized from the list, and each report fills exactly one slot through index,
        // so every slot is filled when save runs.
        DynamicObject[] reportObjArr = new DynamicObject[reports.size()];
        int index = 0;
        for (SyncReport report : reports) {
            DynamicObject reportObj = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            reportObj.set("task", report.getTaskId());
            reportObj.set("status", report.getStatus());
            reportObj.set("datatype", report.getDataType());
            reportObj.set("syncobject", report.getSyncObject());
            reportObj.set("yzjdataid", report.getYzjDataId());
            // Rows are created with addNew on the header's own collection, so they are saved
            // together with their header.
            DynamicObjectCollection entryCol = reportObj.getDynamicObjectCollection("entryentity");
            for (SyncReportEntry entry : report.getEntryList()) {
                DynamicObject entryObj = entryCol.addNew();
                entryObj.set("operation", entry.getOperation());
                entryObj.set("property", entry.getProperty());
                entryObj.set("yzjvalue", entry.getYzjValue());
                entryObj.set("note", entry.getNote());
            }
            reportObjArr[index++] = reportObj;
        }
        // One save covers the whole batch; an empty report list leads to a save of an empty array.
        SaveServiceHelper.save(reportObjArr);
    }
}

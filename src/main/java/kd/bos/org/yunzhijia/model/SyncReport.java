/*
 * Mutable holder for one report's header values (task id, status, data type, sync object, cloud
 * data id) plus its detail entries; YzjSyncReport.add copies each value into the record field of
 * matching meaning.
 */
package kd.bos.org.yunzhijia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步报告：一个同步对象在一次任务中的结果。
 */
public class SyncReport {

    private long taskId;
    private int status;
    private String dataType;
    private String syncObject;
    private String yzjDataId;
    /**
     * The list is created once and never replaced, so getEntryList never returns null and callers
     * add entries through the returned live list.
     */
    private final List<SyncReportEntry> entryList = new ArrayList<>();

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSyncObject() {
        return syncObject;
    }

    public void setSyncObject(String syncObject) {
        this.syncObject = syncObject;
    }

    public String getYzjDataId() {
        return yzjDataId;
    }

    public void setYzjDataId(String yzjDataId) {
        this.yzjDataId = yzjDataId;
    }

    public List<SyncReportEntry> getEntryList() {
        return entryList;
    }
}

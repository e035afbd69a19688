/*
 * Plain mutable holder for one detail row of a sync report, with four string values (operation,
 * property, cloud-side value, note) that YzjSyncReport.add copies into one entryentity row each.
 */
package kd.bos.org.yunzhijia.model;

/**
 * 同步报告分录：一个属性的差异及处理方式。
 */
public class SyncReportEntry {

    private String operation;
    private String property;
    private String yzjValue;
    private String note;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getYzjValue() {
        return yzjValue;
    }

    public void setYzjValue(String yzjValue) {
        this.yzjValue = yzjValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

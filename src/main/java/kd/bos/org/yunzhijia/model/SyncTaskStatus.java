/*
 * Fixed integer codes 0 to 3 for a sync task's state, returned by value().
 */
package kd.bos.org.yunzhijia.model;

public enum SyncTaskStatus {
    AUTOMATIC_SYNC(0),
    MANUAL_SYNC(1),
    OUTMODED(2),
    ERROR(3);

    private final int status;

    private SyncTaskStatus(int status) {
        this.status = status;
    }

    public int value() {
        return this.status;
    }
}

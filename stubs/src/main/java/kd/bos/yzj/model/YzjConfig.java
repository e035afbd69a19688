// Stand-in for the platform's cloud directory configuration: enabled, and the sync mode.
package kd.bos.yzj.model;

public class YzjConfig {

    private boolean enable;
    private int syncMode;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }
}

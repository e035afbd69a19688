/*
 * Holds the input for one org service call (org id, duty and sync flag) and the result the call
 * gives back; success stays false and msg stays null until they are set.
 */
package kd.bos.org.model;

/**
 * 组织服务参数：组织、职能及同步选项，执行后带回结果。
 */
public class OrgParam {

    private long id;
    private String duty;
    private boolean yzjSync;
    private boolean success;
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public boolean isYzjSync() {
        return yzjSync;
    }

    public void setYzjSync(boolean yzjSync) {
        this.yzjSync = yzjSync;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

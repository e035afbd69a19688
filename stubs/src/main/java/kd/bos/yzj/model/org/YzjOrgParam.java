// Stand-in for the platform's YzjOrgParam: one organization sent to the cloud directory, and the answer.
package kd.bos.yzj.model.org;

public class YzjOrgParam {

    private String yzjOrgId;
    private String sortCode;
    private boolean success;
    private String msg;

    public String getYzjOrgId() {
        return yzjOrgId;
    }

    public void setYzjOrgId(String yzjOrgId) {
        this.yzjOrgId = yzjOrgId;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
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

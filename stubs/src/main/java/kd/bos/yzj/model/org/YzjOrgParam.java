// Stand-in for the platform's YzjOrgParam: one organization sent to the cloud directory, and the answer.
package kd.bos.yzj.model.org;

/**
 * Holds one organization's request fields and the cloud directory's answer; YzjDirectory sets
 * success and msg, and sets yzjOrgId on a successful add.
 */
public class YzjOrgParam {

    private Long id;
    private String yzjOrgId;
    private String yzjParentOrgId;
    private String name;
    private String sortCode;
    private boolean success;
    private String msg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getYzjOrgId() {
        return yzjOrgId;
    }

    public void setYzjOrgId(String yzjOrgId) {
        this.yzjOrgId = yzjOrgId;
    }

    public String getYzjParentOrgId() {
        return yzjParentOrgId;
    }

    public void setYzjParentOrgId(String yzjParentOrgId) {
        this.yzjParentOrgId = yzjParentOrgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

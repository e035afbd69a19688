package kd.bos.org.utils;

/**
 * 组织变更类型：常量名为变更类型（changetype）的大写，各类型由其表单维护。
 */
public enum OrgChangeType {
    /** 业务冻结：组织在某些业务类型的组织树中冻结，业务移交给其他组织 */
    BIZFREEZE("bizfreeze", "bos_org_change_bizfreeze"),
    /** 重置根组织 */
    RESETROOT("resetroot", "bos_org_change_resetroot");

    private final String changeType;
    private final String formId;

    OrgChangeType(String changeType, String formId) {
        this.changeType = changeType;
        this.formId = formId;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getFormId() {
        return formId;
    }
}

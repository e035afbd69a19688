/*
 * Lists organization change kinds, each pairing the stored changetype value with the form used for
 * that kind of change.
 */
package kd.bos.org.utils;

/**
 * 组织变更类型：变更单据的 changetype 取值，以及该类型的单据表单。
 */
public enum OrgChangeType {
    /** 业务冻结：组织在某些业务类型的组织树中冻结，业务移交给其他组织 */
    BIZFREEZE("bizfreeze", "bos_org_changebizfreeze"),
    /** 业务解冻 */
    BIZUNFREEZE("bizunfreeze", "bos_org_changebizunfreeze"),
    /** 重置根组织 */
    RESETROOT("resetroot", "bos_org_changeresetroot");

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

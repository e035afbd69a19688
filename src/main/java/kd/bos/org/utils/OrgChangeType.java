package kd.bos.org.utils;

/**
 * 组织变更类型。
 */
public enum OrgChangeType {
    /** 业务冻结：组织在某些业务类型的组织树中冻结，业务移交给其他组织 */
    BIZFREEZE
}

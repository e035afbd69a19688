package kd.bos.org.utils;

/**
 * 组织变更的执行状态。
 */
public enum TaskStatus {
    /** 待执行 */
    A,
    /** 执行中 */
    B
}

package kd.bos.org.model;

/**
 * 组织树构建方式。
 */
public enum OrgTreeBuildType {
    /** 下级节点连同其全部下级一起构建 */
    FILL_HIDDEN_PARENT_ALL
}

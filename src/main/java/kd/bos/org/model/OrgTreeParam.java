/*
 * Bundles the options for building an org tree. If no setter is called, the view type is "15", the
 * view id and org id are 0, both flags are false and treeBuildType is null.
 */
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织树查询参数：视图（视图id，或视图类型的默认视图，缺省为业务单元 15）、节点组织及构建选项。
 */
public class OrgTreeParam {

    private long id;
    private String orgViewType = "15";
    private long orgViewId;
    private boolean markFreeze;
    private boolean lockDisableType;
    private OrgTreeBuildType treeBuildType;
    /**
     * The list is final and has no setter, so labels are added to the list that getCustomLabelList
     * returns.
     */
    private final List<OrgTreeNodeLabel> customLabelList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrgViewType() {
        return orgViewType;
    }

    public void setOrgViewType(String orgViewType) {
        this.orgViewType = orgViewType;
    }

    public long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(long orgViewId) {
        this.orgViewId = orgViewId;
    }

    public boolean isMarkFreeze() {
        return markFreeze;
    }

    public void setMarkFreeze(boolean markFreeze) {
        this.markFreeze = markFreeze;
    }

    public boolean isLockDisableType() {
        return lockDisableType;
    }

    public void setLockDisableType(boolean lockDisableType) {
        this.lockDisableType = lockDisableType;
    }

    public OrgTreeBuildType getTreeBuildType() {
        return treeBuildType;
    }

    public void setTreeBuildType(OrgTreeBuildType treeBuildType) {
        this.treeBuildType = treeBuildType;
    }

    public List<OrgTreeNodeLabel> getCustomLabelList() {
        return customLabelList;
    }
}

/*
 * Base form plugin for org maintenance forms, where subclasses return their own view type from
 * getOrgViewType.
 */
package kd.bos.org;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 组织维护表单插件的基类，各类组织（如行政组织）的维护表单由此派生。
 */
public class OrgFormPlugin extends AbstractFormPlugin {

    /**
     * 返回表单所维护组织的视图类型（如行政组织 01）；基类不限定视图类型，返回 null。
     */
    public String getOrgViewType() {
        return null;
    }
}

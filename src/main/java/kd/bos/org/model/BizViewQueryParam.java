/*
 * Carries the options for querying functions and views. All three flags start as false, and
 * category and customFilter start as null until they are set.
 */
package kd.bos.org.model;

import kd.bos.orm.query.QFilter;

/**
 * 职能、视图的查询参数：类别、只取默认视图、只取基础维护的职能、只取基础类型的职能，以及附加的过滤条件。
 */
public class BizViewQueryParam {

    private String category;
    private boolean onlyDefault;
    private boolean onlyBaseMaintain;
    private boolean onlyBaseType;
    private QFilter customFilter;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isOnlyDefault() {
        return onlyDefault;
    }

    public void setOnlyDefault(boolean onlyDefault) {
        this.onlyDefault = onlyDefault;
    }

    public boolean isOnlyBaseMaintain() {
        return onlyBaseMaintain;
    }

    public void setOnlyBaseMaintain(boolean onlyBaseMaintain) {
        this.onlyBaseMaintain = onlyBaseMaintain;
    }

    public boolean isOnlyBaseType() {
        return onlyBaseType;
    }

    public void setOnlyBaseType(boolean onlyBaseType) {
        this.onlyBaseType = onlyBaseType;
    }

    public QFilter getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(QFilter customFilter) {
        this.customFilter = customFilter;
    }
}

package kd.bos.org.utils;

import kd.bos.orm.query.QFilter;

/**
 * 组织视图的公共方法。
 */
public class OrgViewUtils {

    /**
     * 组织结构按视图过滤：某一视图类型（如行政组织 01）的默认视图。
     */
    public static QFilter getOrgViewFilter(String viewType) {
        QFilter viewFilter = new QFilter("view.treetype", "=", viewType);
        return viewFilter.and(new QFilter("view.isdefault", "=", Boolean.TRUE));
    }
}

package kd.bos.org.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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

    /**
     * 组织在某一级次下的排序码：级次在前，同级中的序号（从 1 起）占后四位，如第 2 级的第 3 个为 20003。
     * 同一级次的排序码位数相同，按文本排序与按序号排序一致。
     */
    public static int getOrgSortCode(int level, int index) {
        return level * 10000 + index;
    }

    /**
     * 填写公共字段：新建时填创建人、创建时间，并总是填修改人、修改时间（当前用户、当前时间）。
     */
    public static void genCommonField(DynamicObject obj, boolean isNew) {
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (isNew) {
            obj.set("creator", userId);
            obj.set("createtime", now);
        }
        obj.set("modifier", userId);
        obj.set("modifytime", now);
    }
}

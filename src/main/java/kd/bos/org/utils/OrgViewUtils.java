/*
 * Helpers for organization views: a filter for a view type's default view, sort codes built from
 * level and position, audit fields on save, and detection of separator or reserved characters in
 * names, for one name or for each enabled language.
 */
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

/**
 * 组织视图的公共方法。
 */
public class OrgViewUtils {

    /** 系统保留字符：长编码的分隔符（OrgSaveOpServiceAfterTrans、OrgSyncBackup 拼长编码时写死的 "!"） */
    private static final String[] RESERVE_CHARS = {"!"};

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
        // Index must stay below 10000 to keep levels apart. Level 1 with index 10000 gives 20000,
        // the same as level 2 with index 0.
        return level * 10000 + index;
    }

    /**
     * 填写公共字段：新建时填创建人、创建时间，并总是填修改人、修改时间（当前用户、当前时间）。
     */
    public static void genCommonField(DynamicObject obj, boolean isNew) {
        // New objects get the same user and timestamp for creation and modification, so their
        // create and modify times are equal.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (isNew) {
            obj.set("creator", userId);
            obj.set("createtime", now);
        }
        obj.set("modifier", userId);
        obj.set("modifytime", now);
    }

    /**
     * 名称中出现的保留字符：检查组织名称时是分隔符，检查分隔符本身时是系统保留字符。
     *
     * @param checkSeparator 检查组织名称时为是，检查分隔符本身时为否
     */
    public static List<String> getOrgNameReserveChar(String name, String separator, boolean checkSeparator) {
        List<String> found = new ArrayList<>();
        if (name == null) {
            return found;
        }
        // With checkSeparator true, only the given separator is tested, and a blank separator
        // finds nothing; for example, name "A/B" with separator "/" yields ["/"]. Otherwise only
        // the reserved characters are tested.
        if (checkSeparator) {
            if (StringUtils.isNotBlank(separator) && name.contains(separator)) {
                found.add(separator);
            }
            return found;
        }
        for (String reserveChar : RESERVE_CHARS) {
            if (name.contains(reserveChar)) {
                found.add(reserveChar);
            }
        }
        return found;
    }

    /**
     * 各启用语言的名称中出现的保留字符：语言代码 -> 保留字符，没有的语言不列出。
     */
    public static Map<String, List<String>> getOrgNameReserveChar(ILocaleString name, Map<String, String> enableLangMap,
            String separator, boolean checkSeparator) {
        Map<String, List<String>> langMap = new LinkedHashMap<>();
        // Only enabled languages are checked. A null name gives an empty result, because each
        // language then checks null.
        for (String lang : enableLangMap.keySet()) {
            List<String> found = getOrgNameReserveChar(name == null ? null : name.get(lang), separator, checkSeparator);
            if (!found.isEmpty()) {
                langMap.put(lang, found);
            }
        }
        return langMap;
    }
}

/*
 * Loads organizations with their per-view structure rows and fills in a structure row's derived
 * fields from its parent's row. generateStructureEntry reads parent rows from a caller-owned map
 * and loads missing ones from the database. It writes the finished row back into that map, so
 * handling parents before children lets each child build on its parent's new values.
 */
package kd.bos.org.opplugin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.org.model.OrgSeparation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织操作工具：读取组织及其结构，按上级生成结构行。
 */
public class OrgOperationUtils {

    private static final String ORG_FIELDS = "id,number,name,fyzjorgid,timezone,structure.view,structure.viewparent,"
            + "structure.longnumber,structure.fullname,structure.level,structure.isleaf";

    /** 组织及其各视图的结构行 */
    public static DynamicObject[] getOrgObject(QFilter[] filters) {
        return BusinessDataServiceHelper.load("bos_org", ORG_FIELDS, filters);
    }

    /** 组织及其各视图的结构行，按编码排序 */
    public static DynamicObject[] getOrderOrgObject(QFilter[] filters) {
        DynamicObject[] orgObjArr = getOrgObject(filters);
        // String.valueOf turns a null number into the text "null" instead of failing. The loaded
        // array is sorted in place and returned.
        Arrays.sort(orgObjArr, Comparator.comparing(orgObj -> String.valueOf(orgObj.getString("number"))));
        return orgObjArr;
    }

    /**
     * 按上级的结构行生成组织在该视图的结构行：上级、长编码、长名称、级次。
     * parentStructureMap 为组织id -> 挂在该组织下的组织所用的结构行；若该行属于另一组织，组织改挂到那个组织下
     * （视图删除后下级移到祖父节点）。表中没有的上级从库中读取。生成的结构行按组织id放入表中，供其下级使用。
     *
     * @param separation 分隔符，为null时读取组织设置
     */
    public static void generateStructureEntry(DynamicObject orgObj, DynamicObject structureObj,
            Map<Long, DynamicObject> parentStructureMap, OrgSeparation separation) {
        // Passing a separator avoids a settings lookup on each call when many rows are generated.
        OrgSeparation sep = separation == null ? OrgUnitServiceHelper.getOrgSeparation() : separation;
        long viewId = structureObj.getLong("view");
        long parentId = structureObj.getLong("viewparent");
        DynamicObject parentStructureObj = parentId == 0L ? null
                : parentStructureMap.computeIfAbsent(parentId, id -> getStructure(id, viewId));
        LocaleString name = orgObj.getLocaleString("name");
        LocaleString fullName = new LocaleString();
        if (parentStructureObj == null) {
            fullName.putAll(name);
            structureObj.set("longnumber", orgObj.getString("number"));
            structureObj.set("level", 1);
        } else {
            DynamicObject parentOrgObj = parentStructureObj.getParent();
            // The parent row belongs to a different organization than the one viewparent names, so
            // this row is re-pointed to that owner.
            if (parentOrgObj != null && parentOrgObj.getLong("id") != parentId) {
                structureObj.set("viewparent", parentOrgObj);
            }
            LocaleString parentFullName = parentStructureObj.getLocaleString("fullname");
            // Each language of the name is appended to the parent's full name in the same
            // language. When the parent lacks that language, the parent full name's default text
            // is used.
            name.forEach((lang, text) -> fullName.put(lang,
                    parentFullName.getOrDefault(lang, parentFullName.toString()) + sep.getFullNameSep() + text));
            // Example: parent long number P, separator s and number N give P s N. A parent at
            // level 2 gives level 3.
            structureObj.set("longnumber",
                    parentStructureObj.getString("longnumber") + sep.getLongNumberSep() + orgObj.getString("number"));
            structureObj.set("level", parentStructureObj.getInt("level") + 1);
        }
        structureObj.set("fullname", fullName);
        // Stored last so that organizations under this one use the new row rather than the
        // database one.
        parentStructureMap.put(orgObj.getLong("id"), structureObj);
    }

    /** 组织在视图中的结构行（库中），没有则为null */
    private static DynamicObject getStructure(long orgId, long viewId) {
        for (DynamicObject orgObj : getOrgObject(new QFilter[] {new QFilter("id", "=", orgId)})) {
            for (DynamicObject structureObj : orgObj.getDynamicObjectCollection("structure")) {
                // Only the first row in the requested view is returned.
                if (structureObj.getLong("view") == viewId) {
                    return structureObj;
                }
            }
        }
        return null;
    }

    public static void setStructureLeaf(DynamicObject structureObj, boolean isLeaf) {
        structureObj.set("isleaf", isLeaf);
    }
}

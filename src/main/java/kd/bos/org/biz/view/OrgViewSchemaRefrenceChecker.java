/*
 * Checks whether any of the given basedata primary keys are still referenced by other entities,
 * and returns a localized message naming the first referencing entity and field, or an empty
 * string when nothing is found. The shorter overloads fill in defaults. The two-argument overload
 * uses "bos_org_viewschema" as the entity. The boolean overload can also build a set of
 * org-structure entities to ignore. That set includes every entity whose metadata inheritance path
 * contains the id of bos_org or bos_org_structure.
 */
package kd.bos.org.biz.view;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgViewSchemaRefrenceChecker {

    /**
     * A blank entity number returns an empty string before any metadata lookup or reference check
     * happens.
     */
    public static String isRefrenced(List<Long> pkList, Set<String> ignoreEntitySet, String entityNumber) {

        if (StringUtils.isBlank(entityNumber)) {
            return "";
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        // Ignored entities are added to the checker's own ignore list, so references held only by
        // those entities do not count; a null or empty set adds nothing.
        if (ignoreEntitySet != null && !ignoreEntitySet.isEmpty()) {
            checker.getIgnoreRefEntityIds().addAll(ignoreEntitySet);
        }
        // The entity named by entityNumber must be a basedata type, or this cast fails.
        Map<Object, BaseDataCheckRefrenceResult> checkResultMap =
            checker.checkRef((BasedataEntityType) entityType, pkList.toArray(new Long[pkList.size()]));

        // A null or empty result map means no key is referenced.
        if (checkResultMap == null || checkResultMap.isEmpty()) {
            return "";
        }

        // Only the first referenced entry in the map's iteration order produces a message, so one
        // reference is reported even when several keys are referenced.
        for (Entry<Object, BaseDataCheckRefrenceResult> entry : checkResultMap.entrySet()) {

            BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
            if (refrenceResult == null || !refrenceResult.isRefence()) {
                continue;
            }
            if (entry.getValue().isRefence()) {
                return getRefenceMessage(refrenceResult);
            }
        }

        return "";
    }

    /**
     * Builds the message from the referencing entity's display name and a field label. The label
     * starts as the raw referencing column name. It is replaced by the display name of the first
     * field whose alias matches that column. It can also come from a multi-basedata property when
     * the column is "fbasedataid" and the property's alias equals the referencing table.
     */
    private static String getRefenceMessage(BaseDataCheckRefrenceResult refrenceResult) {

        MainEntityType refMainType =
            EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());

        String billName = refMainType.getDisplayName().toString();
        String fieldName = refrenceResult.getRefenceKey().getRefCol();

        Map<String, ? extends IDataEntityProperty> propertyMap = refMainType.getAllFields();
        for (IDataEntityProperty property : propertyMap.values()) {
            if (property instanceof IFieldHandle && StringUtils
                .equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                fieldName = property.getDisplayName().toString();
                break;
            } else if (property instanceof MulBasedataProp && StringUtils
               .equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
               && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), property.getAlias())) {
               fieldName = property.getDisplayName().toString();
               break;
            }
        }
        // Message M00025 is filled with the entity display name first and the field label second.
        return BaseMessage.getMessage("M00025", new Object[] {billName, fieldName});
    }

    public static String isRefrenced(List<Long> pkList, Set<String> ignoreEntitySet) {

        return isRefrenced(pkList, ignoreEntitySet, "bos_org_viewschema");
    }

    public static String isRefrenced(List<Long> pkList, boolean ignoreStructure) {

        Set<String> ignoreEntitySet = getIgnoreRefEntity(ignoreStructure);
        return isRefrenced(pkList, ignoreEntitySet);
    }

    /**
     * Returns an empty set when ignoreStructure is false. Otherwise it starts from four fixed org
     * entity numbers and adds every entity that inherits from bos_org or bos_org_structure.
     */
    public static Set<String> getIgnoreRefEntity(boolean ignoreStructure) {

        Set<String> entitySet = new HashSet<>(16);
        if (!ignoreStructure) {
            return entitySet;
        }

        entitySet.add("bos_org");
        entitySet.add("bos_org_history");
        entitySet.add("bos_adminorg");
        entitySet.add("bos_org_structure");

        QFilter numberFilter = new QFilter("number", "in", new String[] {"bos_org", "bos_org_structure"});

        QFilter[] filters = new QFilter[] {numberFilter};

        Map<Object, DynamicObject> entityMap = BusinessDataServiceHelper.loadFromCache("bos_entitymeta", filters);
        // If neither base entity's metadata is found, only the four fixed numbers are ignored.
        if (entityMap == null || entityMap.isEmpty()) {
            return entitySet;
        }
        QFilter inheritpathFilter = null;
        for (Entry<Object, DynamicObject> entry : entityMap.entrySet()) {
            // One LIKE filter per metadata id is built, and they are OR-ed together. For ids X and
            // Y the query becomes inheritpath like %X% or inheritpath like %Y%.
            QFilter filter = new QFilter("inheritpath", "like", "%" + entry.getValue().getString("id") + "%");
            if (inheritpathFilter == null) {
                inheritpathFilter = filter;
            } else {
                inheritpathFilter = inheritpathFilter.or(filter);
            }
        }

        filters = new QFilter[] {inheritpathFilter};
        entityMap = BusinessDataServiceHelper.loadFromCache("bos_entitymeta", filters);
        if (entityMap == null || entityMap.isEmpty()) {
            return entitySet;
        }

        for (Entry<Object, DynamicObject> entry : entityMap.entrySet()) {
            DynamicObject entityObj = entry.getValue();
            // The base entities themselves may match their own inheritance path; any duplicate
            // number is absorbed by the set.
            entitySet.add(entityObj.getString("number"));
        }

        return entitySet;
    }

}

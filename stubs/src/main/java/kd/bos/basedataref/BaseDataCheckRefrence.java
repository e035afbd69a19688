// Stand-in for the platform's reference check: looks in the store for rows of any entity (or entry)
// whose reference field holds one of the keys, leaving out the entities it is told to ignore and the forms
// (a form over an entity's rows keeps no data of its own).
package kd.bos.basedataref;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class BaseDataCheckRefrence {

    private final Set<String> ignoreRefEntityIds = new HashSet<>();

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] pks) {
        Map<Object, BaseDataRefenceKey> found = new LinkedHashMap<>();
        for (String number : EntityMetadataCache.getNumbers()) {
            MainEntityType refType = EntityMetadataCache.getDataEntityType(number);
            if (ignoreRefEntityIds.contains(number) || "form".equals(refType.getMeta().path("kind").asText())) {
                continue;
            }
            find(number, refType, type.getName(), pks, found);
            for (DynamicProperty p : refType.getProperties()) {
                if (p instanceof EntryProp) {
                    find(number, ((EntryProp) p).getDynamicCollectionItemPropertyType(), type.getName(), pks, found);
                }
            }
        }
        Map<Object, BaseDataCheckRefrenceResult> results = new LinkedHashMap<>();
        for (Object pk : pks) {
            results.put(pk, new BaseDataCheckRefrenceResult(found.get(pk)));
        }
        return results;
    }

    private void find(String number, DynamicObjectType refType, String entity, Object[] pks,
            Map<Object, BaseDataRefenceKey> found) {
        if (refType.getAlias() == null) {
            return; // a form's own fields are not stored
        }
        for (DynamicProperty p : refType.getProperties()) {
            // An entry row's parent column holds its owner, which is no reference.
            if (!(p instanceof BasedataProp) || !entity.equals(((BasedataProp) p).getBaseEntityId())
                    || p.getAlias().equalsIgnoreCase(refType.getParentColumn())) {
                continue;
            }
            StringJoiner marks = new StringJoiner(",", "(", ")");
            for (Object pk : pks) {
                marks.add("?");
            }
            for (Map<String, Object> row : DB.rows("SELECT DISTINCT " + p.getAlias() + " AS ref FROM "
                    + refType.getAlias() + " WHERE " + p.getAlias() + " IN " + marks, pks)) {
                for (Object pk : pks) {
                    if (String.valueOf(pk).equals(String.valueOf(row.get("REF")))) {
                        found.putIfAbsent(pk, new BaseDataRefenceKey(number, refType.getAlias(), p.getAlias()));
                    }
                }
            }
        }
    }
}

/*
 * Collects property changes keyed by organization, then view, then property, in insertion order.
 * Missing inner maps are created on write, and reads return null rather than failing.
 */
package kd.bos.org.opplugin.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组织变更数据：组织id -> 视图id（0为与视图无关）-> 属性 -> 变更数据。
 */
public class OrgChangeDataProvider {

    private final Map<Long, Map<Long, Map<String, OrgChangeData>>> data = new LinkedHashMap<>();

    public Map<Long, Map<Long, Map<String, OrgChangeData>>> getData() {
        return data;
    }

    public void putStructureChangeData(long orgId, long viewId, String property, Object oldValue, Object newValue) {
        putStructureChangeData(orgId, viewId, property, new OrgChangeData(oldValue, newValue));
    }

    public void putStructureChangeData(long orgId, long viewId, String property, OrgChangeData changeData) {
        // Creates missing inner maps. A second change for the same organization, view and property
        // replaces the first.
        data.computeIfAbsent(orgId, k -> new LinkedHashMap<>()).computeIfAbsent(viewId, k -> new LinkedHashMap<>())
                .put(property, changeData);
    }

    /** 组织在视图中某属性的变更，没有则为null */
    public OrgChangeData getStructureProperty(long orgId, long viewId, String property) {
        // The empty default makes an unknown organization return null instead of failing.
        Map<String, OrgChangeData> propertyMap = data.getOrDefault(orgId, Map.of()).get(viewId);
        return propertyMap == null ? null : propertyMap.get(property);
    }
}

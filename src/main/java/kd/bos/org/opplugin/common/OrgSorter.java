/*
 * Builds, for each view, parent-child trees of the organizations in this operation and stores them
 * in the context for later steps that need parents before children. A first pass makes one node
 * per organization and view. A second pass hangs each node under its parent's node when the parent
 * is also in the operation, and otherwise makes it a top-level entry. Insertion-ordered maps keep
 * the order of the data entities.
 */
package kd.bos.org.opplugin.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.model.OrgOpContext;

/**
 * 组织排序：按视图把本次操作的组织排成上下级树，放入上下文。
 * 节点为 id、parentId（视图上级，无则0）、structure（结构行）、children（本次操作中的下级）。
 */
public class OrgSorter {

    private final OrgOpContext orgOpContext;
    private final ExtendedDataEntity[] dataEntities;
    private final Set<Long> viewIds;
    private final boolean allViews;

    /**
     * @param viewIds 排序的视图
     * @param allViews 为true时排序组织的所有视图，不看viewIds
     */
    public OrgSorter(OrgOpContext orgOpContext, ExtendedDataEntity[] dataEntities, Set<Long> viewIds, boolean allViews) {
        this.orgOpContext = orgOpContext;
        this.dataEntities = dataEntities;
        this.viewIds = viewIds;
        this.allViews = allViews;
    }

    public void sort() {
        Map<Long, Map<Long, Map<String, Object>>> viewNodeMap = new LinkedHashMap<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            for (DynamicObject structureObj : orgObj.getDynamicObjectCollection("structure")) {
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                // With allViews false, only views in viewIds are kept. Rows with no view are
                // always skipped.
                if (viewObj == null || !allViews && !viewIds.contains(viewObj.getLong("id"))) {
                    continue;
                }
                DynamicObject parentObj = structureObj.getDynamicObject("viewparent");
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("id", orgObj.getLong("id"));
                node.put("parentId", parentObj == null ? 0L : parentObj.getLong("id"));
                node.put("structure", structureObj);
                node.put("children", new LinkedHashMap<Object, Map<String, Object>>());
                // A second row for the same organization and view replaces the first node.
                viewNodeMap.computeIfAbsent(viewObj.getLong("id"), v -> new LinkedHashMap<>()).put(orgObj.getLong("id"), node);
            }
        }
        for (Map.Entry<Long, Map<Long, Map<String, Object>>> viewEntry : viewNodeMap.entrySet()) {
            Map<Object, Map<String, Object>> sortedOrgMap = new LinkedHashMap<>();
            Map<Long, Map<String, Object>> nodeMap = viewEntry.getValue();
            for (Map<String, Object> node : nodeMap.values()) {
                // Keys are boxed Long ids, so lookup by parentId works. A parent outside this
                // operation, or parent id 0, finds no node, which makes this node a root.
                Map<String, Object> parentNode = nodeMap.get(node.get("parentId"));
                if (parentNode == null) {
                    sortedOrgMap.put(node.get("id"), node);
                } else {
                    // Only direct links are set here. Because every node is linked into its
                    // parent's node, the whole tree forms whatever order parents and children
                    // appear in.
                    children(parentNode).put(node.get("id"), node);
                }
            }
            // Replaces any earlier tree for the same view.
            orgOpContext.getViewSortedOrgMap().put(viewEntry.getKey(), sortedOrgMap);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Map<String, Object>> children(Map<String, Object> node) {
        return (Map<Object, Map<String, Object>>) node.get("children");
    }
}

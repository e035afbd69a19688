/*
 * Saves organizations in stages that share state through orgOpContext and the change maps of this
 * plugin. A validator gives each new org an id, registers every entity in the context and sorts
 * them into per-view parent-child trees. Before the transaction, prepareTransactionData walks each
 * tree from the top down to fill the structure rows, then compares them with the stored orgs.
 * Changed structure properties, dropped view rows, parents that may have become leaves, and
 * changed fyzjorgid and time zones are collected here. After the transaction the collected maps
 * are handed on, so prepareTransactionData must run before afterExecuteOperationTransaction.
 */
package kd.bos.org;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.opplugin.AbstractOrgOpPlugin;
import kd.bos.org.opplugin.OrgOperationUtils;
import kd.bos.org.opplugin.common.OrgSorter;
import kd.bos.org.opplugin.model.OrgChangeDataProvider;
import kd.bos.org.opplugin.save.OrgSaveOpServiceAfterTrans;
import kd.bos.org.opplugin.save.OrgSaveOpSyncYunzhijiaValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 组织保存操作：保存前按上级生成各视图的结构行（上级、长编码、长名称、级次、叶子），并记下与库中数据相比的变更；
 * 事务提交后由 OrgSaveOpServiceAfterTrans 更新下级、上级的叶子标志、云之家上级组织ID与时区。
 */
public class OrgSaveOperationPlugin extends AbstractOrgOpPlugin {

    /**
     * The five structure fields that recordChange compares one by one and that onPreparePropertys
     * loads under the structure entry.
     */
    private static final String[] STRUCTURE_PROPERTIES = {"viewparent", "longnumber", "fullname", "level", "isleaf"};

    /** 组织 -> 视图 -> 属性 -> 变更 */
    private final OrgChangeDataProvider propertyChanged = new OrgChangeDataProvider();
    /** 删除了结构行的组织 -> 视图 -> 原上级与原长编码 */
    private final OrgChangeDataProvider viewChanged = new OrgChangeDataProvider();
    /** 视图 -> 可能变为叶子的原上级 */
    private final Map<Long, Set<Long>> leafChanged = new HashMap<>();
    /** 组织 -> 新云之家组织ID */
    private final Map<Long, String> yzjChanged = new HashMap<>();
    /** 组织 -> 新时区 */
    private final Map<Long, Long> timezoneChanged = new HashMap<>();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the header fields and each structure field read during the save, so they are
        // present on the entities the events receive.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(List.of("number", "name", "fyzjorgid", "timezone"));
        for (String property : STRUCTURE_PROPERTIES) {
            fieldKeys.add("structure." + property);
        }
        // Each structure row is matched to its stored row by view, so the view field must be
        // loaded too.
        fieldKeys.add("structure.view");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject orgObj = dataEntity.getDataEntity();
                    // 新组织先取得ID，排序与变更数据才能指明它
                    if (orgObj.getLong("id") == 0L) {
                        orgObj.set("id", ORM.create().genLongId("bos_org"));
                    }
                    // The map is keyed by the final id, and generate later resolves each tree
                    // node's entity through this map.
                    orgOpContext.getDataEntityMap().put(orgObj.getLong("id"), dataEntity);
                }
                // Sorting runs only after every entity has an id and is registered, because the
                // resulting per-view trees refer to orgs by id.
                new OrgSorter(orgOpContext, dataEntities, null, true).sort();
            }
        });
        e.addValidator(new OrgSaveOpSyncYunzhijiaValidator(orgOpContext));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Structure rows are filled and changes recorded before the transaction writes, so the
        // comparison is against what is still stored.
        prepareTransactionData(e.getDataEntities());
    }

    /**
     * 按排好的上下级树从上往下生成结构行，再与库中数据比较记下变更。
     */
    public void prepareTransactionData(DynamicObject[] orgObjArr) {
        // storedRowMap is org id -> view id -> stored structure row, and storedOrgMap is org id ->
        // stored org; a new org has an entry in neither.
        Map<Long, Map<Long, DynamicObject>> storedRowMap = new HashMap<>();
        Map<Long, DynamicObject> storedOrgMap = new HashMap<>();
        Set<Long> ids = new HashSet<>();
        for (DynamicObject orgObj : orgObjArr) {
            ids.add(orgObj.getLong("id"));
        }
        // One query loads the stored orgs of the whole batch.
        for (DynamicObject storedObj : OrgOperationUtils.getOrgObject(new QFilter[] {new QFilter("id", "in", ids)})) {
            storedOrgMap.put(storedObj.getLong("id"), storedObj);
            Map<Long, DynamicObject> rowMap = storedRowMap.computeIfAbsent(storedObj.getLong("id"), k -> new HashMap<>());
            for (DynamicObject row : storedObj.getDynamicObjectCollection("structure")) {
                rowMap.put(row.getLong("view"), row);
            }
        }
        OrgSeparation separation = orgOpContext.getConfigProvider().getOrgSeparation();
        // Each view gets its own empty parentStructureMap, so parents are only looked up within
        // the same view.
        for (Map.Entry<Long, Map<Object, Map<String, Object>>> viewEntry : orgOpContext.getViewSortedOrgMap().entrySet()) {
            generate(viewEntry.getKey(), viewEntry.getValue(), new HashMap<>(), storedRowMap, separation);
        }
        for (DynamicObject orgObj : orgObjArr) {
            long id = orgObj.getLong("id");
            DynamicObject storedObj = storedOrgMap.get(id);
            // Works on a copy, so removing matched views leaves storedRowMap intact; what is left
            // after the loop are the stored views the saved org no longer has.
            Map<Long, DynamicObject> rowMap = new HashMap<>(storedRowMap.getOrDefault(id, Map.of()));
            for (DynamicObject structureObj : orgObj.getDynamicObjectCollection("structure")) {
                // A row whose view has no stored row is new and is not compared.
                DynamicObject storedRow = rowMap.remove(structureObj.getLong("view"));
                if (storedRow != null) {
                    recordChange(id, structureObj.getLong("view"), storedRow, structureObj);
                }
            }
            // 删除的视图：其下级移到原上级下，原上级可能成为叶子
            rowMap.forEach((viewId, storedRow) -> {
                // The old parent and long number are recorded as both the old and the new value,
                // because the row no longer exists to give a new one; e.g. org 100 dropping view 2
                // under parent 5 records 5/5 for viewparent and adds 5 to leafChanged under view
                // 2.
                long parentId = storedRow.getLong("viewparent");
                viewChanged.putStructureChangeData(id, viewId, "viewparent", parentId, parentId);
                String longNumber = storedRow.getString("longnumber");
                viewChanged.putStructureChangeData(id, viewId, "longnumber", longNumber, longNumber);
                addLeafCandidate(viewId, parentId);
            });
            // A new org has no stored value, so it is never recorded here, even when fyzjorgid is
            // set.
            if (storedObj != null && !Objects.equals(storedObj.getString("fyzjorgid"), orgObj.getString("fyzjorgid"))) {
                yzjChanged.put(id, orgObj.getString("fyzjorgid"));
            }
            long timezoneId = orgObj.getLong("timezone");
            // A new org is compared against 0, so it is recorded only when it has a time zone; an
            // existing org is recorded only when the id differs.
            if (timezoneId != (storedObj == null ? 0L : storedObj.getLong("timezone"))) {
                timezoneChanged.put(id, timezoneId);
            }
        }
    }

    /** 上级先于下级生成；有下级的不是叶子，新加的结构行没有下级便是叶子 */
    @SuppressWarnings("unchecked")
    private void generate(long viewId, Map<Object, Map<String, Object>> nodeMap, Map<Long, DynamicObject> parentStructureMap,
            Map<Long, Map<Long, DynamicObject>> storedRowMap, OrgSeparation separation) {
        // Walks the tree depth-first: a node is generated before its children, and every call for
        // one view shares the same parentStructureMap.
        for (Map<String, Object> node : nodeMap.values()) {
            DynamicObject orgObj = orgOpContext.getDataEntityMap().get(node.get("id")).getDataEntity();
            DynamicObject structureObj = (DynamicObject) node.get("structure");
            Map<Object, Map<String, Object>> children = (Map<Object, Map<String, Object>>) node.get("children");
            OrgOperationUtils.generateStructureEntry(orgObj, structureObj, parentStructureMap, separation);
            // Children come only from the orgs being saved. A node with any is marked non-leaf; a
            // node without any is marked leaf only when its row in this view is new, and an
            // existing row keeps the flag it has.
            if (!children.isEmpty()) {
                OrgOperationUtils.setStructureLeaf(structureObj, false);
            } else if (!storedRowMap.getOrDefault(orgObj.getLong("id"), Map.of()).containsKey(viewId)) {
                OrgOperationUtils.setStructureLeaf(structureObj, true);
            }
            generate(viewId, children, parentStructureMap, storedRowMap, separation);
        }
    }

    private void recordChange(long id, long viewId, DynamicObject storedRow, DynamicObject structureObj) {
        for (String property : STRUCTURE_PROPERTIES) {
            // viewparent is read with getLong on both sides so the parents are compared as ids;
            // the other properties are compared by their raw values with Objects.equals.
            Object oldValue = "viewparent".equals(property) ? (Object) storedRow.getLong(property) : storedRow.get(property);
            Object newValue = "viewparent".equals(property) ? (Object) structureObj.getLong(property) : structureObj.get(property);
            if (!Objects.equals(oldValue, newValue)) {
                propertyChanged.putStructureChangeData(id, viewId, property, oldValue, newValue);
                if ("viewparent".equals(property)) {
                    // The old parent may have lost its last child; e.g. moving from parent 5 to
                    // parent 7 in view 1 records 5 -> 7 and adds 5 under view 1.
                    addLeafCandidate(viewId, (Long) oldValue);
                }
            }
        }
    }

    private void addLeafCandidate(long viewId, long parentId) {
        // Parent id 0 means the row had no parent, so nothing can become a leaf; the set keeps
        // each parent once per view.
        if (parentId != 0L) {
            leafChanged.computeIfAbsent(viewId, k -> new HashSet<>()).add(parentId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // The maps are passed under these keys together with the saved entities; propertyChanged
        // and viewChanged are passed as the data of their providers.
        Map<String, Object> changedDataMap = new HashMap<>();
        changedDataMap.put("propertyChanged", propertyChanged.getData());
        changedDataMap.put("viewChanged", viewChanged.getData());
        changedDataMap.put("leafChanged", leafChanged);
        changedDataMap.put("yzjChanged", yzjChanged);
        changedDataMap.put("timezoneChanged", timezoneChanged);
        new OrgSaveOpServiceAfterTrans(orgOpContext, e.getDataEntities(), changedDataMap).execute();
    }
}

/*
 * Runs after the organization save transaction commits and finishes the follow-up updates on org
 * structure rows, reading each step's input from changedDataMap. execute first moves orgs of
 * deleted views under their nearest surviving ancestor, then rewrites the descendants of orgs
 * whose path-forming properties changed, then recomputes the leaf flags of affected parents, then
 * copies new yzj org ids into child rows, and finally saves org time zones. The two subtree steps
 * share one routine that merges overlapping old paths, queries descendants by longnumber prefix in
 * chunks, and regenerates their structure rows in path order. Structure changes go into
 * changeDataProvider as old/new pairs, and an isleaf change already recorded there is never
 * overwritten.
 */
package kd.bos.org.opplugin.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.BaseBatchHandler;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.org.opplugin.OrgOperationUtils;
import kd.bos.org.opplugin.model.OrgChangeData;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * <pre>
 * 描述：组织保存操作事务提交后的更新服务
 * </pre>
 */
public class OrgSaveOpServiceAfterTrans extends AbstractOrgSaveOpService {
	/**
	 * Largest list handed to one SaveServiceHelper.save call in save(); longer lists are split
	 * through BaseBatchHandler.
	 */
	private static final int BATCH_LIMIT = 10000;
	/**
	 * Number of distinct descendant orgs gathered from the prefix query before they are loaded and
	 * saved as one chunk; also the initial capacity of that map.
	 */
	private static final int QUERY_LIMIT = 100000;

	/**
	 * 构造函数
	 * @param orgOpContext  组织操作上下文
	 * @param dataEntities　组织对象
	 * @param changedDataMap   改变的数据
	 */
	public OrgSaveOpServiceAfterTrans(OrgOpContext orgOpContext, DynamicObject[] dataEntities,
			Map<String, Object> changedDataMap) {
		super(orgOpContext, dataEntities, changedDataMap);
	}

	/**
	 * The order matters: both subtree passes record viewparent and longnumber changes before the
	 * leaf pass reads the database, so leaf flags are computed against parents that have already
	 * been moved.
	 */
	@Override
	public void execute() {
		// 删除的视图下的组织移动到原祖父节点下
		updateAfterViewDeleted();

		// 更新变更的组织下级
		updateSubStructure();

		// 更新变更的组织的上一级的叶子节点标记
		updateStructureLeaf();

		// 更新云之家组织ID
		updateYzjOrgId();

		//更新组织时区
		updateTimeZone();
	}

	/**
	 * 更新变更的组织的下级，调整编码
	 */
	private void updateSubStructure() {
		// Keyed org id, then view id, then property name; a view id of 0 holds changes that apply
		// to every view (see getChangedPropertyMap).
		Map<Long, Map<Long, Map<String, OrgChangeData>>> orgViewPropertyChangedMap = (Map<Long, Map<Long, Map<String, OrgChangeData>>>) changedDataMap
				.get("propertyChanged");
		// 没有属性变更
		if (CollectionUtils.isEmpty(orgViewPropertyChangedMap)) {
			return;
		}

		// 本次保存修改的组织视图数据
		Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap = new HashMap<>(64);
		// Targets come from the in-memory saved entities, view id then org id, so descendants are
		// rebuilt against the new parent rows, not the database copy.
		for (DynamicObject orgObj : this.dataEntities) {
			DynamicObjectCollection structureCol = orgObj
					.getDynamicObjectCollection("structure");
			for (DynamicObject structureObj : structureCol) {
				DynamicObject viewObj = structureObj.getDynamicObject("view");
				if (viewObj == null) {
					continue;
				}
				Map<Long, DynamicObject> orgStructureMap = viewOrgStructureMap.computeIfAbsent(viewObj.getLong("id"),
						k -> new HashMap<>(64));
				// If an org had two rows for one view, the later row replaces the earlier one
				// here.
				orgStructureMap.put(orgObj.getLong("id"), structureObj);
			}
		}

		// 变更的属性, 顶层变更组织，更新下级
		updateSubStructure(orgViewPropertyChangedMap, viewOrgStructureMap);

		this.logger.info("【组织保存操作】更新组织的下级：" + this.changeDataProvider.getData().keySet());
	}

	/**
	 * 视图删除后，删除的视图下的组织调整为原视图中的祖父节点下
	 */
	private void updateAfterViewDeleted() {
		// 本次保存删除的视图-组织数据 <组织ID，视图ID，变更的属性数据>
		Map<Long, Map<Long, Map<String, OrgChangeData>>> orgViewDeletedMap = (Map<Long, Map<Long, Map<String, OrgChangeData>>>) changedDataMap
				.get("viewChanged");
		this.logger.info("【组织保存操作】执行下级组织往原祖父节点移动：" + orgViewDeletedMap.keySet());
		// No org lost a view in this save, so nothing needs moving.
		if (CollectionUtils.isEmpty(orgViewDeletedMap)) {
			return;
		}
		// Used only as an initial capacity for the working maps.
		int count = orgViewDeletedMap.size();

		// <视图ID，父级组织ID，组织ID列表>
		Map<Long, Map<Long, List<Long>>> viewParentOrgMap = new HashMap<>(count);
		// <视图ID，组织ID，父级组织ID>
		Map<Long, Map<Long, Long>> viewOrgParentMap = new HashMap<>(count);
		// 记录所有的父级组织ID，在数据库中查询这些组织在删除视图上的父级组织信息
		Set<Long> parentIds = new HashSet<>(count);
		// filterDeletedView also removes orgs that are not part of this save from
		// orgViewDeletedMap, so the map is checked a second time.
		filterDeletedView(orgViewDeletedMap, viewParentOrgMap, viewOrgParentMap, parentIds);
		if (CollectionUtils.isEmpty(orgViewDeletedMap)) {
			return;
		}

		// 查询在删除的视图上组织的数据库组织结构
		Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap = new HashMap<>(count);
		// Only rows of views that appear in viewOrgParentMap are collected, keyed by the parent
		// org id.
		getParentStructureOfDeleted(viewOrgParentMap, parentIds, viewOrgStructureMap);
		if (viewOrgStructureMap.isEmpty()) {
			return;
		}

		// Resolves each former parent to the nearest ancestor that still has a row in the view;
		// every org that hung under that parent is mapped to the ancestor's row.
		Map<Long, Map<Long, DynamicObject>> viewOrgParentStructureMap = new HashMap<>(viewOrgStructureMap.size());
		for (Entry<Long, Map<Long, List<Long>>> viewEntry : viewParentOrgMap.entrySet()) {
			Long viewId = viewEntry.getKey();
			Map<Long, DynamicObject> dbOrgStructureMap = viewOrgStructureMap.get(viewId);
			Map<Long, Long> dbOrgParentMap = viewOrgParentMap.get(viewId);
			// Views where no parent row was loaded or no parent was recorded are left unchanged.
			if (dbOrgStructureMap == null || dbOrgParentMap == null) {
				continue;
			}
			for (Entry<Long, List<Long>> parentEntry : viewEntry.getValue().entrySet()) {
				DynamicObject parentStructureObj = getParentStructureObj(parentEntry.getKey(), dbOrgStructureMap,
						dbOrgParentMap);
				// The climb ended at a root or at an unrecorded parent, so these orgs keep their
				// current rows.
				if (parentStructureObj == null) {
					continue;
				}
				Map<Long, DynamicObject> orgStructureMap = viewOrgParentStructureMap.computeIfAbsent(viewId,
						k -> new HashMap<>(64));
				for (Long orgId : parentEntry.getValue()) {
					orgStructureMap.put(orgId, parentStructureObj);
				}
			}
		}

		// 变更的属性, 顶层变更组织，更新下级
		updateSubStructure(orgViewDeletedMap, viewOrgParentStructureMap);
	}

	/**
	 * 获取原先父级组织在数据库中或者祖先节点的组织结构信息
	 * 
	 * @param viewOrgParentMap
	 *            本次操作删除的视图下的组织及其父级组织id
	 * @param parentIds
	 *            父级组织ID
	 * @param viewOrgStructureMap
	 *            父级组织的组织结构信息
	 */
	private void getParentStructureOfDeleted(Map<Long, Map<Long, Long>> viewOrgParentMap, Set<Long> parentIds,
			Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap) {
		// parentIds never contains 0, so root entries cause no lookup.
		QFilter idFilter = new QFilter("id", "in", parentIds);
		QFilter[] filters = new QFilter[] { idFilter };

		DynamicObject[] orgObjArr = OrgOperationUtils.getOrderOrgObject(filters);

		if (orgObjArr == null || orgObjArr.length == 0) {
			return;
		}

		// 构建视图-组织结构Map<ViewId, Map<OrgId, StructureObject>>
		for (DynamicObject orgObj : orgObjArr) {
			long id = orgObj.getLong("id");
			DynamicObjectCollection structureCol = orgObj
					.getDynamicObjectCollection("structure");
			for (DynamicObject structureObj : structureCol) {
				DynamicObject viewObj = structureObj.getDynamicObject("view");
				if (viewObj == null) {
					continue;
				}

				long viewId = viewObj.getLong("id");
				// Rows of views that lost no org are ignored.
				if (viewOrgParentMap.containsKey(viewId)) {
					viewOrgStructureMap.computeIfAbsent(viewId, v -> new HashMap<>(parentIds.size())).put(id,
							structureObj);
				}
			}
		}
	}

	/**
	 * Climbs by recursion until a row is found. Example: C's recorded parent is B, B has no row in
	 * the view, and B's recorded parent is A, so A's row is returned; a missing parent or a parent
	 * of 0 returns null.
	 */
	private DynamicObject getParentStructureObj(Long parentId, Map<Long, DynamicObject> orgStructureMap,
			Map<Long, Long> orgParentMap) {
		DynamicObject parentStructureObj = orgStructureMap.get(parentId);
		if (parentStructureObj == null) {
			Long grandParentId = orgParentMap.get(parentId);
			if (grandParentId == null || grandParentId == 0L) {
				return null;
			}
			return getParentStructureObj(grandParentId, orgStructureMap, orgParentMap);
		}
		return parentStructureObj;
	}

	/**
	 * 验证删除的视图，更新组织中存在的视图
	 * 
	 * @param orgViewDeletedMap
	 *            本次修改的组织数据
	 * @param viewParentOrgMap
	 *            本次操作删除的视图下的父级组织id
	 * @param viewOrgParentMap
	 *            每个组织原有的父级组织（视图）
	 * @param parentIds
	 *            本次操作删除的视图下的父级组织id
	 */
	private void filterDeletedView(Map<Long, Map<Long, Map<String, OrgChangeData>>> orgViewDeletedMap,
			Map<Long, Map<Long, List<Long>>> viewParentOrgMap, Map<Long, Map<Long, Long>> viewOrgParentMap,
			Set<Long> parentIds) {

		// An explicit iterator lets entries be removed from the caller's map while looping.
		Iterator<Entry<Long, Map<Long, Map<String, OrgChangeData>>>> iterator = orgViewDeletedMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Long, Map<Long, Map<String, OrgChangeData>>> orgEntry = iterator.next();
			Long id = orgEntry.getKey();
			// 组织是否有在保存或者修改的数据中
			if (!this.orgOpContext.getDataEntityMap().containsKey(id)) {
				// Orgs outside this operation's data entities are dropped, and the caller sees the
				// pruned map.
				iterator.remove();
				continue;
			}
			// 获取变更的视图
			for (Entry<Long, Map<String, OrgChangeData>> viewEntry : orgEntry.getValue().entrySet()) {
				Long viewId = viewEntry.getKey();
				// The view bucket is created even when the view has no viewparent change, so views
				// can appear with empty parent maps.
				Map<Long, List<Long>> parentOrgMap = viewParentOrgMap.computeIfAbsent(viewId,
						k -> new HashMap<>(orgEntry.getValue().size()));
				Map<String, OrgChangeData> propertyMap = viewEntry.getValue();
				OrgChangeData parentChange = propertyMap.get("viewparent");
				if (parentChange == null) {
					continue;
				}
				
				// The new value of the viewparent change is taken as the parent to climb from.
				Long parentId = (Long) parentChange.getNewValue();
				parentOrgMap.computeIfAbsent(parentId, k -> new ArrayList<>()).add(id);

				// A parent of 0 is still stored here, and that value is what stops
				// getParentStructureObj's climb.
				viewOrgParentMap.computeIfAbsent(viewId, v -> new HashMap<>(orgEntry.getValue().size())).put(id, parentId);
				// Root orgs have no parent row to load.
				if (parentId == 0L) {
					continue;
				}
				parentIds.add(parentId);
			}
		}
	}

	/**
	 * 获取组织变更对应的视图下，所有下级组织，更新其下级组织的属性路径：父级、完整编码、完整名称
	 * 
	 * @param orgViewPropertyChangedMap
	 *            本次修改的组织数据
	 * @param viewOrgStructureMap
	 *            本次修改的组织数据
	 */
	private void updateSubStructure(Map<Long, Map<Long, Map<String, OrgChangeData>>> orgViewPropertyChangedMap,
			Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap) {
		if (viewOrgStructureMap.isEmpty()) {
			return;
		}

		this.logger.info("【组织保存操作】执行下级组织更新：" + viewOrgStructureMap.keySet());


		// <全路径过滤,视图集合
		Map<String, Set<Long>> longNumberViewMap = new HashMap<>(64);

		// The separator both joins path segments in the LIKE pattern and decides which old paths
		// are nested in others.
		String longNumberSep = this.orgOpContext.getConfigProvider().getOrgSeparation()
				.getLongNumberSep();

		for (Entry<Long, Map<Long, DynamicObject>> viewEntry : viewOrgStructureMap.entrySet()) {
			Long viewId = viewEntry.getKey();
			// Iterates over a copy, so the shared target map is left as it is while paths are
			// collected.
			Map<Long, DynamicObject> topOrgStructureMap = new HashMap<>(viewEntry.getValue());
			TreeSet<String> longNumberSet = new TreeSet<>();
			// 更新同一视图的组织的过滤全路径
			for (Entry<Long, DynamicObject> structureEntry : topOrgStructureMap.entrySet()) {
				DynamicObject structureObj = structureEntry.getValue();
				Long id = structureEntry.getKey();

				// Uses the view-specific change set, or the org's all-views entry.
				Map<String, OrgChangeData> changedPropertyMap = getChangedPropertyMap(viewId,
						orgViewPropertyChangedMap.get(id));
				if (changedPropertyMap == null) {
					continue;
				}

				// An org that was a leaf before the change had no descendants to move, so its path
				// is not queried.
				OrgChangeData leafChangeData = changedPropertyMap.get("isleaf");
				if (leafChangeData != null && (Boolean) leafChangeData.getOldValue())  
					continue;
				
				// The old path is needed because stored descendant rows still carry the old
				// prefix.
				longNumberSet.add(getOriginalLongNumber(changedPropertyMap, structureObj));
			}

			// 获取同一视图下的过滤全路径，合并同一上级
			String parentLongNumber = null;
			// The sorted set places a path before the longer paths that extend it. A path
			// extending the last kept one is covered by that query; example with separator "!":
			// {"01", "01!02", "03"} keeps "01" and "03". Only the last kept path is compared.
			for (String longNumber : longNumberSet) {
				if (parentLongNumber != null && longNumber.startsWith(parentLongNumber + longNumberSep)) {
					continue;
				}
				parentLongNumber = longNumber;
				// One path can collect several views, so a single query serves all of them.
				longNumberViewMap.computeIfAbsent(longNumber, v -> new HashSet<>(64)).add(viewId);
			}
		}

		// One descendant query runs per merged path and its set of views.
		for (Entry<String, Set<Long>> entry : longNumberViewMap.entrySet()) {
			String longNumber = entry.getKey();
			Set<Long> viewIds = entry.getValue();
			updateSubStructure(viewIds, longNumber, longNumberSep, viewOrgStructureMap);
		}
	}

	private void updateSubStructure(Set<Long> viewIds, String longNumber, String longNumberSep,
			Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap) {
		QFilter viewFilter = new QFilter("view", "in", viewIds);

		// The separator in the pattern matches strict descendants only, never the changed org
		// itself.
		QFilter longNumberFilter = QFilter.like("longnumber", longNumber + longNumberSep + "%");
		QFilter[] filters = new QFilter[] { viewFilter, longNumberFilter };
		DataSet dataSet = QueryServiceHelper.queryDataSet("OrgSaveOpServiceAfterTrans.updateSubStructure.getOrgLikeLongNumber",
				"bos_org_structure", "view,org", filters, "level");
		try {
			Map<Long, Set<Long>> orgViewMap = new HashMap<>(QUERY_LIMIT);
			for (Row row : dataSet) {
				orgViewMap.computeIfAbsent(row.getLong("org"), v -> new HashSet<>(64))
						.add(row.getLong("view"));
				// The size counts orgs, not rows, so an org found in several views counts once.
				if (orgViewMap.size() >= QUERY_LIMIT) {
					saveSubStructure(orgViewMap, viewOrgStructureMap);
					orgViewMap.clear();
				}
			}
			// Flushes the last partial chunk; saveSubStructure returns at once when it is empty.
			saveSubStructure(orgViewMap, viewOrgStructureMap);
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
	}

	/**
	 * Loads full org objects for a chunk and regenerates only their rows in the matched views;
	 * every loaded org is saved, even one whose rows all fell outside those views.
	 */
	private void saveSubStructure(Map<Long, Set<Long>> orgViewMap,
			Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap) {
		if (orgViewMap.isEmpty()) {
			return;
		}
		QFilter idFilter = new QFilter("id", "in", orgViewMap.keySet());
		QFilter[] filters = new QFilter[] { idFilter };

		DynamicObject[] orgObjArr = OrgOperationUtils.getOrgObject(filters);
		if (orgObjArr == null || orgObjArr.length == 0) {
			return;
		}

		List<DynamicObject> updateObjList = new ArrayList<>(orgObjArr.length);

		// 构建组织-视图组织结构Map<ViewId,Map<LongNumber,Map<"org",OrgDynamicObject>Map<"structure",StructureDynamicObject>>>
		Map<Long, TreeMap<String, Map<String, DynamicObject>>> viewLongNumberObjectTreeMap = new HashMap<>(64);
		for (DynamicObject orgObj : orgObjArr) {
			updateObjList.add(orgObj);
			Set<Long> viewIds = orgViewMap.get(orgObj.getPkValue());
			if (viewIds == null) {
				continue;
			}

			DynamicObjectCollection structureCol = orgObj
					.getDynamicObjectCollection("structure");
			for (DynamicObject structureObj : structureCol) {
				DynamicObject viewObj = structureObj.getDynamicObject("view");
				if (viewObj == null) {
					continue;
				}

				long viewId = viewObj.getLong("id");
				if (!viewIds.contains(viewId)) {
					continue;
				}
				Map<String, DynamicObject> objectMap = new HashMap<>(2);
				objectMap.put("org", orgObj);
				objectMap.put("structure", structureObj);
				// Rows are keyed by longnumber within a view, so two rows with the same path keep
				// only the later one.
				viewLongNumberObjectTreeMap.computeIfAbsent(viewId, v -> new TreeMap<>())
						.put(structureObj.getString("longnumber"), objectMap);
			}
		}

		for (Entry<Long, TreeMap<String, Map<String, DynamicObject>>> viewEntry : viewLongNumberObjectTreeMap
				.entrySet()) {
			Long viewId = viewEntry.getKey();
			Map<Long, DynamicObject> orgStructureMap = viewOrgStructureMap.get(viewId);
			// Views without target parent rows are not regenerated.
			if (orgStructureMap == null) {
				continue;
			}

			TreeMap<String, Map<String, DynamicObject>> longNumberObjectTreeMap = viewEntry.getValue();

			// 按全路径排序，更新父级、长编码、全名称
			for (Entry<String, Map<String, DynamicObject>> entry : longNumberObjectTreeMap.entrySet()) {
				Map<String, DynamicObject> objMap = entry.getValue();
				DynamicObject orgObj = objMap.get("org");
				long id = orgObj.getLong("id");
				DynamicObject structureObj = objMap.get("structure");
				DynamicObject parentObj = structureObj.getDynamicObject("viewparent");

				// 0 stands for "no parent" in the recorded change.
				long oldParentId = 0L;
				if (parentObj != null) {
					oldParentId = parentObj.getLong("id");
				}
				String oldLongNumber = structureObj.getString("longnumber");
				// The row's viewparent and longnumber are read before and after this call, so the
				// change record captures whatever it rewrites.
				OrgOperationUtils.generateStructureEntry(orgObj, structureObj, orgStructureMap, null);

				parentObj = structureObj.getDynamicObject("viewparent");
				long newParentId = 0L;
				if (parentObj != null) {
					newParentId = parentObj.getLong("id");
				}
				String newLongNumber = structureObj.getString("longnumber");

				// Both pairs are recorded for every processed row, whether or not the values
				// differ.
				this.changeDataProvider.putStructureChangeData(id, viewId.longValue(), "viewparent",
						Long.valueOf(oldParentId), Long.valueOf(newParentId));
				this.changeDataProvider.putStructureChangeData(id, viewId.longValue(), "longnumber",
						oldLongNumber, newLongNumber);
			}
		}
		// One save per chunk, going through the batching in save().
		save(updateObjList);
	}

	/**
	 * Returns null when the org has no change set; otherwise the view's entry, falling back to the
	 * all-views entry under key 0.
	 */
	private Map<String, OrgChangeData> getChangedPropertyMap(long viewId,
			Map<Long, Map<String, OrgChangeData>> changedViewPropertyMap) {
		if (changedViewPropertyMap == null) {
			return null;
		}

		Map<String, OrgChangeData> propertyMap = changedViewPropertyMap.get(viewId);
		if (propertyMap == null) {
			propertyMap = changedViewPropertyMap.get(0L);
		}
		return propertyMap;
	}

	/**
	 * Rebuilds the path as it was before this save. A longnumber change gives its old value
	 * directly; otherwise a number change replaces the last "!" segment with the old number, e.g.
	 * "01!05" with old number "04" gives "01!04", and a path without "!" becomes the old number
	 * alone. With neither change the current path is returned.
	 */
	private String getOriginalLongNumber(Map<String, OrgChangeData> changedPropertyMap, DynamicObject structureObj) {
		String longNumber = structureObj.getString("longnumber");

		OrgChangeData longNumberChange = changedPropertyMap.get("longnumber");
		if (longNumberChange == null) {
			OrgChangeData numberChange = changedPropertyMap.get("number");
			if (numberChange == null) {
				return longNumber;
			}

			if (longNumber == null || longNumber.indexOf("!") < 0) {
				longNumber = String.valueOf(numberChange.getOldValue());
			} else {
				longNumber = StringUtils.substringBeforeLast(longNumber, "!") + "!" + numberChange.getOldValue();
			}
		} else {
			longNumber = (String) longNumberChange.getOldValue();
		}

		return longNumber;
	}

	/**
	 * <pre>
	 * 描述 : 批量更新同一视图下变更组织的上级组织的叶子节点标志
	 * </pre>
	 */
	private void updateStructureLeaf() {
		// 本次保存调整的组织数据 <视图ID，最顶层的上级ID>
		Map<Long, Set<Long>> viewOrgMap = (Map<Long, Set<Long>>) changedDataMap
				.get("leafChanged");
		// Collected as flat sets for two batched queries, one for parent rows and one for their
		// children.
		Set<Long> changedViewIds = new HashSet<>(64);
		Set<Long> changedParentIds = new HashSet<>(64);

		// Fills viewOrgMap in place and returns that same map.
		Map<Long, Set<Long>> updatedLeafViewOrgMap = getTopParentNode(viewOrgMap);
		Iterator<Entry<Long, Set<Long>>> iterator = updatedLeafViewOrgMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Long, Set<Long>> leafEntry = iterator.next();
			Set<Long> orgIds = leafEntry.getValue();
			// Empty view entries are removed so their views are not queried.
			if (orgIds.isEmpty()) {
				iterator.remove();
				continue;
			}
			changedViewIds.add(leafEntry.getKey());
			changedParentIds.addAll(orgIds);
		}

		updateStructureLeaf(updatedLeafViewOrgMap, changedViewIds, changedParentIds);
	}

	/**
	 * <pre>
	 * 描述 : 需要处理的父级
	 * </pre>
	 */
	private Map<Long, Set<Long>> getTopParentNode(Map<Long, Set<Long>> viewOrgMap) {
		// For each view, every top-level node's parent becomes a candidate, then the node's
		// subtree is walked for non-leaf nodes that may have lost their children.
		Map<Long, Map<Object, Map<String, Object>>> viewSortedOrgMap = this.orgOpContext.getViewSortedOrgMap();
		for (Entry<Long, Map<Object, Map<String, Object>>> viewEntry : viewSortedOrgMap.entrySet()) {
			Long viewId = viewEntry.getKey();
			// Creates the view's set inside the incoming leafChanged map, so candidates add to the
			// ids already recorded there.
			Set<Long> updatedLeafOrgIds = viewOrgMap.computeIfAbsent(viewId, v -> new HashSet<>(64));
			// 每组织排序后的变更树
			Map<Object, Map<String, Object>> sortedOrgMap = viewEntry.getValue();
			for (Entry<Object, Map<String, Object>> orgEntry : sortedOrgMap.entrySet()) {
				Map<String, Object> orgMap = orgEntry.getValue();
				long parentId = (Long) orgMap.get("parentId");
				if (parentId != 0L) {
					updatedLeafOrgIds.add(parentId);
				}
				getUpdatedLeafOrg(orgMap, updatedLeafOrgIds);
			}
		}
		return viewOrgMap;
	}

	/**
	 * Nodes flagged as leaves stop the walk. A non-leaf node with no children in the tree is a
	 * candidate; otherwise it is dropped if any child belongs to this save and added if none does.
	 * Example: P with only children outside the saved entities is added for a database check.
	 */
	private void getUpdatedLeafOrg(Map<String, Object> orgMap, Set<Long> updatedLeafOrgIds) {
		DynamicObject structureObj = (DynamicObject) orgMap.get("structure");
		if (structureObj.getBoolean("isleaf")) {
			return;
		}

		Map<Object, Map<String, Object>> childrenMap = (Map<Object, Map<String, Object>>) orgMap.get("children");
		if (CollectionUtils.isEmpty(childrenMap)) {
			updatedLeafOrgIds.add((Long) orgMap.get("id"));
			return;
		}
		boolean hasChild = false;
		for (Entry<Object, Map<String, Object>> subOrgEntry : childrenMap.entrySet()) {
			Map<String, Object> subOrgMap = subOrgEntry.getValue();
			getUpdatedLeafOrg(subOrgMap, updatedLeafOrgIds);
			// The flag is set at the first matching child, but the recursion still visits every
			// child.
			if (!hasChild && this.orgOpContext.getDataEntityMap().containsKey(subOrgMap.get("id"))) {
				hasChild = true;
			}
		}
		if (hasChild) {
			updatedLeafOrgIds.remove(orgMap.get("id"));
		} else {
			updatedLeafOrgIds.add((Long) orgMap.get("id"));
		}
	}

	private void updateStructureLeaf(Map<Long, Set<Long>> updatedLeafViewOrgMap, Set<Long> changedViewIds,
			Set<Long> changedParentIds) {
		this.logger.info("【组织保存操作】更新上级组织叶子节点标志：" + updatedLeafViewOrgMap);
		if (updatedLeafViewOrgMap.isEmpty()) {
			return;
		}

		// Views and parents are filtered separately, so a candidate parent's rows in any other
		// changed view are loaded and checked too.
		Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap = getUpdatedLeafOrgDynamicObject(changedViewIds,
				changedParentIds);
		if (viewOrgStructureMap.isEmpty()) {
			return;
		}

		// Read after commit, so it reflects which parents currently have child rows per view.
		Map<Long, Set<Long>> viewOrgMap = getUpdatedLeafSubOrgDynamicObject(changedViewIds, changedParentIds);
		List<DynamicObject> updateObjList = new ArrayList<>(viewOrgStructureMap.size());
		boolean isLeaf;
		for (Entry<Long, Map<Long, DynamicObject>> viewEntry : viewOrgStructureMap.entrySet()) {
			Long viewId = viewEntry.getKey();
			Set<Long> notLeafOrgIds = viewOrgMap.get(viewId);
			Map<Long, DynamicObject> orgStructureMap = viewEntry.getValue();
			for (Entry<Long, DynamicObject> orgEntry : orgStructureMap.entrySet()) {
				Long orgId = orgEntry.getKey();
				DynamicObject structureObj = orgEntry.getValue();
				boolean dbIsLeaf = structureObj.getBoolean("isleaf");
				// An org is a leaf unless some row in that view names it as parent. Example:
				// candidates {10, 11} in view 5 and one row with parent 10 give 10 non-leaf and 11
				// leaf.
				isLeaf = notLeafOrgIds == null || !notLeafOrgIds.contains(orgId);
				// Rows whose stored flag already matches are neither saved nor recorded.
				if (dbIsLeaf == isLeaf) {
					continue;
				}
				OrgOperationUtils.setStructureLeaf(structureObj, isLeaf);
				updateObjList.add(structureObj);
				// 旧数据，新数据
				putStructureLeafChangeData(orgId, viewId, dbIsLeaf, isLeaf);
			}
		}
		save(updateObjList);
	}

	/**
	 * An isleaf change already recorded for this org and view is kept, so its earlier old value is
	 * not replaced.
	 */
	private void putStructureLeafChangeData(long id, long viewId, Boolean dbIsLeaf, Boolean currentIsLeaf) {
		OrgChangeData leafChangeData = this.changeDataProvider.getStructureProperty(id, viewId,
				"isleaf");
		if (leafChangeData != null) {
			return;
		}
		leafChangeData = new OrgChangeData(dbIsLeaf, currentIsLeaf);
		this.changeDataProvider.putStructureChangeData(id, viewId, "isleaf",
				leafChangeData);
	}

	private Map<Long, Map<Long, DynamicObject>> getUpdatedLeafOrgDynamicObject(Set<Long> changedViewIds,
			Set<Long> changedParentIds) {

		QFilter viewFilter = new QFilter("view", "in",
				changedViewIds);

		QFilter orgFilter = new QFilter("org", "in", changedParentIds);

		QFilter[] filters = new QFilter[] { viewFilter, orgFilter };

		// Only the fields needed for the flag update are loaded.
		String selectFields = "id,view,org,isleaf,isbizunit,isstatsum";

		Map<Object, DynamicObject> structureObjMap = BusinessDataServiceHelper
				.loadFromCache("bos_org_structure", selectFields, filters);
		// 构建视图-组织结构
		Map<Long, Map<Long, DynamicObject>> viewOrgStructureMap = new HashMap<>(structureObjMap.size());
		for (Entry<Object, DynamicObject> entry : structureObjMap.entrySet()) {
			DynamicObject structureObj = entry.getValue();
			DynamicObject viewObj = structureObj.getDynamicObject("view");
			DynamicObject orgObj = structureObj.getDynamicObject("org");
			// Rows missing a view or an org cannot be placed in the map and are skipped.
			if (viewObj == null || orgObj == null) {
				continue;
			}
			Map<Long, DynamicObject> orgStructureMap = viewOrgStructureMap.computeIfAbsent(viewObj.getLong("id"),
					v -> new HashMap<>(structureObjMap.size()));
			orgStructureMap.put(orgObj.getLong("id"), structureObj);
		}
		return viewOrgStructureMap;
	}

	/**
	 * Returns, per view, the ids that appear as parent on at least one structure row.
	 */
	private Map<Long, Set<Long>> getUpdatedLeafSubOrgDynamicObject(Set<Long> changedViewIds, Set<Long> changedParentIds) {

		QFilter viewFilter = new QFilter("view", "in",
				changedViewIds);
		// 获取本级组织的下级组织
		QFilter parentFilter = new QFilter("parent", "in", changedParentIds);

		QFilter[] filters = new QFilter[] { viewFilter, parentFilter };

		String selectFields = "view,parent";

		Map<Long, Set<Long>> viewOrgMap = new HashMap<>(changedViewIds.size());

		DataSet dataSet = QueryServiceHelper.queryDataSet("OrgSaveOpPropertyChangeService.getUpdatedLeafSubOrgDynamicObject",
				"bos_org_structure", selectFields, filters, "");

		try {
			for (Row row : dataSet) {
				Set<Long> orgIds = viewOrgMap.computeIfAbsent(row.getLong("view"),
						v -> new HashSet<>(changedParentIds.size()));
				orgIds.add(row.getLong("parent"));
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}

		return viewOrgMap;
	}

	/**
	 * Maps org id to its new yzj id and writes that value into the yzjparentorgid of the org's
	 * child rows.
	 */
	private void updateYzjOrgId() {
		Map<Long, String> orgYzjOrgIdMap = (Map<Long, String>) changedDataMap
				.get("yzjChanged");
		this.logger.info("【组织保存操作】更新云之家组织ID：" + orgYzjOrgIdMap);
		if (orgYzjOrgIdMap.isEmpty()) {
			return;
		}

		// Only rows of the view with id 1 are touched.
		QFilter viewFilter = new QFilter("view", "=", 1L);
		// 获取本级组织的下级组织
		QFilter parentFilter = new QFilter("parent", "in", orgYzjOrgIdMap.keySet());

		QFilter[] filters = new QFilter[] { viewFilter, parentFilter };

		String selectFields = "id,parent,yzjparentorgid";

		DynamicObject[] structureObjArr = BusinessDataServiceHelper.load("bos_org_structure", selectFields,
				filters);
		if (structureObjArr == null || structureObjArr.length == 0) {
			return;
		}

		for (DynamicObject structureObj : structureObjArr) {
			DynamicObject parentObj = structureObj.getDynamicObject("parent");
			if (parentObj != null) {
				// A child whose parent has no entry in the map gets null.
				structureObj.set("yzjparentorgid", orgYzjOrgIdMap.get(parentObj.getPkValue()));
			}
		}
		// Saved directly rather than through save(), so BATCH_LIMIT and the shared option do not
		// apply here.
		SaveServiceHelper.save(structureObjArr);
	}

	/**
	 * An empty list is not saved and returns false. The counter is a one-element array so the
	 * batch lambda can add to it, and the same option object goes to every batch.
	 */
	private boolean save(List<DynamicObject> dynamicObjectList) {
		if (dynamicObjectList.isEmpty()) {
			return false;
		}
		final OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("orm_removeDataCache", "false");
		final int[] count = { 0 };
		// Lists up to BATCH_LIMIT are saved in one call; longer lists go to BaseBatchHandler with
		// BATCH_LIMIT as the batch size.
		if (dynamicObjectList.size() <= BATCH_LIMIT) {
			Object[] updatedObjArr = SaveServiceHelper.save(
					dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]), operateOption);
			count[0] += updatedObjArr == null ? 0 : updatedObjArr.length;
		} else {
			BaseBatchHandler.handle(dynamicObjectList, BATCH_LIMIT, batchList -> {
				Object[] updatedObjArr = SaveServiceHelper
						.save(batchList.toArray(new DynamicObject[batchList.size()]), operateOption);
				count[0] += updatedObjArr == null ? 0 : updatedObjArr.length;
			});
		}
		this.logger.info("【组织保存操作】执行变更属性的更新保存：" + count[0]);
		return count[0] > 0;
	}

	/**
	 * 同步更新组织时区
	 */
	private void updateTimeZone(){
		// Maps org id to time zone id; several orgs may share one time zone id.
		Map<Long,Long> timezoneIdMap = (Map<Long, Long>) changedDataMap
				.get("timezoneChanged");
		if(CollectionUtils.isEmpty(timezoneIdMap)){
			return;
		}
		Map<Object, DynamicObject> timeZoneObjMap = BusinessDataServiceHelper
				.loadFromCache(timezoneIdMap.values().toArray(new Object[0]), "inte_timezone");
		Map<Long, DynamicObject> orgTimezoneObjMap = new HashMap<>(timezoneIdMap.size());
		for (Entry<Long,Long> entry : timezoneIdMap.entrySet()){
			orgTimezoneObjMap.put(entry.getKey(),timeZoneObjMap.get(entry.getValue()));
		}
		InteServiceHelper.saveOrgTimezone(orgTimezoneObjMap);
	}
}

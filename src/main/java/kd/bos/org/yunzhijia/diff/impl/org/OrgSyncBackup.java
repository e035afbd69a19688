/*
 * Backs up organization data into the bos_yzj_org and bos_yzj_orgstructure entities for one sync
 * task, along two paths. saveYzjData takes departments grouped by level and derives each one's
 * fullname, parent, longnumber and isleaf. It reports departments whose parent was not seen
 * earlier, saves one org row and one structure row per department, then has updateOrg rewrite the
 * org field from YzjSyncImplUtils.getOrgIdMap. saveErpDataById deletes earlier rows and calls
 * saveErpDataByFilter, which queries bos_org_structure in view "01". saveOrg must run before
 * saveOrgStructure because it fills the old-to-new id map the latter reads.
 */
package kd.bos.org.yunzhijia.diff.impl.org;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.org.utils.Utils;
import kd.bos.org.yunzhijia.diff.impl.YzjSyncReport;
import kd.bos.org.yunzhijia.diff.impl.utils.YzjSyncImplUtils;
import kd.bos.org.yunzhijia.model.DifferenceType;
import kd.bos.org.yunzhijia.model.SyncReport;
import kd.bos.org.yunzhijia.model.SyncReportEntry;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 云之家组织同步 备份原始数据. <br>
 */
public class OrgSyncBackup {

	private static final Log log = LogFactory.getLog(OrgSyncBackup.class);

	/**
	 * 保存云之家组织。
	 *
	 * @param taskId 任务id
	 * @param yzjRootName 云之家组织根的名称
	 * @param levelMap &lt;层级, &lt;云之家组织id, 云之家组织数据集合&gt;&gt;
	 * @param  parentList  有下级组织的云之家组织id集合
	 * @return  {@code boolean} 是否成功
	 */
	public static boolean saveYzjData(long taskId, String yzjRootName,
									  TreeMap<Integer, Map<String, Map<String, Object>>> levelMap, List<String> parentList) {
		log.debug("\u5f00\u59cb\u5907\u4efd\u4e91\u4e4b\u5bb6\u7ec4\u7ec7\u6570\u636e");
		// An empty or null level map returns true without saving, reporting or updating anything.
		if (CollectionUtils.isEmpty(levelMap)) {
			return true;
		}

		// A null parent list is treated as empty, so every department is then marked as a leaf.
		if (parentList == null) {
			parentList = new ArrayList<>(0);
		}

		List<DynamicObject> orgList = new ArrayList<>();
		List<DynamicObject> orgStructureList = new ArrayList<>();

		// One user id and one timestamp are shared by every record built in this call.
		long userId = RequestContext.get().getCurrUserId();
		Date time = new Date();
		// Filled as departments are visited, so a parent is found only if it was visited earlier.
		// The TreeMap walks levels in ascending order, so a parent on a lower level is always
		// registered before its children.
		Map<String, Map<String, Object>> parentMap = new HashMap<>();
		List<Map<String, Object>> noParentList = new ArrayList<>();

		String fullNameSep = OrgUnitServiceHelper.getOrgSeparation().getFullNameSep();
		// 默认根组织id，用于取不到父组织时
		long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
		for (Entry<Integer, Map<String, Map<String, Object>>> levelEntry : levelMap.entrySet()) {
			int level = levelEntry.getKey();
			Map<String, Map<String, Object>> yzjOrgMap = levelEntry.getValue();
			for (Entry<String, Map<String, Object>> orgEntry : yzjOrgMap.entrySet()) {
				Map<String, Object> dataMap = orgEntry.getValue();
				// Each data map must hold non-null "id" and "department" values, or toString
				// throws.
				String yzjOrgId = dataMap.get("id").toString();
				parentMap.put(yzjOrgId, dataMap);
				String yzjDepartment = dataMap.get("department").toString();
				// Level-1 entries keep the department text as fullname and get no parent or
				// longnumber here. Deeper levels are prefixed with the root name, and backslashes
				// become the separator; with separator "_", root "R" and department "A\B" give
				// "R_A_B".
				if (level == 1) {
					dataMap.put("fullname", yzjDepartment);
				} else {
					String parentId = dataMap.get("parentId").toString();
					String erpDepartment = (yzjRootName + fullNameSep + yzjDepartment)
							.replace("\\", fullNameSep);
					dataMap.put("fullname", erpDepartment);
					// 在parentMap中获取不到父组织则放到无父组织记录中
					Map<String, Object> parentDataMap = parentMap.get(parentId);
					// With no known parent, the department hangs under the default root org, and
					// its longnumber is just its own number.
					if (parentDataMap == null) {
						dataMap.put("parent", rootOrgId);
						dataMap.put("longnumber", dataMap.get("number").toString());
						noParentList.add(dataMap);
					} else {
						dataMap.put("parent", parentDataMap.get("org"));
						String parentLongnumber = parentDataMap.get("longnumber").toString();
						// For example, parent longnumber "01" and number "0102" give "01!0102".
						String longnumber = parentLongnumber + "!"
								+ dataMap.get("number");
						dataMap.put("longnumber", longnumber);
					}
				}


				// 有下级的组织不是末级
				if (parentList.contains(yzjOrgId)) {
					dataMap.put("isleaf", 0);
				} else {
					dataMap.put("isleaf", 1);
				}

				orgList.add(genOrg(taskId, dataMap, userId, time));
				orgStructureList.add(genOrgStructure(dataMap, userId, time));
			}
		}
		// The report is written before the entities are saved.
		saveNoParentReport(taskId, noParentList);
		SaveServiceHelper.save(orgList.toArray(new DynamicObject[orgList.size()]));
		SaveServiceHelper.save(orgStructureList.toArray(new DynamicObject[orgStructureList.size()]));
		// Must follow the saves, because updateOrg loads the rows just stored by task and the same
		// "cloud-hub" backup type.
		updateOrg(taskId, "cloud-hub");
		return true;
	}

	// 记录 从云之家 组织列表中 没有找到父组织的组织
	private static void saveNoParentReport(long taskId, List<Map<String, Object>> yzjOrgList) {
		// Nothing is reported for a null or empty list.
		if (Utils.isListEmpty(yzjOrgList)) {
			return;
		}
		List<SyncReport> reportList = new ArrayList<>(yzjOrgList.size());
		for (Map<String, Object> orgMap : yzjOrgList) {
			SyncReport report = new SyncReport();
			report.setTaskId(taskId);
			// One report per orphan department, with a single manual entry on yzjparentorgid that
			// shows the computed fullname. Each map must also carry "name".
			report.setStatus(3);
			report.setDataType(DifferenceType.ORG.getKey());
			report.setSyncObject(orgMap.get("name").toString());
			report.setYzjDataId(orgMap.get("id").toString());
			List<SyncReportEntry> entryList = report.getEntryList();
			SyncReportEntry entry = new SyncReportEntry();
			entry.setOperation("manual");
			entry.setProperty("yzjparentorgid");
			entry.setYzjValue(orgMap.get("fullname").toString());
			entry.setNote(OrgMessage.getMessage("M00055"));
			entryList.add(entry);
			reportList.add(report);
		}
		YzjSyncReport.add(reportList);
	}

	private static DynamicObject genOrg(long taskId, Map<String, Object> dataMap, long userId, Date time) {
		DynamicObject orgObj = BusinessDataServiceHelper.newDynamicObject("bos_yzj_org");
		// The backup row's id is the department's "org" value, so that value must be present and
		// unique within the call.
		orgObj.set("id", dataMap.get("org"));
		orgObj.set("task", taskId);
		orgObj.set("backuptype", "cloud-hub");
		orgObj.set("number", dataMap.get("number"));
		orgObj.set("name", dataMap.get("name"));
		orgObj.set("fyzjorgid", dataMap.get("id"));
		orgObj.set("creator", userId);
		orgObj.set("createtime", time);
		orgObj.set("enable", 1);
		orgObj.set("status", "C");
		return orgObj;
	}

	private static DynamicObject genOrgStructure(Map<String, Object> dataMap, long userId, Date time) {
		DynamicObject orgStructure = BusinessDataServiceHelper.newDynamicObject("bos_yzj_orgstructure");
		// View is fixed to 1, unlike the ERP path, which copies the view from the queried
		// structure.
		orgStructure.set("view", 1L);
		orgStructure.set("org", dataMap.get("org"));
		orgStructure.set("yzjorgid", dataMap.get("id"));
		orgStructure.set("parent", dataMap.get("parent"));
		orgStructure.set("yzjparentorgid", dataMap.get("parentId"));
		orgStructure.set("level", dataMap.get("level"));
		orgStructure.set("longnumber", dataMap.get("longnumber"));
		orgStructure.set("fullname", dataMap.get("fullname"));
		Object weights = dataMap.get("weights");
		// Dashes are stripped from weights. sortcode is set only when the result has at most 10
		// characters, and sortnumber only when it parses as a long. "12-34" sets both to 1234,
		// while "abc" sets only sortcode.
		if (StringUtils.isNotBlank(weights)) {
			weights = weights.toString().replace("-", "");
			if (weights.toString().length() <= 10) {
				orgStructure.set("sortcode", weights);
			}
			try {
				long sortNumber = Long.parseLong(weights.toString());
				orgStructure.set("sortnumber", sortNumber);
			} catch (NumberFormatException e) {
				log.info("OrgSyncBackup:weights can not parse to Long,", e.getMessage());
			}
		}
		orgStructure.set("isleaf", dataMap.get("isleaf"));
		orgStructure.set("creator", userId);
		orgStructure.set("createtime", time);
		orgStructure.set("enable", 1);
		orgStructure.set("status", "C");
		return orgStructure;
	}

	// 更新被保存的yzj_org中对应的org
	private static void updateOrg(long taskId, String syncBackupType) {
		// The map is keyed by department id (fyzjorgid); an empty or null map leaves the stored
		// rows unchanged.
		Map<String, Long> orgIdMap = YzjSyncImplUtils.getOrgIdMap();
		if (orgIdMap == null || orgIdMap.isEmpty()) {
			return;
		}
		String selectFields = "id,org,fyzjorgid";
		QFilter taskFilter = new QFilter("task", "=", taskId);
		QFilter typeFilter = new QFilter("backuptype", "=", syncBackupType);
		QFilter filters[] = { taskFilter, typeFilter };
		DynamicObject orgArr[] = BusinessDataServiceHelper.load("bos_yzj_org", selectFields, filters);
		if (orgArr == null || orgArr.length == 0) {
			log.debug("\u65e0\u7ec4\u7ec7\u4fe1\u606f");
			return;
		}
		for (DynamicObject org : orgArr) {
			// Rows whose department id has no mapping keep the org value saved by genOrg.
			Long orgId = orgIdMap.get(org.getString("fyzjorgid"));
			if (orgId != null) {
				org.set("org", orgId);
			}
		}
		SaveServiceHelper.save(orgArr);
	}

	/**
	 *
	 * 备份程序数据。
	 *
	 * @param taskId
	 *            任务id
	 * @param syncBackupType
	 *            备份类型
	 * @param orgIds
	 *            组织id集合
	 * @return boolean 是否成功
	 */
	public static boolean saveErpDataById(long taskId, String syncBackupType, List<Long> orgIds) {
		// An empty id list returns true without deleting or querying.
		if (Utils.isListEmpty(orgIds)) {
			return true;
		}
		// 先删
		QFilter taskFilter = new QFilter("task", "=", taskId);
		QFilter typeFilter = new QFilter("backuptype", "=", syncBackupType);
		QFilter idFilter = new QFilter("org", "in", orgIds);
		QFilter filters[] = { taskFilter, typeFilter, idFilter };
		DeleteServiceHelper.delete("bos_yzj_org", filters);
		// 再增
		return saveErpDataByFilter(taskId, syncBackupType, idFilter);
	}

	/**
	 *
	 * 备份程序数据。
	 *
	 * @param taskId
	 *            任务id
	 * @param syncBackupType
	 *            备份类型
	 *
	 * @return boolean 是否成功
	 */
	public static boolean saveErpDataByFilter(long taskId, String syncBackupType, QFilter otherFilter) {
		String selectFields = "id,view,org,org.number number,org.name name,org.enable enable,"
				+ "parent,org.fyzjorgid fyzjorgid,level,longnumber,fullname,isleaf,"
				+ "yzjorgid,yzjparentorgid,isfreeze,sealuptime,sortcode,sortnumber";

		// 组织视图过滤
		QFilter viewFilter = OrgViewUtils.getOrgViewFilter("01");
		// The extra filter is ANDed onto the view filter; null means every org in the view is
		// backed up.
		if (otherFilter != null) {
			viewFilter.and(otherFilter);
		}

		QFilter filters[] = { viewFilter };

		// 从组织结构中查询组织信息，按层级排序
		DynamicObjectCollection orgCol = QueryServiceHelper.query("bos_org_structure", selectFields, filters,
				"level");
		if (Utils.isListEmpty(orgCol)) {
			log.debug("\u65e0\u7ec4\u7ec7\u4fe1\u606f");
			// Finding no rows still counts as success.
			return true;
		}
		// 统一使用新生成的组织id填充org和parent
		Map<Long, Long> orgIdMap = new HashMap<>(orgCol.size());
		saveOrg(taskId, syncBackupType, orgCol, orgIdMap);
		saveOrgStructure(orgCol, orgIdMap);
		return true;
	}

	// 保存yzj_org备份
	private static void saveOrg(long taskId, String syncBackupType, DynamicObjectCollection orgCol,
			Map<Long, Long> orgIdMap) {
		int index = 0;
		int count = orgCol.size();
		DynamicObject backupObjArr[] = new DynamicObject[count];
		long userId = RequestContext.get().getCurrUserId();
		Date time = new Date();
		// All new ids are generated in one call, one per queried row, in iteration order.
		long[] orgIdArr = ORM.create().genLongIds("bos_org", count);
		int idIndex = 0;
		for (DynamicObject org : orgCol) {
			DynamicObject backupObj = BusinessDataServiceHelper.newDynamicObject("bos_yzj_org");
			DynamicObjectUtils.copy(org, backupObj);
			long id = orgIdArr[idIndex++];
			// Maps each original org id to its new backup id; if an org appears twice, the later
			// id wins.
			orgIdMap.put(org.getLong("org"), id);
			backupObj.set("id", id);
			backupObj.set("task", taskId);
			backupObj.set("backuptype", syncBackupType);
			// The org field keeps the original org id after the copy, while the row's own id is
			// the new one.
			backupObj.set("org", org.getLong("org"));
			backupObj.set("creator", userId);
			backupObj.set("createtime", time);
			backupObj.set("enable", "1");
			backupObj.set("status", "C");
			backupObjArr[index++] = backupObj;
		}
		SaveServiceHelper.save(backupObjArr);
	}

	// 保存组织结构备份
	private static void saveOrgStructure(DynamicObjectCollection orgCol, Map<Long, Long> orgIdMap) {
		int index = 0;
		DynamicObject backupObjArr[] = new DynamicObject[orgCol.size()];
		for (DynamicObject org : orgCol) {
			DynamicObject backupObj = BusinessDataServiceHelper.newDynamicObject("bos_yzj_orgstructure");
			DynamicObjectUtils.copy(org, backupObj);
			// org and parent are translated to the new backup ids. A parent outside the queried
			// rows, such as the top of the view or one excluded by the filter, has no entry and is
			// stored as null.
			backupObj.set("org", orgIdMap.get(org.getLong("org")));
			backupObj.set("parent", orgIdMap.get(org.getLong("parent")));
			backupObj.set("enable", "1");
			backupObj.set("status", "C");
			backupObjArr[index++] = backupObj;
		}
		SaveServiceHelper.save(backupObjArr);
	}

}

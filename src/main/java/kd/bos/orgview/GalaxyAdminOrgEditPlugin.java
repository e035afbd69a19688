/*
 * After a successful save of an organization form, and only when the org manage mode is 1, ensures
 * the saved org has a duty relation with duty 1 and a relation from the root org.
 * updateOrgRelation decides what to write. It builds a new duty-relation object or an update
 * statement, and builds a root relation object if one is missing. saveOrgRelation then writes all
 * of it in one transaction and clears the org caches.
 */
package kd.bos.orgview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.org.manager.CacheManager;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

@Deprecated
public class GalaxyAdminOrgEditPlugin extends AbstractFormPlugin {
	@Override
	public void initialize() {
		super.initialize();
		this.addItemClickListeners(new String[] { "tbmain" });
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		Object source = evt.getSource();
		if (!(source instanceof FormOperate)) {
			return;
		}
		//单主不处理
		if(OrgUnitServiceHelper.getOrgmanageMode()!=1){
			return;
		}
		FormOperate op = (FormOperate) source;
		// Both the key and a successful result are required, so a failed save leaves the relations
		// untouched.
		if (op.getOperateKey().equals("save") && evt.getOperationResult().isSuccess()) {
			updateOrgRelation();
		}
	}

	private void updateOrgRelation() {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		long orgId = dataEntity.getLong("id");
		// Every org saved through this form is given duty 1.
		long dutyId = 1L;
		StringBuilder sql = new StringBuilder();
		DynamicObject orgDuty = null;
		// This is null when the root-to-org relation already exists, and saveOrgRelation then
		// skips it.
		DynamicObject orgRelation = getOrgRelationObj(orgId);

		QFilter orgFilter = new QFilter("org", "=", orgId);
		boolean isExistsDuty = QueryServiceHelper.exists("bos_org_dutyrelation", new QFilter[] { orgFilter });
		// Exactly one of orgDuty and sql is filled. A missing duty row is created, and existing
		// rows are overwritten. For example, orgId 100 gives "update t_org_dutyrelation set
		// FORGDUTYID=1 where FORGID=100 ; ".
		if (!isExistsDuty) {
			orgDuty = getOrgDutyRelationObj(orgId, dutyId);
		} else {
			sql.append(String.format("update t_org_dutyrelation set FORGDUTYID=%d where FORGID=%d", new Object[] { Long.valueOf(dutyId), Long.valueOf(orgId) }))
					.append(" ; ");
		}
		// Both saves and the SQL run in one transaction. Any exception marks it for rollback and
		// is rethrown, so the user sees the error.
		try (TXHandle h = TX.required()) {
			try {
				saveOrgRelation(orgDuty, orgRelation, sql.toString());
			} catch (Exception e) {
				h.markRollback();
				throw e;
			}
		}
	}

	private void saveOrgRelation(DynamicObject orgDuty, DynamicObject orgRelation, String sql) {
		if (orgDuty != null) {
			SaveServiceHelper.save(new DynamicObject[] { orgDuty });
		}
		if (orgRelation != null) {
			SaveServiceHelper.save(new DynamicObject[] { orgRelation });
		}
		// An empty string means the duty row was created as an object. The statement runs on the
		// database route of the bos_org_structure entity type.
		if (sql.length() > 0) {

			MainEntityType entityType = EntityMetadataCache.getDataEntityType("bos_org_structure");
			String dbRouteKey = entityType.getDBRouteKey();
			// 获取相应的DBRoute
			DBRoute dbRoute = DBRoute.of(dbRouteKey);
			DB.execute(dbRoute, sql);
		}
		// Caches are cleared after the writes, so later org and structure reads reflect the new
		// relations.
		CacheManager.removeCache("bos_org");
		CacheManager.removeCache("bos_org_structure");
	}

	/**
	 * Builds an unsaved duty-relation object for the org and duty, with common fields filled by
	 * OrgViewUtils.
	 */
	private DynamicObject getOrgDutyRelationObj(long orgId, long dutyId) {
		DynamicObject orgDuty = BusinessDataServiceHelper.newDynamicObject("bos_org_dutyrelation");

		orgDuty.set("org", Long.valueOf(orgId));
		orgDuty.set("orgduty", Long.valueOf(dutyId));
		OrgViewUtils.genCommonField(orgDuty, true);
		return orgDuty;
	}

	private DynamicObject getOrgRelationObj(long orgId) {
		DynamicObject orgRelation = null;
		// The relation is matched on all three fields: the fixed type, the root org as source, and
		// this org as target. A new unsaved object is returned only when no such row exists.
		QFilter typerelationFilter = new QFilter("typerelation", "=", Long.valueOf(585511977942548480L));
		QFilter fromorgFilter = new QFilter("fromorg", "=", Long.valueOf(OrgUnitServiceHelper.getRootOrgId()));
		QFilter toorgFilter = new QFilter("toorg", "=", Long.valueOf(orgId));
		QFilter[] filters = { typerelationFilter, fromorgFilter, toorgFilter };
		boolean isExistsRelation = QueryServiceHelper.exists("bos_org_orgrelation", filters);
		if (!isExistsRelation) {
			orgRelation = BusinessDataServiceHelper.newDynamicObject("bos_org_orgrelation");
			orgRelation.set("typerelation", Long.valueOf(585511977942548480L));
			orgRelation.set("toorg", Long.valueOf(orgId));
			orgRelation.set("fromorg", Long.valueOf(OrgUnitServiceHelper.getRootOrgId()));
		}
		return orgRelation;
	}
}

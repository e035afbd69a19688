/*
 * Base for admin-organization freeze and unfreeze operations, where a subclass picks the direction
 * through isFreeze and supplies its own validator. The first validator sorts the batch against
 * view 1 before the subclass validator runs. In the transaction, each organization's view-1
 * structure row gets its freeze flag, seal time and modifier. When the yzj config is enabled, each
 * organization's yzj id is also recorded and child structure rows receive their parent's yzj id.
 * The organizations are saved last.
 */
package kd.bos.org.opplugin.freeze;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.opplugin.AbstractOrgOpPlugin;
import kd.bos.org.opplugin.common.OrgSorter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class AbstractAdminOrgFreezeOpPlugin extends AbstractOrgOpPlugin {

    private long currentUserId;
    private Date currentTime;

    protected abstract boolean isFreeze();

    protected abstract AbstractValidator getAbstractValidator();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Every field that the transaction step reads or sets is listed here, so that it is
        // present on the loaded entities.
        List<String> fieldKeys = e.getFieldKeys();

        fieldKeys.add("fyzjorgid");
        fieldKeys.add("fyzjimorted");
        fieldKeys.add("enable");
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");

        fieldKeys.add("structure.view");
        fieldKeys.add("structure.vieworg");
        fieldKeys.add("structure.viewparent");
        fieldKeys.add("structure.isfreeze");
        fieldKeys.add("structure.sealuptime");
        fieldKeys.add("structure.yzjorgid");
        fieldKeys.add("structure.viewmodifier");
        fieldKeys.add("structure.viewmodifytime");

        fieldKeys.add("structure.yzjparentorgid");
        fieldKeys.add("structure.sortcode");
        fieldKeys.add("structure.sortnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // 默认视图方案
                Set<Long> validateViewIds = new HashSet<>(1);
                // Only view 1 is sorted, matching the one structure row that the transaction step
                // updates.
                validateViewIds.add(1L);

                OrgSorter orgSorter = new OrgSorter(orgOpContext, dataEntities, validateViewIds, false);
                orgSorter.sort();
            }
        });

        e.addValidator(getAbstractValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // User and time are taken once, so every row changed in this transaction carries the same
        // modifier and modify time.
        currentUserId = RequestContext.get().getCurrUserId();
        currentTime = new Date();

        DynamicObject[] dataEntities = e.getDataEntities();
        Map<Long, String> orgYzjIdMap = new HashMap<>(dataEntities.length);
        for (DynamicObject orgObj : dataEntities) {
            updateYzjOrgId(orgObj, orgYzjIdMap);
            DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");
            for (DynamicObject structureObj : structureObjCol) {
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                // Only the first structure row of view 1 is updated; rows of other views keep
                // their freeze state.
                if (viewObj != null && 1L == viewObj.getLong("id")) {
                    updateFreezeState(orgObj, structureObj);
                    break;
                }
            }
        }

        // Runs after the loop because it needs the yzj ids of the whole batch; the map stays empty
        // when the yzj config is disabled, and then this step does nothing.
        updateYzjParentOrgId(orgYzjIdMap);

        SaveServiceHelper.save(e.getDataEntities());
    }

    private void updateFreezeState(DynamicObject orgObj, DynamicObject structureObj) {
        structureObj.set("yzjorgid", orgObj.getString("fyzjorgid"));

        if (isFreeze()) {
            // Freezing stamps the seal time with a fresh Date, and unfreezing clears it to null.
            structureObj.set("isfreeze", true);
            structureObj.set("sealuptime", new Date());
        } else {
            structureObj.set("isfreeze", false);
            structureObj.set("sealuptime", null);
        }
        structureObj.set("viewmodifier", currentUserId);
        structureObj.set("viewmodifytime", currentTime);
    }

    private void updateYzjOrgId(DynamicObject orgObj, Map<Long, String> orgYzjIdMap) {
        if (!orgOpContext.getConfigProvider().getYzjConfig().isEnable()) {
            return;
        }
        long id = orgObj.getLong("id");
        String yzjOrgId = orgObj.getString("fyzjorgid");
        orgYzjIdMap.put(id, yzjOrgId);

        // The id is written back unchanged, and fyzjimorted becomes true only when that id is
        // non-blank.
        orgObj.set("fyzjorgid", yzjOrgId);
        orgObj.set("fyzjimorted", StringUtils.isNotBlank(yzjOrgId));
        orgObj.set("modifier", currentUserId);
        orgObj.set("modifytime", currentTime);
    }

    private void updateYzjParentOrgId(Map<Long, String> orgYzjIdMap) {
        if (orgYzjIdMap.isEmpty()) {
            return;
        }

        // Loads the view-1 structure rows whose parent is in the batch, so that each child can
        // take its parent's yzj id, which may be null or blank.
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter parentFilter = new QFilter("parent", "in", orgYzjIdMap.keySet());
        QFilter[] filters = {viewFilter, parentFilter};
        DynamicObject[] structureObjArr = BusinessDataServiceHelper.load("bos_org_structure", "id,parent,yzjparentorgid", filters);
        if (structureObjArr == null || structureObjArr.length == 0) {
            return;
        }

        DynamicObject parentObj;
        for (DynamicObject structureObj : structureObjArr) {
            parentObj = structureObj.getDynamicObject("parent");
            if (parentObj != null) {
                // The id is looked up by the parent's primary key; these rows are saved here, in
                // the same transaction, before the organizations are.
                structureObj.set("yzjparentorgid", orgYzjIdMap.get(parentObj.getPkValue()));
            }
        }
        SaveServiceHelper.save(structureObjArr);
    }
}

/*
 * Walks the sorted administrative-view tree from the context one level at a time and sends each
 * level's unlinked organizations to the Yunzhijia organization service in one batch. It writes
 * back the returned Yunzhijia id or records the returned message as an error. Parents are handled
 * before children, so a child can read the id its parent received one level earlier. The context's
 * sorted tree for view 1 and its data entity map must be filled before validate runs.
 */
package kd.bos.org.opplugin.save;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.AbstractOrgOpValidator;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.org.YzjOrgParam;
import kd.bos.yzj.service.YzjServiceFactory;

/**
 * 同步云之家：云之家同步方式为3时，把行政组织视图中未关联云之家的组织加到云之家其上级组织下，并记下云之家组织id。
 */
public class OrgSaveOpSyncYunzhijiaValidator extends AbstractOrgOpValidator {

    public OrgSaveOpSyncYunzhijiaValidator(OrgOpContext orgOpContext) {
        super(orgOpContext);
    }

    @Override
    public void validate() {
        String doSync = getOption().getVariableValue("doSyncToYunzhijiaOperation", Boolean.TRUE.toString());
        YzjConfig yzjConfig = orgOpContext.getConfigProvider().getYzjConfig();
        // Syncing runs only when the option is absent or true, the integration is enabled and its
        // sync mode is 3.
        if (!Boolean.parseBoolean(doSync) || !yzjConfig.isEnable() || 3 != yzjConfig.getSyncMode()) {
            return;
        }
        // 上级先于下级加到云之家：按排好的行政组织视图上下级树逐层同步，不在该视图中的组织不同步
        Map<Object, Map<String, Object>> levelMap = orgOpContext.getViewSortedOrgMap().getOrDefault(1L, Map.of());
        while (!levelMap.isEmpty()) {
            levelMap = syncLevel(levelMap, yzjConfig);
        }
    }

    /**
     * 同步一层组织，返回其下一层。上级在本次操作中时，取上级新的云之家组织id。
     */
    @SuppressWarnings("unchecked")
    private Map<Object, Map<String, Object>> syncLevel(Map<Object, Map<String, Object>> levelMap, YzjConfig yzjConfig) {
        Map<Object, Map<String, Object>> childrenMap = new LinkedHashMap<>();
        List<YzjOrgParam> orgModelList = new ArrayList<>(levelMap.size());
        List<ExtendedDataEntity> syncEntities = new ArrayList<>(levelMap.size());
        for (Map<String, Object> node : levelMap.values()) {
            // Children are queued before the skip test, so descendants of a skipped organization
            // are still processed.
            childrenMap.putAll((Map<Object, Map<String, Object>>) node.get("children"));
            ExtendedDataEntity dataEntity = orgOpContext.getDataEntityMap().get(node.get("id"));
            DynamicObject orgObj = dataEntity.getDataEntity();
            // Organizations that already failed, or that already carry a Yunzhijia id, are not
            // sent again.
            if (orgOpContext.getErrorIds().contains(orgObj.getLong("id")) || StringUtils.isNotBlank(orgObj.getString("fyzjorgid"))) {
                continue;
            }
            // A parent in this operation is read from its data entity, so an id set one level
            // earlier is used. Otherwise the stored viewparent is used, and a root with no parent
            // sends null.
            ExtendedDataEntity parentEntity = orgOpContext.getDataEntityMap().get(node.get("parentId"));
            DynamicObject parentObj = parentEntity != null ? parentEntity.getDataEntity()
                    : ((DynamicObject) node.get("structure")).getDynamicObject("viewparent");
            YzjOrgParam orgModel = new YzjOrgParam();
            orgModel.setId(orgObj.getLong("id"));
            orgModel.setName(orgObj.getString("name"));
            orgModel.setYzjParentOrgId(parentObj == null ? null : parentObj.getString("fyzjorgid"));
            orgModelList.add(orgModel);
            syncEntities.add(dataEntity);
        }
        if (orgModelList.isEmpty()) {
            return childrenMap;
        }
        // orgModelList and syncEntities are filled together, so index i in each refers to the same
        // organization. The results are read back from the same parameter objects after the call.
        YzjServiceFactory.getOrgService(yzjConfig).add(orgModelList);
        for (int i = 0; i < orgModelList.size(); i++) {
            YzjOrgParam orgModel = orgModelList.get(i);
            if (orgModel.isSuccess()) {
                syncEntities.get(i).getDataEntity().set("fyzjorgid", orgModel.getYzjOrgId());
            } else {
                // Recording the error also adds the id to the context's error set.
                addOrgErrorMessage(syncEntities.get(i), orgModel.getMsg());
            }
        }
        return childrenMap;
    }
}

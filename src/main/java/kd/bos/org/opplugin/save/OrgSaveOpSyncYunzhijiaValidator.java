package kd.bos.org.opplugin.save;

import java.util.ArrayList;
import java.util.List;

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
        if (!Boolean.parseBoolean(doSync) || !yzjConfig.isEnable() || 3 != yzjConfig.getSyncMode()) {
            return;
        }
        List<YzjOrgParam> orgModelList = new ArrayList<>(dataEntities.length);
        List<ExtendedDataEntity> syncEntities = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            if (orgOpContext.getErrorIds().contains(orgObj.getLong("id")) || StringUtils.isNotBlank(orgObj.getString("fyzjorgid"))) {
                continue;
            }
            // 不在行政组织视图中的组织不同步
            DynamicObject adminStructureObj = orgObj.getDynamicObjectCollection("structure").stream()
                    .filter(row -> row.getDynamicObject("view") != null && row.getDynamicObject("view").getLong("id") == 1L)
                    .findFirst().orElse(null);
            if (adminStructureObj == null) {
                continue;
            }
            DynamicObject parentObj = adminStructureObj.getDynamicObject("viewparent");
            YzjOrgParam orgModel = new YzjOrgParam();
            orgModel.setId(orgObj.getLong("id"));
            orgModel.setName(orgObj.getString("name"));
            orgModel.setYzjParentOrgId(parentObj == null ? null : parentObj.getString("fyzjorgid"));
            orgModelList.add(orgModel);
            syncEntities.add(dataEntity);
        }
        if (orgModelList.isEmpty()) {
            return;
        }
        YzjServiceFactory.getOrgService(yzjConfig).add(orgModelList);
        for (int i = 0; i < orgModelList.size(); i++) {
            YzjOrgParam orgModel = orgModelList.get(i);
            if (orgModel.isSuccess()) {
                syncEntities.get(i).getDataEntity().set("fyzjorgid", orgModel.getYzjOrgId());
            } else {
                addOrgErrorMessage(syncEntities.get(i), orgModel.getMsg());
            }
        }
    }
}

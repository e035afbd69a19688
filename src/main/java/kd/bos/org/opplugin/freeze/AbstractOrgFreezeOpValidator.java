/*
 * Turns each entity of a freeze-type operation into one OrgParam and hands the list to the
 * subclass's doOperation, then reports every param that did not succeed on its entity. The
 * organization id comes from the entity itself, or from its org reference when the option marks
 * the call as coming from the admin-org structure list.
 */
package kd.bos.org.opplugin.freeze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.model.OrgParam;

/**
 * 组织封存/解冻/解封功能抽象校验类
 */
public abstract class AbstractOrgFreezeOpValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 判断是否来源管理组织列表
        String fromAdminOrgStructureParam = getOption().getVariableValue("_from_adminorg_structure_list_",
                Boolean.FALSE.toString());
        boolean isFromAdminOrgStructureParam = Boolean.parseBoolean(fromAdminOrgStructureParam);

        // 记录组织参数
        List<OrgParam> orgParamList = new ArrayList<>(dataEntities.length);
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);
        long orgId;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataEntityObj = dataEntity.getDataEntity();

            if (isFromAdminOrgStructureParam) {
                DynamicObject orgObj = dataEntityObj.getDynamicObject("org");
                // Rows without an org reference are dropped, so they get neither a param nor an
                // error.
                if (orgObj == null) {
                    continue;
                }
                orgId = orgObj.getLong("id");
            } else {
                orgId = dataEntityObj.getLong("id");
            }

            OrgParam orgParam = new OrgParam();
            orgParam.setId(orgId);
            orgParam.setDuty("01");
            orgParam.setYzjSync(true);
            orgParamList.add(orgParam);
            // Keyed by organization id, so when two entities share one organization only the later
            // one receives the error.
            dataEntityMap.put(orgId, dataEntity);
        }

        // 执行操作
        doOperation(orgParamList);

        for (OrgParam orgParam : orgParamList) {
            if (!orgParam.isSuccess()) {
                // Relies on doOperation having set the success flag and message on each param it
                // was given.
                addErrorMessage(dataEntityMap.get(orgParam.getId()), orgParam.getMsg());
            }
        }
    }

    protected abstract void doOperation(List<OrgParam> orgParams);
}

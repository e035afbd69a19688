/*
 * Checks a batch of admin organizations before freezing and, when configured, deletes them from
 * yzj. Each entity passes root, structure, already-frozen and checker tests, and non-leaf
 * organizations must then have all their view-1 subordinates in the batch. Errors on an
 * organization are spread by long number to its ancestors in the batch, both before and after the
 * remote delete. The shared orgOpContext carries the entity map and the error ids that the later
 * steps read.
 */
package kd.bos.org.opplugin.freeze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.opplugin.AbstractOrgOpValidator;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.org.service.common.AbstractOrgCheckerExecutor;
import kd.bos.org.service.common.OrgFreezeCheckerExecutor;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.org.YzjOrgParam;
import kd.bos.yzj.service.YzjServiceFactory;

/**
 * 行政组织封存校验类
 */
public class AdminOrgFreezeOpValidator extends AbstractOrgOpValidator {

    private final static Log logger = LogFactory.getLog(AdminOrgFreezeOpValidator.class);

    public AdminOrgFreezeOpValidator(OrgOpContext orgOpContext) {
        super(orgOpContext);
    }

    /**
     * The order matters here. The per-entity checks run first, then the subordinate check and the
     * spread of errors to ancestors, then the remote delete, which skips organizations already in
     * error, and last the spread of the remote delete's errors.
     */
    @Override
    public void validate() {
        // 不能封存根组织
        Long rootOrgId = orgOpContext.getDataProvider().getRootOrgId();

        List<Long> checkSubOrgIds = new ArrayList<>(dataEntities.length);
        Map<Long, String> orgLongNumberMap = new HashMap<>(dataEntities.length);
        List<Long> frozeOrgIds = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            long orgId = orgObj.getLong("id");

            // The root organization is rejected and never added to the entity map, so the later
            // steps, which read that map, ignore it.
            if (Objects.equals(rootOrgId, orgId)) {
                addErrorMessage(dataEntity, OrgMessage.getMessage("M00078"));
                continue;
            }
            orgOpContext.getDataEntityMap().put(orgId, dataEntity);

            // A null result skips the entity, so its long number is unknown to the ancestor
            // spread.
            DynamicObject adminStructureObj = validateAdminOrgStructure(dataEntity);
            if (adminStructureObj == null) {
                continue;
            }
            orgLongNumberMap.put(orgId, adminStructureObj.getString("longnumber"));
            // Already-frozen organizations are remembered so that their errors are not spread to
            // ancestors.
            if (adminStructureObj.getBoolean("isfreeze")) {
                frozeOrgIds.add(orgId);
                // 该组织已冻结
                addErrorMessage(dataEntity, OrgMessage.getMessage("M00212"));
                continue;
            }

            AbstractOrgCheckerExecutor checker = new OrgFreezeCheckerExecutor(orgId);
            String msg = checker.check();
            if (StringUtils.isNotBlank(msg)) {
                addErrorMessage(dataEntity, msg);
            } else if (!adminStructureObj.getBoolean("isleaf")) {
                checkSubOrgIds.add(orgId);
            }
        }
        validateSubOrg(checkSubOrgIds);
        checkSubError(orgLongNumberMap, frozeOrgIds);
        deleteFromYzj();
        checkSubError(orgLongNumberMap, frozeOrgIds);
    }

    /**
     * 校验下级必须也在封存列表中
     */
    private void validateSubOrg(List<Long> orgIds) {
        if (orgIds.isEmpty()) {
            return;
        }

        // Holds every batch organization except the root, including those already in error.
        Set<Long> allOrgIds = orgOpContext.getDataEntityMap().keySet();
        // 注意考虑父子关系
        Map<Long, List<Long>> subOrgMap = OrgUnitServiceHelper.getAllSubordinateOrgMap(1L, orgIds, false);
        for (Map.Entry<Long, List<Long>> entry : subOrgMap.entrySet()) {
            List<Long> subOrgIds = entry.getValue();
            subOrgIds.removeAll(allOrgIds);
            if (!subOrgIds.isEmpty()) {
                ExtendedDataEntity dataEntity = orgOpContext.getDataEntityMap().get(entry.getKey());
                addErrorMessage(dataEntity, OrgMessage.getMessage("M00214"));
            }
        }
    }

    /**
     * 根据配置删除云之家中的组织数据
     */
    private void deleteFromYzj() {
        // Syncing is on unless the option is set to false.
        String doSyncToYunzhijiaOperation = getOption().getVariableValue("doSyncToYunzhijiaOperation", Boolean.TRUE.toString());
        if (!Boolean.parseBoolean(doSyncToYunzhijiaOperation)) {
            logger.info("【组织保存操作】参数配置了不执行同步云之家。");
            return;
        }

        YzjConfig yzjConfig = orgOpContext.getConfigProvider().getYzjConfig();
        // Deletion only happens when the yzj sync mode is 3.
        if (3 != yzjConfig.getSyncMode()) {
            return;
        }

        Map<Long, ExtendedDataEntity> dataEntityMap = orgOpContext.getDataEntityMap();
        List<YzjOrgParam> orgModelList = new ArrayList<>(dataEntityMap.size());
        for (Map.Entry<Long, ExtendedDataEntity> entry : dataEntityMap.entrySet()) {
            // 过滤校验错误的数据
            if (orgOpContext.getErrorIds().contains(entry.getKey())) {
                continue;
            }
            // 收集需删除的云之家组织
            String yzjOrgId = entry.getValue().getDataEntity().getString("fyzjorgid");
            if (StringUtils.isNotBlank(yzjOrgId)) {
                YzjOrgParam orgModel = new YzjOrgParam();
                orgModel.setId(entry.getKey());
                orgModel.setYzjOrgId(yzjOrgId);
                orgModelList.add(orgModel);
            }
        }
        if (orgModelList.isEmpty()) {
            return;
        }

        // deleteById reports each param's result on the param itself, which the loop below reads.
        YzjServiceFactory.getOrgService(yzjConfig).deleteById(orgModelList);

        for (YzjOrgParam yzjOrgParam : orgModelList) {
            if (yzjOrgParam.isSuccess()) {
                // A successful delete clears the entity's yzj id, so the organization no longer
                // refers to it.
                dataEntityMap.get(yzjOrgParam.getId()).getDataEntity().set("fyzjorgid", "");
            } else {
                ExtendedDataEntity dataEntity = orgOpContext.getDataEntityMap().get(yzjOrgParam.getId());
                addOrgErrorMessage(dataEntity, yzjOrgParam.getMsg());
            }
        }
    }

    /**
     * Adds an error to each ancestor in the batch of an organization that failed. With separator
     * "!", a failed "01!02" gives "01!02!", which starts with "01!", so organization "01" is
     * flagged, and "01!0" is not.
     */
    private void checkSubError(Map<Long, String> orgLongNumberMap, List<Long> frozeOrgIds) {
        if (orgOpContext.getErrorIds().isEmpty()) {
            return;
        }

        Set<Long> errorIds = new HashSet<>(orgOpContext.getErrorIds());
        Map<Long, ExtendedDataEntity> dataEntityMap = orgOpContext.getDataEntityMap();
        String longNumberSep = orgOpContext.getConfigProvider().getOrgSeparation().getLongNumberSep();
        // Already-frozen organizations keep their own error without flagging their ancestors.
        errorIds.removeAll(frozeOrgIds);
        for (Long id : errorIds) {
            // The failed id is removed from the map, so it is not tested as an ancestor
            // afterwards, and a second call does not spread it again.
            String longNumber = orgLongNumberMap.remove(id) + longNumberSep;
            for (Map.Entry<Long, String> entry : orgLongNumberMap.entrySet()) {
                // Ancestors already in error are skipped; each of the others receives M00215
                // naming the failed organization.
                if (longNumber.startsWith(entry.getValue() + longNumberSep) && !errorIds.contains(entry.getKey())) {
                    ExtendedDataEntity dataEntity = dataEntityMap.get(id);
                    addErrorMessage(dataEntityMap.get(entry.getKey()),
                            OrgMessage.getMessage("M00215", dataEntity.getDataEntity().getString("name")));
                }
            }
        }
    }
}

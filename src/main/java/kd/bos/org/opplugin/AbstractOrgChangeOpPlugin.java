/*
 * Turns the handover option into per-org maps before validators are added. After the transaction
 * it regroups them by business type for the orgs handed to that event, then calls
 * addNewHandoverOrg. Subclasses add validators through onAddOrgValidators, name their change type
 * and create the handover records. orgBizHandoverMap, filled first, is the only source of
 * validBizOrgHandoverMap.
 */
package kd.bos.org.opplugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.org.utils.OrgChangeType;

/**
 * 组织变更（如业务冻结）操作插件基类。
 * <p>
 * 输入：操作参数 {@value #OPTION_HANDOVER}，JSON 数组，每行一个组织在一个业务类型上的变更及移交组织，
 * 如 {@code [{"org": 11, "biz": 15, "handoverorg": 10}]}；handoverorg 缺省为 0，即不移交。
 * 校验器加入之前据此建好 orgBizHandoverMap；组织结构随操作保存后，未出错组织的移交关系记入
 * validBizOrgHandoverMap，再调用 addNewHandoverOrg。
 * </p>
 */
public abstract class AbstractOrgChangeOpPlugin extends AbstractOrgOpPlugin {

    public static final String OPTION_HANDOVER = "orgbizhandover";

    /** 组织 -> 业务类型 -> 移交组织 */
    protected Map<Long, Map<Long, Long>> orgBizHandoverMap = new HashMap<>();
    /** 业务类型 -> 组织 -> 移交组织，只含通过校验的组织 */
    protected Map<Long, Map<Long, Long>> validBizOrgHandoverMap = new HashMap<>();
    /** 组织 -> 组织树 -> 提示信息 */
    protected Map<Long, Map<Long, Set<String>>> orgViewErrorMap = new HashMap<>();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // An absent option gives an empty string and leaves orgBizHandoverMap empty.
        String input = getOption().getVariableValue(OPTION_HANDOVER, "");
        if (StringUtils.isNotBlank(input)) {
            // Ids are parsed from their text form, so both numbers and numeric strings work, and a
            // repeated org and biz pair keeps the last row's handover org. E.g.
            // [{"org":11,"biz":15,"handoverorg":10},{"org":11,"biz":16}] gives {11:{15:10,16:0}}.
            for (Object row : SerializationUtils.fromJsonString(input, List.class)) {
                Map<?, ?> rowMap = (Map<?, ?>) row;
                Object handoverOrg = rowMap.get("handoverorg");
                orgBizHandoverMap.computeIfAbsent(toLong(rowMap.get("org")), k -> new HashMap<>())
                        .put(toLong(rowMap.get("biz")), handoverOrg == null ? 0L : toLong(handoverOrg));
            }
        }
        // Called after parsing, so validators added by subclasses can read orgBizHandoverMap.
        onAddOrgValidators(e);
    }

    private static Long toLong(Object value) {
        return Long.valueOf(value.toString());
    }

    /**
     * 加入各变更的校验器
     */
    protected void onAddOrgValidators(AddValidatorsEventArgs e) {
    }

    protected abstract OrgChangeType getOrgChangeType();

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Inverts the map from org -> biz to biz -> org for the orgs handed to this event; e.g.
        // {11:{15:10}} becomes {15:{11:10}}, and orgs with no input rows add nothing.
        for (DynamicObject orgObj : e.getDataEntities()) {
            long orgId = orgObj.getLong("id");
            orgBizHandoverMap.getOrDefault(orgId, Map.of()).forEach((bizId, handoverOrgId) ->
                    validBizOrgHandoverMap.computeIfAbsent(bizId, k -> new HashMap<>()).put(orgId, handoverOrgId));
        }
        // Runs once for the whole batch, after every org has been regrouped.
        addNewHandoverOrg();
    }

    /**
     * 组织结构保存后，按 validBizOrgHandoverMap 新增移交关系
     */
    protected void addNewHandoverOrg() {
    }
}

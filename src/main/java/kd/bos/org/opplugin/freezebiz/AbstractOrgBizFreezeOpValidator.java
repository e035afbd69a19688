package kd.bos.org.opplugin.freezebiz;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.AbstractOrgOpValidator;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.orm.util.CollectionUtils;

/**
 * 业务组织业务冻结操作校验
 * <p></p>
 * 传入组织-》业务类型-》移交业务组织的映射，只校验有移交关系的业务类型对应的组织树
 **/
public abstract class AbstractOrgBizFreezeOpValidator extends AbstractOrgOpValidator {

    /**
     * 组织-》业务类型-》移交业务组织
     */
    protected Map<Long, Map<Long, Long>> orgBizHandoverMap;
    /**
     * 组织-》组织树-》提示信息
     */
    protected final Map<Long, Map<Long, Set<String>>> orgViewErrorMap;

    /**
     * Both maps are held by reference, so errors recorded here are seen by whoever passed
     * orgViewErrorMap in.
     */
    public AbstractOrgBizFreezeOpValidator(
            OrgOpContext orgOpContext,
            Map<Long, Map<Long, Long>> orgBizHandoverMap,
            Map<Long, Map<Long, Set<String>>> orgViewErrorMap) {
        super(orgOpContext);
        this.orgBizHandoverMap = orgBizHandoverMap;
        this.orgViewErrorMap = orgViewErrorMap;
    }

    /**
     * Final, so subclasses plug in only through validateBizStructure and customValidate. Structure
     * rows lacking a view, a business type or a handover target are skipped.
     */
    @Override
    public final void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            long orgId = orgObj.getLong("id");
            Map<Long, Long> bizHandoverOrgMap = orgBizHandoverMap.get(orgId);
            if (CollectionUtils.isEmpty(bizHandoverOrgMap)) {
                continue;
            }
            DynamicObjectCollection structureCol = orgObj.getDynamicObjectCollection("structure");
            for (DynamicObject structureObj : structureCol) {
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                if (viewObj == null) {
                    continue;
                }
                DynamicObject bizObj = viewObj.getDynamicObject("treetypeid");
                if (bizObj == null) {
                    continue;
                }
                long bizId = bizObj.getLong("id");
                Long handoverOrgId = bizHandoverOrgMap.get(bizId);
                if (handoverOrgId == null) {
                    continue;
                }
                validateBizStructure(dataEntity, structureObj, bizId, handoverOrgId);
            }
        }
        // Runs once after all orgs, not once per org.
        customValidate();
    }

    /**
     * 各实现类自定义校验逻辑
     */
    protected void customValidate() {
    }

    /**
     * 校验业务树组织
     *
     * @param dataEntity 待校验数据包
     * @param structureObj 待校验树组织结构信息
     * @param bizId 待校验的业务类型id
     * @param handoverOrgId 将该类型交接给哪个业务组织
     */
    protected abstract void validateBizStructure(ExtendedDataEntity dataEntity, DynamicObject structureObj, long bizId, long handoverOrgId);

    /**
     * 添加组织冻结校验失败原因，同时按组织、组织树记录提示信息
     *
     * @param error 错误信息
     * @param dataEntity 对应的校验数据包
     * @param viewId 是错误信息对应的组织树id，可以为0，即为不指定
     */
    protected void addViewError(String error, ExtendedDataEntity dataEntity, long viewId) {
        addErrorMessage(dataEntity, error);
        // Errors are grouped by org id and then by tree id, with tree 0 holding errors not tied to
        // a tree. LinkedHashSet keeps insertion order and drops repeated texts.
        Map<Long, Set<String>> viewErrorMap = orgViewErrorMap.computeIfAbsent(dataEntity.getDataEntity().getLong("id"), v -> new HashMap<>(64));
        viewErrorMap.computeIfAbsent(viewId, v -> new LinkedHashSet<>()).add(error);
    }

    /**
     * 添加冻结状态校验失败原因
     *
     * @param errorCode 错误代码
     * @param dataEntity 对应的校验数据包
     * @param structureObj 对应的组织结构信息
     */
    protected void addFreezeStatusError(String errorCode, ExtendedDataEntity dataEntity, DynamicObject structureObj) {
        DynamicObject viewObj = structureObj.getDynamicObject("view");
        // Without a view, the error is filed under tree 0; without a business type, the message is
        // built with no business name.
        long viewId = 0L;
        String bizName = "";
        if (viewObj != null) {
            viewId = viewObj.getLong("id");
            DynamicObject bizObj = viewObj.getDynamicObject("treetypeid");
            if (bizObj != null) {
                bizName = bizObj.getString("name");
            }
        }
        String error = OrgMessage.getMessage(errorCode, bizName);
        addViewError(error, dataEntity, viewId);
    }
}

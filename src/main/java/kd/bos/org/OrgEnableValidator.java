/*
 * Validates enabling, but only when OrgUnitServiceHelper.isGalaxyUltimate() is true. Entities
 * whose orgpattern has patterntype "1" are counted against a limit, and those beyond it get an
 * error.
 */
package kd.bos.org;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.utils.OrgUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 解禁校验器
 */
public class OrgEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
        validateOrgPattern();
    }

    /**
     * 银河版解禁法人组织时，简单判断法人组织数未超过数量
     */
    private void validateOrgPattern() {
        if (!OrgUnitServiceHelper.isGalaxyUltimate()) {
            return;
        }
        // -1 means not yet loaded; both values are fetched on the first matching entity and reused
        // for the rest of the batch.
        int corporateOrgCount = -1;
        int corporateLimitCount = -1;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            DynamicObject patternObj = orgObj.getDynamicObject("orgpattern");
            if (patternObj != null && "1".equals(patternObj.getString("patterntype"))) {
                if (corporateOrgCount == -1) {
                    corporateOrgCount = OrgUtils.getCorporateOrgIds(false).size();
                }

                if (corporateLimitCount == -1) {
                    corporateLimitCount = OrgUnitServiceHelper.getCorporateLimitCountOfGalaxy();
                }

                // The running count grows by one per accepted entity, so the batch cannot pass the
                // limit. E.g. with limit 5 and count 4, the first entity is accepted and the count
                // becomes 5; the second is rejected with excess 5 - 5 + 1 = 1.
                if (corporateOrgCount >= corporateLimitCount) {
                    this.addErrorMessage(dataEntity, OrgMessage.getMessage("M00152", new Object[]{corporateLimitCount, corporateOrgCount - corporateLimitCount + 1}));
                } else {
                    corporateOrgCount += 1;
                }
            }
        }
    }

}

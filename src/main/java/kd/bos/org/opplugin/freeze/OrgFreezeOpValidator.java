/*
 * Supplies the step that AbstractOrgFreezeOpValidator runs on its org parameter list: handing the
 * list to OrgUnitServiceHelper.freeze.
 */
package kd.bos.org.opplugin.freeze;

import java.util.List;

import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 业务组织冻结校验
 *
 */
public class OrgFreezeOpValidator extends AbstractOrgFreezeOpValidator {

    @Override
    protected void doOperation(List<OrgParam> orgParamList) {
        OrgUnitServiceHelper.freeze(orgParamList);
    }
}

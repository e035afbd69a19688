/*
 * Sets the change type used by the base plugin for business freeze forms to BIZFREEZE.
 */
package kd.bos.org.change;

import kd.bos.org.utils.OrgChangeType;

/*
 * 单据表单：组织变更-业务冻结-表单插件
 *
 * @影响点：组织变更-业务冻结
 */
public class OrgChangeBizFreezeFormPlugin extends AbstractOrgChangeOperationFormPlugin {

	@Override
	protected OrgChangeType getChangeType() {

		return OrgChangeType.BIZFREEZE;
	}

}

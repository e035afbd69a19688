/*
 * Sets the change type to BIZUNFREEZE and, on initialize, sets the show parameter
 * "isOnlyShowDisabledOrg" to true for unfreeze forms.
 */
package kd.bos.org.change;

import kd.bos.org.utils.OrgChangeType;

/*
 * 单据表单：组织变更-业务解冻-表单插件
 *
 * @影响点：组织变更-业务解冻
 */
public class OrgChangeBizUnfreezeFormPlugin extends AbstractOrgChangeOperationFormPlugin {

	@Override
	public void initialize() {
		super.initialize();

		this.getView().getFormShowParameter().setCustomParam("isOnlyShowDisabledOrg", true);
	}

	@Override
	protected OrgChangeType getChangeType() {

		return OrgChangeType.BIZUNFREEZE;
	}

}

/*
 * Same filter sequence as OrgController, applied to structure rows directly: freeze state,
 * leaf-only and range use the org, isfreeze and isleaf fields. No view-number filter is added
 * here, and the base id set is matched on "org".
 */
package kd.bos.org.controller;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class OrgStructureController extends AbstractOrgController {

	@Override
	public final void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
		super.buildBaseDataCoreFilter(event);
		
		ListShowParameter listShowParameter = event.getListShowParameter();
		
		//判断是否仅显示冻结组织
		Object isOnlyShowDisabledOrg = listShowParameter.getCustomParam("isOnlyShowDisabledOrg");
		// With view type "15", frozen ids come from the cached business-freeze lookup; otherwise
		// the row's own isfreeze flag is used.
		if (isOnlyShowDisabledOrg != null && (Boolean) isOnlyShowDisabledOrg) {
            if ("15".equals(getOrgViewType())) {
                event.getQfilters().add(new QFilter("org", "in", getBizFreezeOrgUnitIds()));
            } else {
                event.getQfilters().add(new QFilter("isfreeze", "=", Boolean.TRUE));
            }
		} else if(!isIncludeFreeze(event)) {
			event.getQfilters().add(new QFilter("isfreeze", "=", Boolean.FALSE));
		}
		
		//是否仅显示末级组织
        if (isOnlyDisplayOrgLeaves(listShowParameter)) {
            event.getQfilters().add(new QFilter("isleaf", "=", true));
        }
        
        // 仅显示范围组织,添加范围组织内容
        Object rangeOrgList = listShowParameter.getCustomParams().get("range");
        if (rangeOrgList != null) {
            event.getQfilters().add(new QFilter("org", "in", rangeOrgList));
        }
	}
	
	@Override
	public String getOrgFilterPropertyName() {
		return "org";
	}
}

/*
 * After the base filters, adds org filters reached through the structure path: view number, frozen
 * state, leaf-only and an optional id range. The method is final, so subclasses adjust it only
 * through the hook and the default getters.
 */
package kd.bos.org.controller;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 组织控制器基类
 */
public class OrgController extends AbstractOrgController {

	@Override
	public final void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
		
		super.buildBaseDataCoreFilter(event);
		
		String orgViewNumber = getOrgViewNumber();
		ListShowParameter listShowParameter = event.getListShowParameter();
		
		if(StringUtils.isNotBlank(orgViewNumber)) {
			QFilter viewFilter = new QFilter("structure.view.number", "=", orgViewNumber);
			event.getQfilters().add(viewFilter);
		}
		
		//判断是否仅显示冻结组织
		Object isOnlyShowDisabledOrg = listShowParameter.getCustomParam("isOnlyShowDisabledOrg");
		// When frozen-only is requested and the view type is "15", frozen ids come from
		// getBizFreezeOrgUnitIds. Other view types use the structure flag. Without that request,
		// frozen orgs are removed only when isIncludeFreeze returns false.
		if (isOnlyShowDisabledOrg != null && (Boolean) isOnlyShowDisabledOrg) {
		    if ("15".equals(getOrgViewType())) {
		        event.getQfilters().add(new QFilter("id", "in", getBizFreezeOrgUnitIds()));
            } else {
                event.getQfilters().add(new QFilter("structure.isfreeze", "=", Boolean.TRUE));
            }
		} else if(!isIncludeFreeze(event)) {
			event.getQfilters().add(new QFilter("structure.isfreeze", "=", Boolean.FALSE));
		}
		
		//是否仅显示末级组织
        if (isOnlyDisplayOrgLeaves(listShowParameter)) {
            event.getQfilters().add(new QFilter("structure.isleaf", "=", true));
        }
        
        // 仅显示范围组织,添加范围组织内容
        Object rangeOrgList = listShowParameter.getCustomParams().get("range");
        // The range param is passed as-is as the "in" operand, without conversion.
        if (rangeOrgList != null) {
            event.getQfilters().add(new QFilter("id", "in", rangeOrgList));
        }
	}
}

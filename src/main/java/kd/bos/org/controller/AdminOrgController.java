/*
 * Org controller whose default view type and number are "01"; its other-filter hook only delegates
 * to the empty inherited one.
 */
package kd.bos.org.controller;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/**
 * 行政组织控制器基类
 */
public class AdminOrgController extends OrgController {
	@Override
	public void buildBaseDataCoreOtherFilter(BaseDataCustomControllerEvent event) {
		super.buildBaseDataCoreOtherFilter(event);
	}
	
	@Override
	protected String getDefaultOrgViewType() {
		return "01";
	}
	
	@Override
	protected String getDefaultOrgViewNumber() {
		return "01";
	}
}

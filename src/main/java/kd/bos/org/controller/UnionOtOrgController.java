/*
 * Org unit controller whose default view type and number are "20".
 */
package kd.bos.org.controller;

/**
 * 工会组织控制器基类
 */
public class UnionOtOrgController extends OrgUnitController {

	@Override
	protected String getDefaultOrgViewType() {
		return "20";
	}
	
	@Override
	protected String getDefaultOrgViewNumber() {
		return "20";
	}
}

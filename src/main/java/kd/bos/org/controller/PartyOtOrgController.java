/*
 * Org unit controller whose default view type and number are "19".
 */
package kd.bos.org.controller;

/**
 * 党组织控制器基类
 */
public class PartyOtOrgController extends OrgUnitController {

	@Override
	protected String getDefaultOrgViewType() {
		return "19";
	}
	
	@Override
	protected String getDefaultOrgViewNumber() {
		return "19";
	}
}

/*
 * Org controller whose other-filter hook only delegates to its parent; the view defaults are
 * inherited.
 */
package kd.bos.org.controller;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/**
 * 业务组织过滤器
 */
public class OrgUnitController extends OrgController {

	@Override
    public void buildBaseDataCoreOtherFilter(BaseDataCustomControllerEvent event) {
	    super.buildBaseDataCoreOtherFilter(event);
	}

}

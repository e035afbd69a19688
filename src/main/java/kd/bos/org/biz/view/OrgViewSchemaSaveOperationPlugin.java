/*
 * Registers the save validator so that saving a view schema record also checks that existing
 * records keep their number.
 */
package kd.bos.org.biz.view;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 业务组织接入方案，保存事件
 */
public class OrgViewSchemaSaveOperationPlugin extends AbstractOperationServicePlugIn {

	// 执行规则校验
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);

		// 校验规则：OrgViewSchemaSaveValidator
		e.addValidator(new OrgViewSchemaSaveValidator());
	}

}

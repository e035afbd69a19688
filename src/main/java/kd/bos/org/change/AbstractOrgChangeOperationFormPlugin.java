/*
 * Serves as the base form plugin for org change operations. On a new record it fills "changetype"
 * from the show-parameter custom param, or falls back to the subclass's change type when the param
 * is null. It then clears the modified flag.
 */
package kd.bos.org.change;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.org.utils.OrgChangeType;

/*
 * 单据表单：组织变更操作-抽象表单插件
 */
public abstract class AbstractOrgChangeOperationFormPlugin extends AbstractFormPlugin
		implements BeforeF7SelectListener {

	@Override
	public void beforeF7Select(final BeforeF7SelectEvent event) {

	}

	@Override
	public void afterCreateNewData(EventObject e) {

		// 设置：changetype(操作类型)
		if (StringUtils.isBlank(this.getModel().getValue("changetype"))) {
			Object changeType = this.getView().getFormShowParameter().getCustomParam("changetype");
			if (changeType == null) {
				changeType = this.getChangeType().getChangeType();
			}
			this.getModel().setValue("changetype", changeType);
		}
		// This runs even when nothing was set, so the prefilled default does not mark the form as
		// changed.
		this.getModel().setDataChanged(false);
	}

	// 获取变更类型
	protected abstract OrgChangeType getChangeType();

}

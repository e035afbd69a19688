/*
 * Before a view-schema delete runs, joins the entity numbers from
 * OrgViewSchemaRefrenceChecker.getIgnoreRefEntity(true) into one comma-separated string and stores
 * it as the operation variable ignorerefentityids.
 */
package kd.bos.org.biz.view;

import java.util.Set;
import java.util.StringJoiner;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 组织方案删除后台服务插件
 */
public class OrgViewSchemaDeleteServicePlugin extends AbstractOperationServicePlugIn {

	/**
	 * 设置删除时忽略引用检查的实体
	 * @param e
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		StringJoiner sj = new StringJoiner(",");
		Set<String> ignoreRefEntity = OrgViewSchemaRefrenceChecker.getIgnoreRefEntity(true);
		for(String entityNumber : ignoreRefEntity) {
			sj.add(entityNumber);
		}
		// An empty set gives an empty string.
		this.getOption().setVariableValue("ignorerefentityids", sj.toString());

	}



}

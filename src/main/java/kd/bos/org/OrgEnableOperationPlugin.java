/*
 * Enable-operation plugin. It loads orgpattern for OrgEnableValidator, plus disabler and
 * disabledate. Before the transaction it resets disabler to 0L and disabledate to null on each
 * entity, clearing what the disable plugin stamps.
 */
package kd.bos.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * <p>
 * 解禁操作服务插件
 * </p>
 **/
public class OrgEnableOperationPlugin extends OrgOperationServicePlugIn {
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    List<String> fieldKeys = e.getFieldKeys();
    // orgpattern is read by OrgEnableValidator.validateOrgPattern to find entities whose
    // patterntype is "1".
    fieldKeys.add("orgpattern");

    fieldKeys.add("disabler");
    fieldKeys.add("disabledate");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {
    super.onAddValidators(e);
    e.addValidator(new OrgEnableValidator());
  }

  /*
  * 清空disabler、disabledate
  */
  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

    DynamicObject[] dataEntities = e.getDataEntities();
    for (DynamicObject dynamicObject : dataEntities) {
      dynamicObject.set("disabler", 0L);
      dynamicObject.set("disabledate", null);
    }
  }
}

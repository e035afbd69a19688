/*
 * Disable-operation service plugin. It loads the disabler and disabledate fields and adds
 * OrgDisableValidator after the parent's validators. Before the operation transaction it stamps
 * each entity with the current user id and one shared timestamp.
 */
package kd.bos.org;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * <p>
 * 禁用操作服务插件
 * </p>
 **/
public class OrgDisableOperationPlugin extends OrgOperationServicePlugIn {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    // Adding these keys loads the fields onto the entities, so beforeExecuteOperationTransaction
    // can set them.
    List<String> fieldKeys = e.getFieldKeys();
    fieldKeys.add("disabler");
    fieldKeys.add("disabledate");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {
    super.onAddValidators(e);
    e.addValidator(new OrgDisableValidator());
  }

  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    long currUserId = RequestContext.get().getCurrUserId();
    // One Date is made for the batch, so every entity gets the same disable time.
    Date date = new Date();
    DynamicObject[] dataEntities = e.getDataEntities();
    for (DynamicObject dynamicObject : dataEntities) {
      dynamicObject.set("disabler", currUserId);
      dynamicObject.set("disabledate", date);
    }
  }
}

/*
 * Attaches an organization to a parent chosen on the form in one or more views, then saves it. On
 * confirm, subclasses first validate the parent. After a successful confirm, each selected view
 * reuses its existing structure row or gets a new one, and setStructureParent applies the chosen
 * parent. The org is then saved with the bos_org save operation, and the form either closes or
 * shows an error.
 */
package kd.bos.org;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 组织结构新增（移动）表单插件的基类：在表单上选定上级组织后确定，为所选视图设置组织结构的上级组织并保存。
 * 各类组织的表单由此派生，决定校验上级、所选视图、已有结构及如何设置上级。
 */
public abstract class OrgUnitStructureCreateFormPlugin extends AbstractFormPlugin {

    /** 上级组织字段 */
    protected static final String KEY_PARENT = "parent";
    /** 确定操作 */
    protected static final String OP_CONFIRM = "confirm";

    /**
     * 确定前校验上级组织，不通过时取消操作
     */
    protected abstract void validateParent(BeforeDoOperationEventArgs operationEvent);

    /**
     * 要设置结构的视图（bos_org_viewschema）的过滤条件
     */
    protected abstract QFilter getCheckedViewFilter();

    /**
     * 组织已有的结构，按视图ID
     */
    protected abstract Map<Long, DynamicObject> getExistsViewStructureMap();

    /**
     * 设置视图中结构的上级组织
     */
    protected abstract void setStructureParent(DynamicObject structureObj, long viewId, long currentParentId);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        // Other operations pass through without parent validation.
        if (OP_CONFIRM.equals(((FormOperate) e.getSource()).getOperateKey())) {
            validateParent(e);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // Runs only after a confirm that succeeded.
        if (!OP_CONFIRM.equals(((FormOperate) e.getSource()).getOperateKey()) || !e.getOperationResult().isSuccess()) {
            return;
        }
        // 已有结构的视图设置其上级，没有结构的视图新增一行结构
        Map<Long, DynamicObject> existsStructureMap = getExistsViewStructureMap();
        DynamicObjectCollection structureCol = getModel().getEntryEntity("structure");
        long currentParentId = getCurrentParentId();
        // The views come from bos_org_viewschema through the subclass filter; a view found in
        // existsStructureMap reuses its row, and any other view gets a new row in the model's
        // structure entry with its view set.
        for (DynamicObject viewObj : QueryServiceHelper.query("bos_org_viewschema", "id",
                new QFilter[] {getCheckedViewFilter()})) {
            long viewId = viewObj.getLong("id");
            DynamicObject structureObj = existsStructureMap.get(viewId);
            if (structureObj == null) {
                structureObj = structureCol.addNew();
                structureObj.set("view", viewId);
            }
            setStructureParent(structureObj, viewId, currentParentId);
        }
        // The form model's whole data entity is saved, including rows added above; on failure only
        // the first error or validation message is shown.
        OperationResult result = OperationServiceHelper.executeOperate("save", "bos_org",
                new DynamicObject[] {getModel().getDataEntity()}, OperateOption.create());
        if (result.isSuccess()) {
            getView().close();
        } else {
            getView().showErrorNotification(result.getAllErrorOrValidateInfo().get(0).getMessage());
        }
    }

    /**
     * 表单上选定的上级组织ID，未选时为0
     */
    protected long getCurrentParentId() {
        DynamicObject parent = (DynamicObject) getModel().getValue(KEY_PARENT);
        return parent == null ? 0L : parent.getLong("id");
    }

    protected void setCurrentParent(DynamicObject structureObj, long parentId) {
        // A 0 id is stored as null, so an org with no chosen parent gets no viewparent rather than
        // a reference to id 0.
        structureObj.set("viewparent", parentId == 0L ? null : parentId);
    }
}

/*
 * Drives the org change plan form. The user picks a function type (bizbasedata) and an execution
 * date, then adds entry rows that pair that function with organizations chosen from a multi-select
 * org list. Changing the function or the date runs a query for an enabled, pending plan with the
 * same date, change type and function, and offers to open that plan instead. The page cache
 * carries state between events: the previous function id, which marks the next bizbasedata change
 * as one to skip, and a JSON set of allowed function ids. Confirm dialogs come back through
 * confirmCallBack by callback id, org picks come back through closedCallBack, and saving is
 * blocked while the entry is empty.
 */
package kd.bos.org.change;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.utils.TaskStatus;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 《组织变更单》的表单插件
 */
public class OrgChangeConfigFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * Page cache key for the JSON-serialized set of function ids allowed in the bizbasedata F7;
     * getBizList fills it on first use and reads it afterwards.
     */
    private static final String BIZ_LIST_CACHE = "biz_list_cache";
    private static final String BIZ_BASEDATA = "bizbasedata";
    /**
     * Page cache key for the previous function id. While it is present, propertyChanged treats the
     * next bizbasedata change as an initialization or a restore, ignores it and removes the key.
     */
    private static final String OLD_BIZ_BASEDATA_ID = "oldBizBaseDataId";

    @Override
    public void initialize() {
        BasedataEdit bizBaseDataEdit = this.getControl(BIZ_BASEDATA);
        // The function type is mandatory because the org F7s, the duplicate-plan query and the
        // save handler all read it.
        bizBaseDataEdit.setMustInput(true);
    }

    @Override
    public void registerListener(EventObject e) {
        // 分录栏工具栏增加监听
        this.addItemClickListeners("entryentitytoolbarap");
        // 保存按钮
        this.addClickListeners("btnsave");

        // 可变更到的组织编辑
        OrgEdit orgEdit = this.getControl("handoverorg");
        // Every F7 field registered here is handled by beforeF7Select: org fields get single
        // selection and function-scoped filters there, and bizbasedata gets the id filter.
        orgEdit.addBeforeF7SelectListener(this);

        // 设置上级部门为F7字段
        orgEdit = this.getControl("parent");
        orgEdit.addBeforeF7SelectListener(this);
        // 设置原上级部门为F7字段
        orgEdit = this.getControl("oldParent");
        orgEdit.addBeforeF7SelectListener(this);

        // 设置职能和视图为F7字段
        BasedataEdit basedataEdit = this.getControl("biz");
        basedataEdit.addBeforeF7SelectListener(this);
        basedataEdit = this.getControl("view");
        basedataEdit.addBeforeF7SelectListener(this);

        // 基础类型
        basedataEdit = this.getControl(BIZ_BASEDATA);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new plan can start with a function and a date already set. If a pending plan already
        // matches them, the date is cleared so the user has to choose again.
        if (getExistsIdByExecutionDate() > 0) {
            // 当日已存在相同类型的组织变更方案
            getModel().setValue("executiondate", null);
        }

        // 不置为修改状态
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Fills the header function type from the entry rows before the view-status tweak hides
        // the selection column.
        initBizBaseData();

        updateViewStatusControlMetadata();

        // 不置为修改状态
        getModel().setDataChanged(false);
    }

    /**
     * 重新打开变更单据时，初始化bizbasedata字段
     */
    private void initBizBaseData() {
        DynamicObject dataEntity =  getModel().getDataEntity();
        if (getModel().getValue(BIZ_BASEDATA) != null) {
            // 字段有值，直接return
            return;
        }

        // Collects the distinct function ids used by the entry rows. For example, rows with
        // functions 5, 5, 7 give [5, 7] and the header stays empty, while rows 5, 5 give [5] and
        // the header is set to 5.
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        List<Object> bizPkList = new ArrayList<>(entryEntity.size());
        for (DynamicObject rowObj : entryEntity) {
            DynamicObject bizObj = rowObj.getDynamicObject("biz");
            if (bizObj != null) {
                Object bizObjPkValue = bizObj.getPkValue();
                if (!bizPkList.contains(bizObjPkValue)) {
                    bizPkList.add(bizObjPkValue);
                }
            }
        }

        if (bizPkList.size() == 1) {
            Object bizObjPkValue = bizPkList.get(0);
            // The id is cached before setValue so that the propertyChanged raised by setValue is
            // recognized as initialization and triggers neither a prompt nor the duplicate query.
            this.getPageCache().put(OLD_BIZ_BASEDATA_ID, bizObjPkValue.toString());
            getModel().setValue(BIZ_BASEDATA, bizObjPkValue);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        boolean loadExistsChangeRecord = false;
        if (BIZ_BASEDATA.equals(propName)) {
            // The key is set only by initBizBaseData and by the decline path of the
            // function-change prompt. Either way, this change did not come from the user.
            if (this.getPageCache().get(OLD_BIZ_BASEDATA_ID) != null) {
                // 字段值变更是初始化或还原旧值所致
                this.getPageCache().remove(OLD_BIZ_BASEDATA_ID);
                return;
            }

            // Only the first ChangeData is examined.
            ChangeData changeData = e.getChangeSet()[0];
            // An allowed change goes straight to the duplicate check. Otherwise the old id is
            // cached and the user is asked; confirmCallBack handles the answer under
            // "changeBizBaseData".
            if (changeBizAble(changeData)) {
                loadExistsChangeRecord = true;
            } else {
                // 保留旧的值
                DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
                // oldValue cannot be null here, because changeBizAble returns true when the old
                // value is null.
                this.getPageCache().put(OLD_BIZ_BASEDATA_ID, oldValue.getPkValue().toString());
                this.getView().showConfirm(ResManager.loadKDString("切换职能类型将删除全部已选的组织。确认切换吗？", "OrgChangeConfigFormPlugin_0", "bos-org-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("changeBizBaseData"));
            }
        } else if ("executiondate".equals(propName)) {
            loadExistsChangeRecord = true;
        }

        if (loadExistsChangeRecord) {
            // 查询当日同类型是否有组织变更方案
            long existsId = getExistsIdByExecutionDate();
            // The found id is passed as the dialog's custom value as a string, and confirmCallBack
            // parses it back.
            if (existsId > 0L) {
                // 当日已存在相同类型的组织变更方案
                this.getView().showConfirm(ResManager.loadKDString("当天已存在相同类型的组织变更方案，是否打开编辑？", "OrgChangeConfigFormPlugin_1", "bos-org-formplugin"), null, MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("loadExistsChangeRecord"), null, Long.toString(existsId));
            }
        }
    }

    /**
     * 返回职能类型的值是否能变更
     */
    private boolean changeBizAble(ChangeData changeData) {
        // Returns false only when the entry has rows, the old value is set, and the new value is
        // null or has a different id. Example: rows exist, old id 5, new id 7 gives false, which
        // leads to the confirm dialog.
        if (getModel().getEntryEntity("entryentity").isEmpty()) {
            // 无数据，可变更
            return true;
        }

        DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
        if (oldValue == null) {
            // 旧值为空，可变更
            return true;
        }

        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        if (newValue != null && Objects.equals(oldValue.getPkValue(), newValue.getPkValue())) {
            // 旧值等于新值，也可变更
            return true;
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        final String callBackId = event.getCallBackId();
        if ("loadExistsChangeRecord".equals(callBackId)) {
            if (MessageBoxResult.Yes == event.getResult()) {
                // Parses the id string that propertyChanged attached to the dialog and loads that
                // existing plan into this view.
                long existsId = Long.parseLong(event.getCustomVaule());
                ((IBillView) this.getView()).load(existsId);
            } else {
                // Declining clears the date. The resulting date change finds no match, because
                // getExistsIdByExecutionDate returns -1 when the date is null, so the prompt does
                // not repeat.
                getModel().setValue("executiondate", null);
            }
        } else if ("changeBizBaseData".equals(callBackId)) {
            if (MessageBoxResult.Yes == event.getResult()) {
                // On accept, the cached old id is discarded and every entry row is deleted, since
                // each row carries the old function.
                this.getPageCache().remove(OLD_BIZ_BASEDATA_ID);
                getModel().deleteEntryData("entryentity");
            } else {
                // On decline, the cached old id is written back. The key is still set, so
                // propertyChanged skips this restore and removes the key.
                getModel().setValue(BIZ_BASEDATA, this.getPageCache().get(OLD_BIZ_BASEDATA_ID));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        if (source instanceof Save) {
            // The plan name is copied from the function's fname just before the save runs.
            DynamicObject bizObj = (DynamicObject) getModel().getValue(BIZ_BASEDATA);
            getModel().setValue("name", bizObj.get("fname"));

            // 保存成功后关闭界面
            ((Save) args.getSource()).getParameter().put("afterOperation", "close");
        }
    }

    /**
     * 分录栏工具栏单击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Only the "addchange" item opens the org picker.
        if ("addchange".equals(itemKey)) {
            showOrgF7();
        }
    }

    /**
     * 弹窗回调
     */
    public void closedCallBack(ClosedCallBackEvent event) {
        // Handles the org list opened by showOrgF7. An empty or cancelled selection adds nothing.
        if ("orgF7CloseCallBack".equals(event.getActionId())) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) event.getReturnData();
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }
            DynamicObject bizObj = (DynamicObject) getModel().getValue(BIZ_BASEDATA);

            // Each selected org becomes one new row with columns biz and org. For example, picking
            // 3 orgs appends 3 rows that all share the current function id.
            TableValueSetter tableValueSetter = new TableValueSetter("biz", "org");
            for (ListSelectedRow row : selectedRows) {
                tableValueSetter.addRow(bizObj.getPkValue(), row.getPrimaryKeyValue());
            }

            ((AbstractFormDataModel) getModel()).batchCreateNewEntryRow("entryentity", tableValueSetter);
        }
    }


    public void beforeClick(BeforeClickEvent evt) {
        final Button button = (Button) evt.getSource();
        // Cancels the click on the save operation when cancelClickSaveButton reports an empty
        // entry; any other button passes through.
        if ("save".equals(button.getOperationKey())
                && cancelClickSaveButton()) {
            evt.setCancel(true);
            return;
        }
    }

    private boolean cancelClickSaveButton() {
        if (getModel().getEntryEntity("entryentity").isEmpty()) {
            // The tip names the current change type so the message reads for that kind of change.
            String changeTypeName = getChangeTypeName();
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请选择要执行%s的组织。", "OrgChangeConfigFormPlugin_4", "bos-org-formplugin"), changeTypeName));
            return true;
        }
        return false;
    }

    private String getChangeTypeName() {
        ComboProp changeTypeProp = (ComboProp) getModel().getProperty("changetype");
        Object changeType = getModel().getValue("changetype");
        // Maps the stored combo value of changetype to its display name.
        return changeTypeProp.getItemByName((String) changeType);
    }

    /**
     * 字段F7弹出前的事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        IDataEntityProperty property = event.getProperty();
        String propertyName = property.getName();

        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        // For org fields such as handoverorg, parent and oldParent, the function filter and the
        // exclusion of already chosen orgs are added only when a function type is set.
        if (property instanceof OrgProp) {
            // 所有组织字段都不能多选
            listShowParameter.setMultiSelect(false);

            // With no function type, setOrgF7BizParameter only shows a tip. The F7 is not
            // cancelled, but no function or exclusion filter is added.
            if (setOrgF7BizParameter(listShowParameter)) {
                setOrgF7FilterParameter(listShowParameter);
            }
        } else if (BIZ_BASEDATA.equals(propertyName)) {
            // Limits the function type F7 to the ids returned by getBizList.
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", getBizList()));
        }
    }

    /**
     * 选择组织
     */
    private void showOrgF7() {
        // A date is required before orgs can be added.
        if (getModel().getValue("executiondate") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“执行日期”。", "OrgChangeConfigFormPlugin_2", "bos-org-formplugin"));
            return;
        }

        // The second argument requests multi-select, so closedCallBack can receive several rows.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("bos_org", true);
        if (setOrgF7BizParameter(listShowParameter)) {
            listShowParameter.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
            listShowParameter.setCustomParam("showAdminOrgViewType", Boolean.FALSE);

            setOrgF7FilterParameter(listShowParameter);
            // A caller can pass isOnlyShowDisabledOrg in this form's custom params, and it is
            // forwarded to the list. Without it, orgs whose structure is frozen are filtered out.
            Object isOnlyShowDisabledOrg = this.getView().getFormShowParameter().getCustomParam("isOnlyShowDisabledOrg");
            if (isOnlyShowDisabledOrg != null) {
                listShowParameter.setCustomParam("isOnlyShowDisabledOrg", isOnlyShowDisabledOrg);
            } else {
                QFilter freezeFilter = new QFilter("structure.isfreeze", "=", false);
                listShowParameter.getListFilterParameter().getQFilters().add(freezeFilter);
            }

            // The chosen rows come back in closedCallBack under this action id.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "orgF7CloseCallBack"));
            listShowParameter.setF7ClickByFilter(true);
            this.getView().showForm(listShowParameter);
        }
    }

    /**
     * 设置查询F7查询组织的参数
     */
    private boolean setOrgF7BizParameter(ListShowParameter listShowParameter) {
        // Returns false and shows a tip when no function is set, and callers then skip the org
        // list filters. Otherwise the function's fnumber is passed to the list as orgFuncId.
        DynamicObject bizObj = (DynamicObject) getModel().getValue(BIZ_BASEDATA);

        if (bizObj == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“职能类型”。", "OrgChangeConfigFormPlugin_3", "bos-org-formplugin"));
            return false;
        }
        listShowParameter.setCustomParam("orgFuncId", bizObj.getString("fnumber"));
        return true;
    }

    /**
     * 设置F7查询组织数据的过滤条件
     */
    private void setOrgF7FilterParameter(ListShowParameter listShowParameter) {
        // Excludes orgs already in the entry so the picker cannot add the same org twice. For
        // example, rows holding orgs 10 and 11 add the filter id not in {10, 11}.
        Set<Long> selectedOrgIds = new HashSet<>();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        for (DynamicObject rowObj : entryEntity) {
            DynamicObject orgObj = rowObj.getDynamicObject("org");
            if (orgObj != null) {
                // 查询条件中过滤已选的组织
                selectedOrgIds.add(orgObj.getLong("id"));
            }
        }

        if (!selectedOrgIds.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", selectedOrgIds));
        }
    }

    /**
     * 获取职能中为基础类型的职能ID
     *
     * @return set of biz id
     */
    private Set<Object> getBizList() {
        // After the first call, the set is read back from the page cache instead of being queried
        // again.
        String bizListCache = this.getPageCache().get(BIZ_LIST_CACHE);
        if (StringUtils.isNotBlank(bizListCache)) {
            return SerializationUtils.fromJsonString(bizListCache, Set.class);
        }

        BizViewQueryParam bizViewQueryParam = new BizViewQueryParam();
        bizViewQueryParam.setOnlyBaseMaintain(true);
        bizViewQueryParam.setOnlyBaseType(true);
        // Queries only functions that are base-maintained and of base type; the map keys are their
        // ids.
        Map<Object, DynamicObject> bizObjMap = OrgUnitServiceHelper.getBiz(bizViewQueryParam);
        // 排除ID为1的职能
        Set<Object> ids = bizObjMap.keySet();
        // Id 1 is removed before the set is cached.
        ids.remove(1L);
        this.getPageCache().put(BIZ_LIST_CACHE, SerializationUtils.toJsonString(ids));

        return ids;
    }

    /**
     * 查询当日同类型、同职能已存在的变更方案ID，不存在时返回-1
     */
    private long getExistsIdByExecutionDate() {
        // Returns -1 when the function or the date is missing, so an incomplete form never reports
        // a match.
        DynamicObject bizObj = (DynamicObject) getModel().getValue(BIZ_BASEDATA);
        if (bizObj == null) {
            return -1;
        }

        Date executionDate = (Date) getModel().getValue("executiondate");
        if (executionDate == null) {
            return -1;
        }

        // A plan matches only when it is enabled, in status A, and has the same date, the same
        // change type and at least one entry row with this function. The id of the first match is
        // returned.
        DynamicObject dataEntity = getModel().getDataEntity();
        QFilter enableFilter = new QFilter("enable", "=", true);
        QFilter statusFilter = new QFilter("executionstatus", "=", TaskStatus.A);
        QFilter dateFilter = new QFilter("executiondate", "=", executionDate);
        QFilter typeFilter = new QFilter("changetype", "=", dataEntity.get("changetype"));
        QFilter bizFilter = new QFilter("entryentity.biz", "=", bizObj.getPkValue());
        QFilter[] filters = new QFilter[]{enableFilter, statusFilter, dateFilter, typeFilter, bizFilter};
        DynamicObject existsRecord = QueryServiceHelper.queryOne("bos_org_changerecord", "id", filters);
        if (existsRecord == null) {
            return -1L;
        }

       return existsRecord.getLong("id");
    }

    /**
     * 返回单据界面状态是否为查看态
     *
     * @return boolean isViewStatus
     */
    private boolean isViewStatus() {
        return OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus());
    }

    /**
     * 更新单据界面的控件元数据
     */
    private void updateViewStatusControlMetadata() {
        // Only in view status is the entry's selection checkbox column hidden.
        if (!isViewStatus()) {
            return;
        }

        Map<String, Object> propMap = new HashMap<>(1);
        // 隐藏选择框列
        propMap.put("selchexkbox", false);

        this.getView().updateControlMetadata("entryentity", propMap);
    }

}

/*
 * Adds organization-relation rows that link the business unit given as the custom parameter
 * orgNodeId to the organizations picked in the entryentity grid. Clicking btadd first runs a
 * permission check in beforeItemClick. If that passes, itemClick validates the rows, asks before
 * overriding an existing default, and saves one bos_org_orgrelation_dept record per filled row.
 * The org picker hides organizations already related to that unit or already chosen in the grid.
 * Ticking isdefaulttoorg on one row clears it on the others, and the relation-type record used for
 * saving is loaded once and kept in a field.
 */
package kd.bos.org.duty;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * <pre>
 *  组织关系设置表单插件基类，新增时按权限控制
 * </pre>
 */
public abstract class AbstractOrgRelationSettingFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * 组织关系类型
     */
    protected static final String KEY_TYPERELATION = Long.toString(585511977942548480L);
    /**
     * 实体编码
     */
    protected static final String ENTITY_ORG_ORGRELATION = "bos_org_orgrelation";
    /**
     * Entity that the save writes to; the add-permission check is made against it as well.
     */
    protected static final String ENTITY_ORG_ORGRELATION_DEPT = "bos_org_orgrelation_dept";
    protected static final String ENTITY_ORG_RELATION_DEPTUNIT = "bos_org_relation_deptunit";

    /**
     * 字段名： 是否默认 - 属主
     */
    protected static final String FIELD_IS_DEFAULT_TO_ORG = "isdefaulttoorg";
    /**
     * 字段名: 是否默认 - 行政组织
     */
    protected static final String FIELD_IS_DEFAULT_FROM_ORG = "isdefaultfromorg";
    /***
     * 覆盖确认的callBackId
     */
    protected static final String CALLBACK_CONFIRM_OVERRIDE = "confirmOverride";

    /**
     * Null until getUnitDeptTypeRelationObj first runs, then reused for every save made by this
     * plugin instance.
     */
    private DynamicObject unitDeptTypeRelationObj;

    /**
     * Registers this plugin as the F7 listener of the org field so beforeF7Select can narrow its
     * list. Also adds a toolbar listener whose two callbacks split the add button into a
     * permission check and the save.
     */
    @Override
    public void registerListener(EventObject e) {
        // Lets the base class register its own listeners before the ones added here.
        super.registerListener(e);

        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);

        Toolbar mainToolBar = this.getControl("toolbarap");
        mainToolBar.addItemClickListener(new ItemClickListener() {
            @Override
            public void beforeItemClick(BeforeItemClickEvent evt) {
                // 单击新增时判断权限
                String itemKey = evt.getItemKey();
                // Only btadd is checked; other toolbar items pass through untouched.
                if ("btadd".equals(itemKey)) {
                    beforeSaveDuty(evt);
                }
            }

            @Override
            public void itemClick(ItemClickEvent evt) {
                // For btadd this runs only when beforeItemClick did not cancel the event.
                if ("btadd".equals(evt.getItemKey())) {
                    saveOrgDuty();
                }
            }
        });
    }

    /**
     * 组织职责设置前置保存，权限判断
     *
     * @param evt 菜单项单击事件
     */
    protected void beforeSaveDuty(BeforeItemClickEvent evt) {
        // 当前用户
        long currUserId = RequestContext.get().getCurrUserId();

        String appId = getView().getFormShowParameter().getAppId();
        // The check uses the app of the current form and the department relation entity; the same
        // permission item id is reused below to look up its display name.
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, appId,
                ENTITY_ORG_ORGRELATION_DEPT, "47156aff000000ac");

        if (!hasPerm) {

            // Cancelling the click keeps itemClick, and with it the save, from running without the
            // permission.
            evt.setCancel(true);

            // Both names stay empty when the metadata or permission item cannot be loaded, and the
            // message is still shown with blanks in their places.
            String entityName = "";
            String permItemName = "";
            // 实体名称
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(ENTITY_ORG_ORGRELATION_DEPT);
            if (!ObjectUtils.isEmpty(dataEntityType)) {
                entityName = dataEntityType.getDisplayName().getLocaleValue();
            }

            // 权限项名称
            DynamicObject permItem = BusinessDataServiceHelper.loadSingle("47156aff000000ac",
                    "perm_permitem");
            if (!ObjectUtils.isEmpty(permItem)) {
                permItemName = permItem.getLocaleString("name").getLocaleValue();
            }

            String message = String.format(ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                    "OrgDepDutySettingPlugin_6", "bos-org-formplugin"), entityName, permItemName);

            this.getView().showErrorNotification(message);

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the org field is filtered; a blank orgNodeId leaves the list unfiltered.
        if ("org".equals(evt.getProperty().getName())) {
            Object orgNodeId = this.getView().getFormShowParameter().getCustomParam("orgNodeId");
            if (StringUtils.isBlank(orgNodeId)) {
                return;
            }
            Set<Long> exceptOrgIds = new HashSet<>();
            Long orgMemberId = Long.valueOf(orgNodeId.toString());
            // 行政组织作为fromOrg,去除已经作为toOrg的组织

            Set<Long> toOrgIds = this.getToOrgsByFromOrg(KEY_TYPERELATION, orgMemberId);
            // Example: if the unit already relates to organizations 10 and 11 and one grid row
            // holds org 12, the picker gets the filter id not in {10, 11, 12}.
            if (toOrgIds != null && !toOrgIds.isEmpty()) {
                exceptOrgIds.addAll(toOrgIds);
            }

            // 去除已选的组织
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if (Utils.isListNotEmpty(entryEntity)) {
                for (DynamicObject row : entryEntity) {
                    DynamicObject orgObj = row.getDynamicObject("org");
                    if (orgObj != null) {
                        exceptOrgIds.add(orgObj.getLong("id"));
                    }
                }
            }

            if (!exceptOrgIds.isEmpty()) {
                // The cast expects the picker to open as a list; the filter is appended to the
                // list's existing filters rather than replacing them.
                ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
                QFilter filter = new QFilter("id", "not in", exceptOrgIds);
                param.getListFilterParameter().getQFilters().add(filter);
            }
        }
    }

    /**
     * Keeps at most one row flagged isdefaulttoorg, reading only the first entry of the change
     * set. Ticking a row clears the flag on every other ticked row; unticking does nothing.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (FIELD_IS_DEFAULT_TO_ORG.equals(name)) {
            //仅在勾选"默认部门"时处理
            ChangeData changeData = e.getChangeSet()[0];
            // If the reset below fires this handler again, the new value is false and it returns
            // here.
            if (!(Boolean) changeData.getNewValue()) {
                return;
            }

            //行政组织
            Object orgNodeId = this.getView().getFormShowParameter().getCustomParam("orgNodeId");
            // A missing or non-String orgNodeId leaves the ticked row as it is and only shows the
            // select-again message.
            if (ObjectUtils.isEmpty(orgNodeId) || !(orgNodeId instanceof String)) {
                this.getView().showErrorNotification(buildSelectAgainMsg());
                return;
            }

            //将其余行的"默认部门"置为否
            int changedRowIndex = changeData.getRowIndex();
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // Example: row 0 is ticked and the user ticks row 2, so changedRowIndex is 2; row 0 is
            // set back to false and row 2 keeps its tick.
            int rowIndex = 0;
            for (DynamicObject rowObj : entryEntity) {
                if (rowObj.getBoolean(FIELD_IS_DEFAULT_TO_ORG) && rowIndex != changedRowIndex) {
                    this.getModel().setValue(FIELD_IS_DEFAULT_TO_ORG, Boolean.FALSE, rowIndex);
                }
                rowIndex++;
            }
        }
    }

    /**
     * 是否已经设置了“默认部门”
     *
     * @param fromOrgId 行政组织ID
     * @param doc 分录数据
     * @return 数据库中已有默认部门且分录中也勾选了默认部门时返回true
     */
    protected Boolean defaultToOrgSetted(Long fromOrgId, DynamicObjectCollection doc) {
        // Finds stored relations of this unit with the fixed relation type that are already
        // flagged default; the flag is compared with the string "1".
        QFilter[] qFilters = {new QFilter("fromorg", "=", fromOrgId)
                , new QFilter("typerelation", "=", 585511977942548480L)
                , new QFilter(FIELD_IS_DEFAULT_TO_ORG, "=", "1")};
        DynamicObjectCollection settedFromDb = QueryServiceHelper.query(ENTITY_ORG_ORGRELATION_DEPT, "fromorg", qFilters);
        long count = doc.stream().filter(obj -> obj.getBoolean(FIELD_IS_DEFAULT_TO_ORG)).count();
        // Both conditions are needed: a stored default alone, with no default ticked in the grid,
        // lets the save go ahead without asking.
        return !CollectionUtils.isEmpty(settedFromDb) && count > 0;
    }

    /**
     * Collects toorg ids from bos_org_orgrelation rows matching fromorg and the relation type.
     * typeRelation must be a numeric string; no matches give an empty set rather than null, and
     * duplicate ids collapse.
     */
    protected Set<Long> getToOrgsByFromOrg(String typeRelation, Long orgId) {
        Set<Long> toOrgs = new HashSet<>(16);
        String selFields = "id,typerelation,toorg,fromorg";
        QFilter typerelationFilter = new QFilter("typerelation", "=", Long.valueOf(typeRelation));
        QFilter fromorgFilter = new QFilter("fromorg", "=", orgId);
        QFilter[] filters = new QFilter[]{typerelationFilter, fromorgFilter};
        List<DynamicObject> dcs = QueryServiceHelper.query(ENTITY_ORG_ORGRELATION, selFields, filters);
        dcs.forEach(p -> toOrgs.add(p.getLong("toorg")));
        return toOrgs;
    }

    /**
     * Runs on the btadd click. It rejects an empty grid, then the first row that fails
     * validateDatas, and then either asks to override an existing default or saves directly.
     */
    protected void saveOrgDuty() {
        DynamicObjectCollection doc = this.getModel().getEntryEntity("entryentity");
        if (doc == null || doc.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少添加一行数据。",
                    "OrgDepDutySettingPlugin_0", "bos-org-formplugin"));
            return;
        }

        String validateMsg = validateDatas(doc);
        if (!StringUtils.isBlank(validateMsg)) {
            this.getView().showErrorNotification(validateMsg);
            return;
        }

        // orgNodeId must be a numeric String at this point, since it is cast and parsed with
        // Long.valueOf.
        Long orgNodeId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("orgNodeId"));
        if (defaultToOrgSetted(orgNodeId, doc)) {
            // The save is held back until confirmCallBack, which saves only when the answer is
            // Yes.
            this.getView().showConfirm(buildConfirmOverrideMsg(), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(CALLBACK_CONFIRM_OVERRIDE, this));
            return;
        }

        this.saveOrgDuty(doc);
    }

    /**
     * Builds one new relation per grid row that has an org, all sharing the same relation type and
     * the unit loaded from orgNodeId as fromorg. Rows without org are skipped silently, which
     * validateDatas allows only for rows not flagged default.
     */
    protected void saveOrgDuty(DynamicObjectCollection doc) {
        // 行政组织
        DynamicObject orgUnitObj = BusinessDataServiceHelper.loadSingleFromCache(
                Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("orgNodeId"))
                , "bos_org");
        // 部门与组织的关联关系
        DynamicObject unitDeptTypeRelationObj = getUnitDeptTypeRelationObj();
        DynamicObject org;
        List<DynamicObject> relationDataEntities = new ArrayList<>(doc.size());
        for (DynamicObject row : doc) {
            org = row.getDynamicObject("org");
            if (org == null) {
                continue;
            }
            DynamicObject orgRelation = BusinessDataServiceHelper.newDynamicObject(ENTITY_ORG_ORGRELATION_DEPT);
            orgRelation.set("typerelation", unitDeptTypeRelationObj);
            orgRelation.set("toorg", org);
            orgRelation.set("fromorg", orgUnitObj);
            orgRelation.set("orgduty", row.getDynamicObject("orgduty"));
            orgRelation.set(FIELD_IS_DEFAULT_TO_ORG, row.get(FIELD_IS_DEFAULT_TO_ORG));
            relationDataEntities.add(orgRelation);
        }

        // If every row lacked an org, nothing is saved and the user is asked to pick at least one.
        if(relationDataEntities.isEmpty()) {
            this.getView().showTipNotification(buildAtLeastSelectOneMsg());
            return;
        }

        // source and appnumber are handed to the save operation as variables.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("source", "addnew");
        operateOption.setVariableValue("appnumber", getView().getFormShowParameter().getAppId());
        // All rows go through one operation call, so its single result covers the whole batch.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", ENTITY_ORG_ORGRELATION_DEPT, relationDataEntities.toArray(new DynamicObject[relationDataEntities.size()]), operateOption);

        if(operationResult.isSuccess()) {
            // The parent view is fetched without plugins. When it is found it gets the success
            // notice and sendFormAction, while returning "success" and closing happen either way.
            String pageId = this.getView().getFormShowParameter().getParentPageId();
            IFormView parentView = this.getView().getViewNoPlugin(pageId);
            if (null != parentView) {
                parentView.showSuccessNotification(BaseMessage.getMessage("M00021"));
                getView().sendFormAction(parentView);
            }
            // 返回parent数据
            this.getView().returnDataToParent("success");
            this.getView().close();
        } else {
            // On failure the form stays open and shows the operation's messages.
            getView().showOperationResult(operationResult);
        }
    }

    /**
     * Completes the save held back by saveOrgDuty(). Only the override callback answered Yes
     * saves; No or any other callback id leaves the data unsaved.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce) {
        super.confirmCallBack(mbce);

        String callBackId = mbce.getCallBackId();
        if (CALLBACK_CONFIRM_OVERRIDE.equals(callBackId) && mbce.getResult().equals(MessageBoxResult.Yes)) {
            DynamicObjectCollection doc = this.getModel().getEntryEntity("entryentity");
            // Validation and the default check are not rerun here, since they passed before the
            // question was asked.
            saveOrgDuty(doc);
        }
    }

    /**
     * Returns the first problem found, with a 1-based row number, or an empty string when every
     * row passes. Only rows flagged default must have an org; for example, index 2 flagged without
     * an org reports row 3.
     */
    protected String validateDatas(DynamicObjectCollection doc) {
        for (int i = 0; i < doc.size(); i++) {
            DynamicObject row = doc.get(i);
            if (row.getBoolean(FIELD_IS_DEFAULT_TO_ORG) && row.getDynamicObject("org") == null) {
                return String.format(ResManager.loadKDString("请在第%s行选择一个默认的组织。",
                        "AbstractOrgRelationSettingFormPlugin_0", "bos-org-formplugin"), i + 1);
            }
        }
        return "";
    }

    protected String buildSelectAgainMsg() {
        return ResManager.loadKDString("请重新选择业务单元。", "OrgDepDutySettingPlugin_4", "bos-org-formplugin");
    }

    /**
     * Shown by saveOrgDuty() when defaultToOrgSetted is true; the answer is handled in
     * confirmCallBack.
     */
    protected String buildConfirmOverrideMsg() {
        return ResManager.loadKDString("当前业务单元存在默认部门，是否覆盖？",
                "OrgDepDutySettingPlugin_5", "bos-org-formplugin");
    }

    /**
     * Used when no grid row has an org, so no relation could be built.
     */
    protected String buildAtLeastSelectOneMsg() {
        return ResManager.loadKDString("请至少选择一个行政组织。",
                "OrgDepDutySettingPlugin_1", "bos-org-formplugin");
    }

    /**
     * Loads the relation-type record from the cache on first call, using the same id as
     * KEY_TYPERELATION, and returns the stored object afterwards. If the load yields null, it is
     * tried again on the next call.
     */
    public DynamicObject getUnitDeptTypeRelationObj() {
        if (this.unitDeptTypeRelationObj == null) {
            unitDeptTypeRelationObj = BusinessDataServiceHelper.loadSingleFromCache(585511977942548480L
                    , "bos_org_typerelation");
        }
        return this.unitDeptTypeRelationObj;
    }
}

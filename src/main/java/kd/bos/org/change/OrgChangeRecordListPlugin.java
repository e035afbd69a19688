/*
 * List plugin for change plans that decides which bill form opens for a record and in which
 * status. A toolbar click sets changeType from its operation key. Opening a bill or clicking a
 * number hyperlink calls loadChangeRecord, which reads the record's changetype and executionstatus
 * into fields. beforeShowBill then maps changeType to an OrgChangeType form id, passes it on as
 * the changetype parameter, and forces view status for records not in status A. The resetroot
 * button is shown only to users who pass three permission checks, and the reset operation is
 * cancelled unless the sync mode is 1.
 */
package kd.bos.org.change;

import java.util.EventObject;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.org.utils.OrgChangeType;
import kd.bos.org.utils.TaskStatus;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.model.YzjConfig;

/**
 * 《组织变更方案查询》的列表插件
 */
public class OrgChangeRecordListPlugin extends AbstractListPlugin {

    /**
     * 变更类型
     */
    private String changeType;
    /**
     * 执行状态
     */
    private String executionStatus;
    /**
     * 以查看模式打开单据界面
     */
    private boolean showFormViewStatus;


    public void beforeBindData(EventObject e) {
        // 设置[重置根组织]按钮的显示隐藏
        final long currUserId = RequestContext.get().getCurrUserId();
        // Visibility is decided once per binding, for the current request's user.
        boolean visible = buttonVisible(currUserId);
        getView().setVisible(visible, "resetroot");
    }

    /**
     * 按钮是否显示
     *
     * @param currUserId 当前用户Id
     */
    private boolean buttonVisible(long currUserId) {
        // 当前用户是否是类型为"10"的管理员
        boolean cosmicUser = PermissionServiceHelper.isAdminUser(currUserId, "10");
        // The checks run in order and the first failure hides the button. Only a user who passes
        // all three checks sees it.
        if (!cosmicUser) {
            return false;
        }
        // 当前用户是否是系统管理员
        boolean adminUser = PermissionServiceHelper.isAdminUser(currUserId, AdminType.Administrator);
        if (!adminUser) {
            return false;
        }
        // 当前用户是否有base应用下组织（bos_org）的权限项（4715a0df000000ac）
        boolean hasPermission = PermissionServiceHelper.checkPermission(currUserId, "base", "bos_org", "4715a0df000000ac");
        if (!hasPermission) {
            return false;
        }

        return true;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册工具栏项目单击事件。
        this.addItemClickListeners("toolbarap");
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // When no toolbar item has set changeType, it is read from the record being opened.
        if (changeType == null) {
            // 变更类型未知时，按单据主键查询
            loadChangeRecord(e.getParameter().getPkId());
        }

        if (changeType != null) {
            // The key is upper-cased before the enum lookup. For example, a stored "resetroot"
            // resolves to RESETROOT.
            OrgChangeType orgChangeType = OrgChangeType.valueOf(changeType.toUpperCase());
            if (orgChangeType != null) {
                // The form id comes from the change type, and the changetype parameter is what the
                // change record form's afterCreateNewData copies into a new record.
                e.getParameter().setFormId(orgChangeType.getFormId());
                e.getParameter().setCustomParam("changetype", changeType);
            }
        }

        // Set by loadChangeRecord for records not in status A, and forces both view statuses.
        if (showFormViewStatus) {
            e.getParameter().setStatus(OperationStatus.VIEW);
            e.getParameter().setBillStatus(BillOperationStatus.VIEW);
        }

    }

    /**
     * 工具栏项目单击事件
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 设置当前变更类型
        changeType = evt.getOperationKey();

        // The operation key is compared with the reset-root change type ignoring case.
        if (OrgChangeType.RESETROOT.getChangeType().equalsIgnoreCase(evt.getOperationKey())) {
            // 重置根组织时，需要先判断云之家同步方式。
            // 如果和云之家配置了同步，那么不能修改根组织。
            YzjConfig parameterConfig = YzjConfigServiceHelper.getParameterConfig();
            // The reset is cancelled and a tip is shown whenever the configured sync mode is
            // anything other than 1.
            if (1 != parameterConfig.getSyncMode()) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("不允许重置根组织。原因：启动了云之家同步，且云之家不支持修改根组织。", "OrgChangeRecordListPlugin_0", "bos-org-formplugin"));
            }
        }
    }

    /**
     * 列表中点击编号的单击事件
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only clicks on the number column are inspected.
        if (!"number".equals(args.getFieldName())) {
            return;
        }

        ListSelectedRow currentSelectedRowInfo = ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo();
        if (currentSelectedRowInfo == null) {
            return;
        }
        loadChangeRecord(currentSelectedRowInfo.getPrimaryKeyValue());
        // A record in status B is not opened; the list shows message M00076 instead.
        if (TaskStatus.B.name().equals(executionStatus)) {
            this.getView().showTipNotification(BaseMessage.getMessage("M00076"));
            args.setCancel(true);
            return;
        }
    }

    /**
     * 根据选中的主键ID查询单据对象，并给类变量 changeType、executionStatus 和 showFormViewStatus 赋值
     *
     * @param pk 主键对象。
     */
    private void loadChangeRecord(Object pk) {
        if (pk == null) {
            return;
        }
        String selectFields = "changetype,executionstatus";
        // Only changetype and executionstatus are loaded, via the cache-backed loader. A null key
        // or a missing record leaves the fields unchanged.
        DynamicObject changeRecord = BusinessDataServiceHelper.loadSingleFromCache(pk, "bos_org_changerecord", selectFields);
        if (changeRecord == null) {
            return;
        }
        changeType = changeRecord.getString("changetype");
        executionStatus = changeRecord.getString("executionstatus");
        // Any status other than A, including B, sets the view flag that beforeShowBill applies.
        if (!TaskStatus.A.name().equals(changeRecord.getString("executionstatus"))) {
            // 非待执行状态，以查看模式打开单据
            showFormViewStatus = true;
        }
    }

}

/*
 * Deprecated tree list plugin for administrative orgs, built on the structure tree list. It fixes
 * view type and number to 01, opens new and edited orgs in the modal bos_adminorg form, and sorts
 * by view 1. Freeze and unfreeze operations get an option variable set before they run, and
 * afterwards the tree is refreshed with the keys that succeeded.
 */
package kd.bos.orgview;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 行政组织的列表插件（树形）
 *
 */
@Deprecated
public class AdminOrgTreeListPlugin extends OrgStructureTreeListPlugin {

    /**
     * 设置行政组织视图类型
     *
     */
    @Override
    public void initializeOrgView() {
        this.setOrgViewType("01");
        this.setOrgViewNumber("01");
        this.getView().getFormShowParameter().setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
    }
    
    /**
     * 注册工具栏按钮
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }
    
    /**
     * 工具栏按钮事件
     */
	@Override
	public void itemClick(ItemClickEvent evt) {
	    // The inherited handler runs first; here only tblnew adds anything, opening the edit form
	    // with a null argument.
	    super.itemClick(evt);
        String itemKey = evt.getItemKey().toLowerCase();
        switch (itemKey) {
            case "tblnew":
                // 新增行政组织
                this.showOrgEditForm(null);
                break;
        }
    }
	
    /**
     * 设置表单控件参数
     */
	@Override
	public void addEditShowFormParameter(BaseShowParameter parameter) {
		// A null parameter is left untouched.
		if (parameter != null) {
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // 当前表单id
            parameter.setFormId("bos_adminorg");
        }
	}

	/**
     * 设置树节点排序用的视图id为1
     */
    @Override
    protected Long getSortViewId() {
        // 行政组织
        return 1L;
    }
    
	/**
     * 操作前事件，冻结、解冻时标记来源为行政组织结构列表
     */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Only operations arriving as Donothing get the marker, and only for freeze and unfreeze,
		// stored as the string "true".
		if (args.getSource() instanceof Donothing) {
			Donothing operation = (Donothing) args.getSource();
			String operateKey = operation.getOperateKey();
			if ("freeze".equals(operateKey) || "unfreeze".equals(operateKey)) {
				operation.getOption().setVariableValue("_from_adminorg_structure_list_", Boolean.TRUE.toString());
			}
		}
		
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult operationResult = args.getOperationResult();
		if (operationResult == null)
		{
			return;
		}
		List<Object> successPkIds = operationResult.getSuccessPkIds();
		// The flag is true for freeze and false for unfreeze when the succeeded keys are
		// refreshed.
		if ("freeze".equals(args.getOperateKey()))
		{
			refreshTreeAfterDoOperation(successPkIds, true, "freeze");
		}
		else if ("unfreeze".equals(args.getOperateKey()))
		{
			refreshTreeAfterDoOperation(successPkIds, false, "unfreeze");
		}
	}
	
}

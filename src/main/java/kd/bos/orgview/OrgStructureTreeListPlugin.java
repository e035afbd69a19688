/*
 * Adds org maintenance and post-operation tree refresh to the org view tree list. showOrgEditForm
 * builds default form parameters, lets addEditShowFormParameter adjust them and then shows the
 * form. refreshTreeAfterDoOperation maps operated primary keys to org ids, either through the list
 * entity's org field or directly, and re-fetches each org's node from the current view via
 * getTreeParam.
 */
package kd.bos.orgview;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织结构树形列表插件：在组织视图树形列表上新增、修改组织（维护表单的参数由 addEditShowFormParameter 设置），
 * 冻结、解冻后刷新成功组织的树节点。
 */
public class OrgStructureTreeListPlugin extends OrgViewTreeListPlugin {

    /**
     * 打开组织维护表单，orgId 为 null 时新增组织。
     */
    public void showOrgEditForm(Object orgId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bos_org");
        parameter.setPkId(orgId);
        // A null id selects ADDNEW; any other value opens that record for EDIT.
        parameter.setStatus(orgId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The hook runs after the defaults are set and before showForm, so a subclass can override
        // form id, status or open style.
        addEditShowFormParameter(parameter);
        getView().showForm(parameter);
    }

    /**
     * 设置组织维护表单的参数，由子类按组织类型设置。
     */
    public void addEditShowFormParameter(BaseShowParameter parameter) {
    }

    /**
     * 冻结（isFreeze 为 true）、解冻成功的数据对应组织的树节点重新取数并显示，冻结的节点不可用。列出组织结构时数据为结构，取其组织。
     */
    protected void refreshTreeAfterDoOperation(List<Object> pkIds, boolean isFreeze, String operateKey) {
        if (pkIds == null || pkIds.isEmpty()) {
            return;
        }
        List<Long> orgIds = new ArrayList<>();
        // In a structure list the keys belong to structure rows, so their org field is read from
        // the list's own entity.
        if (isStructureList()) {
            String entity = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
            for (DynamicObject row : QueryServiceHelper.query(entity, "org", new QFilter[] {new QFilter("id", "in", pkIds)})) {
                orgIds.add(row.getLong("org"));
            }
        } else {
            // Otherwise the keys are org ids; a key whose text is not a number makes Long.valueOf
            // throw.
            pkIds.forEach(pk -> orgIds.add(Long.valueOf(pk.toString())));
        }
        TreeView treeView = treeListView.getTreeView();
        for (Long orgId : orgIds) {
            // A fresh parameter per org, since setId changes it; when getSortViewId returns null,
            // each call also queries the view schema.
            OrgTreeParam param = getTreeParam();
            param.setId(orgId);
            TreeNode node = OrgUnitServiceHelper.getTreeRootNodeById(param);
            // Orgs absent from the current view return no node and are skipped.
            if (node != null) {
                node.setDisabled(isFreeze);
                treeView.updateNode(node);
            }
        }
    }
}

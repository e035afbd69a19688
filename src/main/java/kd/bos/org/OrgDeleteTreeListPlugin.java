/*
 * Drives a tree-and-list form for deleting organizations. The tree comes from
 * OrgUnitServiceHelper, and clicking a node filters the list to that node's subordinate orgs. The
 * delete toolbar item then runs a confirm, check, delete and refresh sequence. Deletion goes ahead
 * only if the selection is non-empty, the user answers Yes to the "delete" confirm, the reference
 * check passes and every linked Yzj org deletion succeeds. The bos_org_structure and bos_org rows
 * are then removed in a new transaction, and the deleted nodes are dropped from the tree.
 */
package kd.bos.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.org.biz.view.OrgViewSchemaRefrenceChecker;
import kd.bos.org.manager.OrgLeafUtils;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.yzj.interfaces.IYzjOrgService;
import kd.bos.yzj.model.org.YzjOrgParam;
import kd.bos.yzj.service.YzjServiceFactory;

public class OrgDeleteTreeListPlugin extends StandardTreeListPlugin {

	/**
	 * Set by filterContainerSearchClick and cleared by the next buildTreeListFilter call, so only
	 * the first filter build after a search skips the subordinate-org filter.
	 */
	private boolean isSearchClick = false;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册列表操作项事件
		this.addItemClickListeners("toolbarap");
	}

	@Override
	public void initializeTree(EventObject e) {
		// 恢复缺省树
		super.initializeTree(e);

		// The param has no id set, so the service chooses the root; when it returns null the tree
		// keeps what super.initializeTree built.
		OrgTreeParam param = new OrgTreeParam();
		TreeNode root = OrgUnitServiceHelper.getTreeRootNodeById(param);
		if (root != null) {
			getTreeModel().setRoot(root);
			getTreeModel().setCurrentNodeId(root.getId());
		}
	}

	@Override
	public void refreshNode(RefreshNodeEvent e) {

		// Node ids are strings of numeric org ids; Long.parseLong throws NumberFormatException for
		// any other id.
		String nodeId = e.getNodeId().toString();

		OrgTreeParam param = new OrgTreeParam();
		param.setId(Long.parseLong(nodeId));
		// The same view, as 15L, is passed to getAllSubordinateOrgs in buildTreeListFilter, so
		// lazily loaded children and list filtering use one view.
		param.setOrgViewType("15");

		List<TreeNode> childrens = OrgUnitServiceHelper.getTreeChildren(param);

		e.setChildNodes(childrens);
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String nodeId = e.getNodeId().toString();

		// Asks the tree view to load the clicked node's children, passing the parent id along with
		// the node id.
		this.treeListView.getTreeView().queryTreeNodeChildren(e.getParentNodeId().toString(), nodeId);
	}

	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		super.filterContainerSearchClick(args);
		isSearchClick = true;
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		// Cancel is set before any check, so the default tree-list filter is always suppressed; on
		// the blank, root and after-search paths no org filter is added at all.
		e.setCancel(true);

		String nodeId = e.getNodeId().toString();
		if (StringUtils.isBlank(nodeId) || this.treeListView.getTreeModel().getRoot().getId().equals(nodeId)) {
			return;
		}

		if (isSearchClick) {
			isSearchClick = false;
			return;
		}
		// Restricts the list to the ids the service returns for the clicked node; e.g. a result of
		// [100, 101, 102] gives the filter id in (100, 101, 102).
		List<Long> orgIds = OrgUnitServiceHelper.getAllSubordinateOrgs(15L,
				Collections.singletonList(Long.valueOf(nodeId)), true);
		QFilter orgFilter = new QFilter("id", "in", orgIds);
		e.addQFilter(orgFilter);
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		case "bar_delete": {
			BillList billList = this.getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			// Stops the delete item before itemClick when nothing is selected, so the confirm box
			// never appears for an empty selection.
			if (Utils.isListEmpty(selectedRows)) {
				this.getView().showTipNotification(BaseMessage.getMessage("M00020"));
				evt.setCancel(true);
			}
		}
			break;
		default:
			break;
		}
	};

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		// The callback id "delete" given here is the one confirmCallBack checks, so the two
		// strings must match.
		case "bar_delete":
			// 删除提示
			this.getView().showConfirm(OrgMessage.getMessage("M00031"), MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener("delete"));
			break;
		default:
			break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		// Any answer other than Yes, including Cancel, ends here without touching data.
		if (!MessageBoxResult.Yes.equals(evt.getResult())) {
			return;
		}
		String callBackId = evt.getCallBackId();
		if (!"delete".equals(callBackId)) {
			return;
		}

		BillList billList = this.getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// The reference check and the Yzj deletion both run before the transaction opens, so a
		// failure in either one returns before any local row is deleted.
		List<Long> orgIds = new ArrayList<>(selectedRows.size());
		for (ListSelectedRow row : selectedRows) {
			orgIds.add(Long.valueOf(row.getPrimaryKeyValue().toString()));
		}

		// 先校验删除是否可行
		if (!isDeleteAble(orgIds)) {
			return;
		}

		// 从云之家删除组织
		if (!deletedFromYzj(orgIds)) {
			return;
		}

		// A failure inside delete marks this new transaction for rollback and is rethrown as a
		// KDBizException carrying the original message, so refresh is skipped and the tree keeps
		// its nodes.
		try (TXHandle h = TX.requiresNew()) {
			try {
				delete(orgIds);
			} catch (Exception e1) {
				h.markRollback();
				throw new KDBizException(
						String.format(
								ResManager.loadKDString("执行删除时出现异常：%1$s", "OrgDeleteTreeListPlugin_0",
										"bos-org-formplugin", new Object[0]),
								e1.getMessage()));
			}
		}

		// Reached only when the transaction block closes without an exception.
		refresh(orgIds);
	}

	private boolean isDeleteAble(List<Long> orgIds) {
		// References held by these entities are left out of the reference check, so they do not
		// block deletion; bos_org_structure rows are removed by delete itself.
		Set<String> ignoreEntitySet = new HashSet<String>();
		ignoreEntitySet.add("bos_org_history");
		ignoreEntitySet.add("bos_org_structure");
		ignoreEntitySet.add("bos_org_structure_history");
		ignoreEntitySet.add("bos_adminorg_structure");
		ignoreEntitySet.add("bos_maindataorg");
		ignoreEntitySet.add("bos_yzj_org");
		ignoreEntitySet.add("bos_yzj_user");

		// A non-blank message means at least one selected org is still referenced; it is shown and
		// the whole deletion stops.
		String refErrorMsg = OrgViewSchemaRefrenceChecker.isRefrenced(orgIds, ignoreEntitySet, "bos_org");
		if (StringUtils.isNotBlank(refErrorMsg)) {
			this.getView().showTipNotification(refErrorMsg);
			return false;
		}

		return true;
	}

	private boolean deletedFromYzj(List<Long> orgIds) {

		// 仅已关联云之家组织的行政组织才调用接口
		List<YzjOrgParam> paramList = new ArrayList<>();
		// Only administrative orgs among the selection are queried for their Yzj org id.
		QFilter adminFilter = new QFilter("fisadministrative", "=", Boolean.TRUE);
		QFilter adminOrgFilter = new QFilter("id", "in", orgIds);
		QFilter[] adminOrgFilters = new QFilter[] { adminFilter, adminOrgFilter };
		try (DataSet ds = QueryServiceHelper.queryDataSet("kd.bos.org.OrgDeleteTreeListPlugin.delete", "bos_org",
				"fyzjorgid", adminOrgFilters, null);) {
			// No matching administrative rows means nothing to remove remotely, so the local
			// delete may proceed.
			if (!ds.hasNext()) {
				return true;
			}
			for (Row row : ds) {
				YzjOrgParam param = new YzjOrgParam();
				String yzjOrgId = row.getString("fyzjorgid");
				// Rows with a blank fyzjorgid are skipped; if none carry an id, paramList stays
				// empty and no remote call is made.
				if (StringUtils.isNotBlank(yzjOrgId)) {
					param.setYzjOrgId(yzjOrgId);
					paramList.add(param);
				}
			}
		}

		if (paramList.isEmpty()) {
			return true;
		}

		IYzjOrgService yzjService = YzjServiceFactory.getOrgService();
		// The outcome for each org is read afterwards from that param's isSuccess and getMsg.
		yzjService.deleteById(paramList);

		// 云之家删除失败时提示并终止删除
		for (YzjOrgParam orgParam : paramList) {
			// The first failing param's message is shown and false halts the whole deletion, even
			// if the other ids succeeded.
			if (!orgParam.isSuccess()) {
				getView().showTipNotification(orgParam.getMsg());
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs inside confirmCallBack's transaction. Parent leaf flags are updated first, before any
	 * rows go, then the structure rows keyed by org are deleted, then the bos_org rows.
	 */
	private void delete(List<Long> orgIds) {
		// 更新父叶子节点标识
		OrgLeafUtils.updateParentOrgLeaf(orgIds);

		// 删除组织结构
		QFilter orgStrucFilter = new QFilter("org", "in", orgIds);
		QFilter[] orgStrucFilters = new QFilter[] { orgStrucFilter };
		DeleteServiceHelper.delete("bos_org_structure", orgStrucFilters);

		// 删除组织
		QFilter orgFilter = new QFilter("id", "in", orgIds);
		QFilter[] orgFilters = new QFilter[] { orgFilter };
		DeleteServiceHelper.delete("bos_org", orgFilters);
	}

	private void refresh(List<Long> orgIds) {
		TreeView treeView = treeListView.getTreeView();
		// The focus node is read before deleteNodes so that its parentid is still at hand
		// afterwards.
		Map<String, Object> focusNodeMap = treeView.getTreeState().getFocusNode();

		// 删除组织树对应的节点
		List<String> deleteNodeList = orgIds.stream().map(orgId -> Long.toString(orgId)).collect(Collectors.toList());
		treeView.deleteNodes(deleteNodeList);
		// With no focus node the root is clicked. If the focused node's parent is among the
		// deleted ids, that parent id is clicked. Otherwise only the list reloads.
		if (focusNodeMap == null) {
			treeView.treeNodeClick("", getTreeModel().getRoot().getId());
		} else {
			// focusNodeMap must hold a non-null "parentid", or toString throws.
			String parentNodeId = focusNodeMap.get("parentid").toString();
			if (StringUtils.isNotBlank(parentNodeId) && deleteNodeList.contains(parentNodeId)) {
				treeView.treeNodeClick("", parentNodeId);
			} else {
				BillList billList = this.getControl("billlistap");
				billList.refresh();
			}
		}
	}
}

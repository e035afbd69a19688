// Stand-in for the platform's list view: a list form (metadata kind "list") over the entity it names
// ("entity"), with its plug-ins and controls: a bill list ("billlist": the rows, the selection) and,
// in a tree list, a tree view. Opening raises the form's events, then initializeTree; the root of the
// tree model shows with its children (refreshNode) and is clicked. Loading the rows raises setFilter
// (filters, order) and, for the current node, buildTreeListFilter. Operations run on the selected rows
// of the listed entity (type "new" opens a new bill instead); a row's form opens after beforeShowBill.
// The caller drives it as a user: getBillList().selectRows, the tree's treeNodeClick, itemClick,
// answer, hyperLinkClick, doubleClick, search, export; each a request with new plug-ins, as in the form view.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.AfterQueryOfExportEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements TreeView.Handler {

    private final MainEntityType listType;
    private final TreeModel treeModel = new TreeModel();

    public ListView(ListShowParameter showParameter) {
        super(showParameter);
        listType = EntityMetadataCache.getDataEntityType(entityType.getMeta().path("entity").asText());
        showParameter.setBillFormId(listType.getName());
    }

    @Override
    protected Control createControl(JsonNode meta) {
        return "billlist".equals(meta.path("type").asText()) ? new BillList(meta.path("key").asText(), this)
                : super.createControl(meta);
    }

    @Override
    public void open() {
        request(() -> {
            super.open();
            refreshTreeView();
        });
    }

    public BillList getBillList() {
        return control(BillList.class);
    }

    public TreeView getTreeView() {
        return control(TreeView.class);
    }

    private <T> T control(Class<T> kind) {
        return controls.values().stream().filter(kind::isInstance).map(kind::cast).findFirst().orElse(null);
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    private <T> void fireOn(Class<T> kind, Consumer<T> event) {
        fire(p -> {
            if (kind.isInstance(p)) {
                event.accept(kind.cast(p));
            }
        });
    }

    // ---- the tree

    /** Builds the tree again: initializeTree, then the root with its children, clicked; without a tree or a root, loads the list. */
    public void refreshTreeView() {
        TreeView tree = getTreeView();
        TreeNode root = null;
        if (tree != null) {
            EventObject e = new EventObject(this);
            fireOn(StandardTreeListPlugin.class, p -> p.initializeTree(e));
            tree.deleteAllNodes();
            root = treeModel.getRoot();
        }
        if (root == null) {
            refreshList();
            return;
        }
        tree.addNode(root);
        String parentId = root.getParentid() == null ? "" : root.getParentid();
        tree.queryTreeNodeChildren(parentId, root.getId());
        nodeClick(parentId, root.getId());
    }

    @Override
    public void nodeClick(String parentId, String nodeId) {
        TreeView tree = getTreeView();
        TreeNode node = TreeView.find(tree.getNodes(), nodeId);
        tree.focusNode(node != null ? node : new TreeNode(parentId, nodeId, null));
        treeModel.setCurrentNodeId(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(tree, parentId, nodeId);
        fireOn(StandardTreeListPlugin.class, p -> p.treeNodeClick(e));
        if (plugIns.stream().filter(StandardTreeListPlugin.class::isInstance)
                .allMatch(p -> ((StandardTreeListPlugin) p).isUseDefaultClickEvent())) {
            refreshList();
        }
    }

    @Override
    public List<TreeNode> children(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(getTreeView(), nodeId);
        fireOn(StandardTreeListPlugin.class, p -> p.refreshNode(e));
        return e.getChildNodes();
    }

    // ---- the list

    /** Loads the rows: the filters of setFilter and, for the current node, of buildTreeListFilter, in the order setFilter gives. */
    public void refreshList() {
        SetFilterEvent e = new SetFilterEvent(this, new ArrayList<>());
        fireOn(AbstractListPlugin.class, p -> p.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        if (getTreeView() != null && treeModel.getCurrentNodeId() != null) {
            BuildTreeListFilterEvent treeFilter = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
            fireOn(StandardTreeListPlugin.class, p -> p.buildTreeListFilter(treeFilter));
            filters.addAll(treeFilter.getQFilters());
        }
        List<DynamicObject> rows = BusinessDataServiceHelper.loadList(listType.getName(), filters.toArray(new QFilter[0]));
        BusinessDataServiceHelper.sort(rows, e.getOrderBy());
        getBillList().setRows(rows);
    }

    /** Runs an operation of the listed entity on the selected rows: beforeDoOperation (which may cancel), the operation, afterDoOperation, then loads the list again. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return request(() -> {
            String kind = listType.getOperation(operateKey).path("type").asText("donothing");
            if ("new".equals(kind)) {
                showBill(null);
                return null;
            }
            FormOperate operate = "save".equals(kind) ? new Save(operateKey)
                    : "donothing".equals(kind) ? new Donothing(operateKey) : new FormOperate(operateKey);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            ListSelectedRowCollection selected = new ListSelectedRowCollection();
            selected.addAll(getBillList().getSelectedRows());
            before.setListSelectedData(selected);
            fire(p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                return null;
            }
            OperationResult result = OperationServiceHelper.executeOperate(operateKey, listType.getName(),
                    selected.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(), operate.getOption());
            showErrors(result);
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
            fire(p -> p.afterDoOperation(after));
            refreshList();
            return result;
        });
    }

    /** Opens the form of a row (a new one for null) as beforeShowBill leaves its show parameter. */
    public void showBill(Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(listType.getName());
        parameter.setPkId(pkId);
        parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setBillStatus(pkId == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        parameter.setParentPageId(getPageId());
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, parameter);
        fireOn(AbstractListPlugin.class, p -> p.beforeShowBill(e));
        showForm(parameter);
    }

    /** Clicks the link of a field in the row: billListHyperLinkClick, then, unless cancelled, the row's form. */
    public void hyperLinkClick(String fieldName, Object pk) {
        request(() -> {
            getBillList().selectRows(pk);
            HyperLinkClickArgs args = new HyperLinkClickArgs(new EventObject(getBillList()), fieldName);
            fireOn(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                showBill(pk);
            }
        });
    }

    /** Double-clicks the row: listRowDoubleClick, then, unless cancelled, the row's form. */
    public void doubleClick(Object pk) {
        request(() -> {
            getBillList().selectRows(pk);
            ListRowClickEvent e = new ListRowClickEvent(getBillList(), pk);
            fireOn(AbstractListPlugin.class, p -> p.listRowDoubleClick(e));
            if (!e.isCancel()) {
                showBill(pk);
            }
        });
    }

    /** Clicks search in the filter panel: filterContainerSearchClick, then loads the list. */
    public void search() {
        request(() -> {
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this);
            fireOn(StandardTreeListPlugin.class, p -> p.filterContainerSearchClick(args));
            refreshList();
        });
    }

    /** Exports the listed rows: reads their objects, raises afterQueryOfExport and gives what it leaves. */
    public DynamicObject[] export() {
        return request(() -> {
            List<Object> pks = new ArrayList<>();
            getBillList().getRows().forEach(row -> pks.add(row.getPkValue()));
            DynamicObject[] values = BusinessDataServiceHelper.load(listType.getName(), null,
                    new QFilter[] {new QFilter("id", "in", pks)});
            AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(this, values);
            fireOn(AbstractListPlugin.class, p -> p.afterQueryOfExport(e));
            return values;
        });
    }

    /** The tree list's model: the root and the current node. */
    public static class TreeModel {

        private TreeNode root;
        private Object currentNodeId;

        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode root) {
            this.root = root;
        }

        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(Object currentNodeId) {
            this.currentNodeId = currentNodeId;
        }
    }
}

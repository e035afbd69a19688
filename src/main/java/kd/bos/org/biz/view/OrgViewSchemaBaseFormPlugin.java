/*
 * Drives a two-tree form: clicking in the schema tree decides which schema is loaded, and the org
 * tree shows that schema's organizations. Every org tree action builds a new OrgSchemaTreeView
 * from the id of the loaded data entity. isInitTree is true when the whole tree is rebuilt and
 * false when nodes are expanded or checked. Subclasses supply the schema filter, the model for a
 * new schema and the loading of a schema.
 */
package kd.bos.org.biz.view;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织视图方案维护的基类：左侧列出方案（按视图类型过滤），选中方案后加载方案并在右侧展示其组织树；
 * 展开节点加载下级，勾选节点记录已选组织（保存在页面缓存中）。
 */
public abstract class OrgViewSchemaBaseFormPlugin extends AbstractFormPlugin
        implements TreeNodeClickListener, TreeNodeQueryListener, TreeNodeCheckListener {

    /** 方案列表 */
    protected static final String KEY_SCHEMA_TREE = "schematree";
    /** 方案的组织树 */
    protected static final String KEY_ORG_TREE = "orgtree";
    /** 是否展示已禁用组织 */
    protected static final String KEY_SHOW_DISABLED = "isshowdisablednode";

    /**
     * 方案列表的视图类型过滤条件，为null时列出所有方案
     */
    public abstract QFilter getTreeTypeFilter();

    /**
     * 新增方案：初始化数据模型
     */
    protected abstract void initDataModel();

    /**
     * 加载选中的方案
     */
    protected abstract void load(String schemaId);

    /**
     * Schema tree clicks load a schema, org tree expansion and checking go to the listeners below,
     * and toolbar clicks reach itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        TreeView schemaTree = getControl(KEY_SCHEMA_TREE);
        schemaTree.addTreeNodeClickListener(this);
        TreeView orgTree = getControl(KEY_ORG_TREE);
        orgTree.addTreeNodeQueryListener(this);
        orgTree.addTreeNodeCheckListener(this);
        addItemClickListeners("toolbar");
    }

    /**
     * 列出方案；打开时指定了方案（schemaid）则加载该方案
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The list is cleared first so that building it again does not duplicate schemas. Each
        // schema becomes a top-level node with an empty parent id and its id as node id, in number
        // order; a null filter passes a null filter array and lists every schema.
        TreeView schemaTree = getControl(KEY_SCHEMA_TREE);
        schemaTree.deleteAllNodes();
        QFilter filter = getTreeTypeFilter();
        for (DynamicObject schema : QueryServiceHelper.query("bos_org_viewschema", "id,name,number",
                filter == null ? null : new QFilter[] {filter}, "number")) {
            schemaTree.addNode(new TreeNode("", schema.getString("id"), schema.getString("name")));
        }
        // When the schemaid custom parameter is given, the form opens with that schema loaded.
        Object schemaId = getView().getFormShowParameter().getCustomParam("schemaid");
        if (schemaId != null) {
            load(String.valueOf(schemaId));
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Rebuilds the org tree for the schema just loaded.
        new OrgSchemaTreeView(getSchemaId(), getControl(KEY_ORG_TREE), true).initTree();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Redraws when the show-disabled switch changes, but only when a schema is loaded; id 0 is
        // treated as none.
        if (KEY_SHOW_DISABLED.equals(e.getProperty().getName()) && getSchemaId() != 0L) {
            new OrgSchemaTreeView(getSchemaId(), getControl(KEY_ORG_TREE), true).initTree();
        }
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        // A new schema also clears the org tree, which would otherwise still show the previous
        // schema.
        if ("tbl_new".equals(e.getItemKey())) {
            initDataModel();
            ((TreeView) getControl(KEY_ORG_TREE)).deleteAllNodes();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // The clicked node id is the schema id, as set when the list was built.
        load(String.valueOf(e.getNodeId()));
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent e) {
        // Children are added when a node is expanded, not when the tree is built.
        getOrgTreeView().addChildren(String.valueOf(e.getNodeId()), false);
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        String nodeId = String.valueOf(e.getNodeId());
        // Checking selects that one node and unchecking deselects it, each through a tree view
        // built without reinitializing.
        if (e.isChecked()) {
            getOrgTreeView().selectNodes(Collections.singletonList(nodeId), false);
        } else {
            getOrgTreeView().unSelectNode(nodeId, false);
        }
    }

    /**
     * 当前方案的组织树，根节点及已选组织取自页面缓存
     */
    protected OrgSourceTreeView getOrgTreeView() {
        return new OrgSchemaTreeView(getSchemaId(), getControl(KEY_ORG_TREE), false);
    }

    protected long getSchemaId() {
        return getModel().getDataEntity().getLong("id");
    }

    /**
     * 不展示已禁用组织时，树上去掉禁用（含封存）的节点及其下级
     */
    private static class OrgSchemaTreeView extends OrgSourceTreeView {

        OrgSchemaTreeView(long viewId, TreeView treeView, boolean isInitTree) {
            super(viewId, treeView, isInitTree);
        }

        @Override
        protected boolean setTreeNodeLeaf(TreeNode node) {
            // Disabled children are removed before recursing, so a disabled node takes its whole
            // subtree with it; each remaining child is filtered the same way before super handles
            // this node.
            if (node != null && node.getChildren() != null && !isIncludeDisabled()) {
                node.getChildren().removeIf(TreeNode::isDisabled);
                node.getChildren().forEach(this::setTreeNodeLeaf);
            }
            return super.setTreeNodeLeaf(node);
        }
    }
}

/*
 * Keeps the current org view (view type plus view scheme number) in the page cache, because plugin
 * instances do not hold state between requests. initialize fills it once through
 * initializeOrgView, which subclasses may override. getTreeParam turns the cached view into a
 * query parameter used for the root, lazy child loading and node filtering. buildTreeListFilter
 * replaces the platform's node filter with org-id filters, narrowed to the current view when rows
 * are structures. setFilter hides disabled orgs when the isShowDisabledOrg parameter is explicitly
 * false.
 */
package kd.bos.orgview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.utils.OrgBillListCommon;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织视图树形列表插件：左树为当前组织视图（视图类型及视图方案编码）的组织树，点击节点时列表显示该组织及其直接下级，
 * 勾选了包含下级（chkincludechild）时显示其全部下级。列出组织结构时只列出当前视图的结构。
 * 当前视图在各次请求间保存在页面缓存中。
 */
public class OrgViewTreeListPlugin extends StandardTreeListPlugin {

    /**
     * Keys are prefixed with the class name so they stay distinct from other entries in the shared
     * page cache.
     */
    private static final String KEY_ORG_VIEW_TYPE = "OrgViewTreeListPlugin.orgViewType";
    private static final String KEY_ORG_VIEW_NUMBER = "OrgViewTreeListPlugin.orgViewNumber";

    @Override
    public void initialize() {
        super.initialize();
        // 首次请求时初始化视图
        if (getOrgViewType() == null) {
            // Runs only while the cache has no view type, so the view chosen on the first request,
            // possibly by an override such as the admin one setting "01", persists for later
            // requests.
            initializeOrgView();
        }
    }

    /**
     * 初始化组织视图：列表参数 orgFuncId（视图类型）与 orgViewSchemeNumber（视图方案编码），缺省为业务单元 15 及该类型的默认视图。
     */
    public void initializeOrgView() {
        // "15" is the view type used when the list parameters give none.
        Map<String, String> orgView = OrgBillListCommon.getInitializeOrgView(
                (ListShowParameter) getView().getFormShowParameter(), "15");
        setOrgViewType(orgView.get("orgFuncId"));
        setOrgViewNumber(orgView.get("orgViewSchemeNumber"));
    }

    public String getOrgViewType() {
        // Returns null until initializeOrgView has stored a value.
        return getPageCache().get(KEY_ORG_VIEW_TYPE);
    }

    public void setOrgViewType(String orgViewType) {
        getPageCache().put(KEY_ORG_VIEW_TYPE, orgViewType);
    }

    public String getOrgViewNumber() {
        return getPageCache().get(KEY_ORG_VIEW_NUMBER);
    }

    public void setOrgViewNumber(String orgViewNumber) {
        getPageCache().put(KEY_ORG_VIEW_NUMBER, orgViewNumber);
    }

    /**
     * 组织树取数的视图id；为 null 时取当前视图方案。
     */
    protected Long getSortViewId() {
        // Subclasses may return a fixed view id to skip the lookup by view number.
        return null;
    }

    /**
     * 组织树的查询参数：当前视图，节点标记封存状态。
     */
    protected OrgTreeParam getTreeParam() {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewType(getOrgViewType());
        Long viewId = getSortViewId();
        if (viewId == null) {
            DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id",
                    new QFilter[] {new QFilter("number", "=", getOrgViewNumber())});
            // When no view schema has the cached number, the view id becomes 0L.
            viewId = view == null ? 0L : view.getLong("id");
        }
        param.setOrgViewId(viewId);
        // Asks the tree service to mark frozen state on the returned nodes.
        param.setMarkFreeze(true);
        return param;
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        // The returned node is ignored here; initRootNode has already stored it in the tree model.
        initRootNode();
    }

    /**
     * 树的根节点：列表参数 initRootOrgId 指定的组织，否则为当前视图的根组织；设为树模型的根，视图中没有该组织时为 null。
     */
    protected TreeNode initRootNode() {
        OrgTreeParam param = getTreeParam();
        Object initRootOrgId = getView().getFormShowParameter().getCustomParam("initRootOrgId");
        // A missing or blank initRootOrgId leaves the id unset; a value that is not a whole number
        // makes Long.parseLong throw.
        if (StringUtils.isNotBlank(initRootOrgId)) {
            param.setId(Long.parseLong(initRootOrgId.toString()));
        }
        // Can be null, and a null root is still set on the model.
        TreeNode root = OrgUnitServiceHelper.getTreeRootNodeById(param);
        getTreeModel().setRoot(root);
        return root;
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        OrgTreeParam param = getTreeParam();
        // Expanding a node lazily loads its children from the same view, with the node id parsed
        // as a long.
        param.setId(Long.parseLong(e.getNodeId().toString()));
        e.setChildNodes(OrgUnitServiceHelper.getTreeChildren(param));
    }

    /**
     * Does not call super; it only loads the clicked node's children into the tree, while the list
     * itself is narrowed in buildTreeListFilter.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // 点击时展开节点
        treeListView.getTreeView().queryTreeNodeChildren(String.valueOf(e.getParentNodeId()), e.getNodeId().toString());
    }

    /**
     * 切换视图类型时重新设置是否显示停用的组织：行政组织视图（01）显示停用组织。
     */
    protected void showDisabledOrg(ListShowParameter listShowParameter, String orgFuncId) {
        // Stores a Boolean: true only for "01", false for every other view type including null.
        listShowParameter.setCustomParam("isShowDisabledOrg", "01".equals(orgFuncId));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Only an explicit false adds the filter; when the parameter is absent, disabled orgs stay
        // listed. Structure lists filter on their org's enable flag.
        if (Boolean.FALSE.equals(getView().getFormShowParameter().getCustomParam("isShowDisabledOrg"))) {
            e.getQFilters().add(new QFilter(isStructureList() ? "org.enable" : "enable", "=", "1"));
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // Cancels the platform's own node filter, so only the filters added below apply.
        e.setCancel(true);
        Long nodeId = Long.valueOf(e.getNodeId().toString());
        List<Long> orgIds;
        // The property check lets forms without the checkbox fall through to the direct-children
        // branch instead of failing.
        if (getModel().getDataEntity().containsProperty("chkincludechild")
                && Boolean.TRUE.equals(getModel().getValue("chkincludechild"))) {
            // Subordinates are looked up by view number, not by the view id that getTreeParam
            // resolves.
            orgIds = OrgUnitServiceHelper.getAllSubordinateOrgs(getOrgViewNumber(), Collections.singletonList(nodeId), true);
        } else {
            orgIds = new ArrayList<>();
            orgIds.add(nodeId);
            OrgTreeParam param = getTreeParam();
            param.setId(nodeId);
            // For example, clicking org 11 whose only child in the view is 14 gives the id list
            // [11, 14].
            OrgUnitServiceHelper.getTreeChildren(param).forEach(child -> orgIds.add(Long.valueOf(child.getId())));
        }
        if (isStructureList()) {
            e.addQFilter(new QFilter("org", "in", orgIds));
            // Structure rows exist once per view, so the view id keeps rows of other views out;
            // getTreeParam runs again here and repeats the view lookup.
            e.addQFilter(new QFilter("view", "=", getTreeParam().getOrgViewId()));
        } else {
            e.addQFilter(new QFilter("id", "in", orgIds));
        }
    }

    /**
     * 列表列出的是组织结构（有 org 字段）而非组织本身。
     */
    protected boolean isStructureList() {
        String entity = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        // The list counts as a structure list exactly when its entity metadata has a property
        // named org.
        return EntityMetadataCache.getDataEntityType(entity).getProperty("org") != null;
    }
}

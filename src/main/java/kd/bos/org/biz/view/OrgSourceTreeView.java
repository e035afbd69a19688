/*
 * Keeps an organization tree for one view schema and one tree control on a form page. The full
 * tree is loaded into rootNode and serialized into the page cache, while the control only receives
 * shallow copies of nodes, one level at a time. A new instance is built for each request: passing
 * isInitTree false restores rootNode from the cache, so initTree must have run earlier on the same
 * page. Selected node IDs are also held in the page cache; they are merged and reordered into tree
 * pre-order when nodes are selected, and pruned when nodes are unselected. Changes to rootNode
 * persist only after updateRootNodeCache is called.
 */
package kd.bos.org.biz.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.IBaseCallbackHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeNodeLabel;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织树
 */
public class OrgSourceTreeView {

    protected static final Log logger = LogFactory.getLog(OrgSourceTreeView.class);
    /**
     * 当前组织树对应的业务功能
     */
    protected String orgBizFunction;
    /**
     * 组织视图方案ID
     */
    protected long viewId;
    /**
     * 组织树前端视图
     */
    protected TreeView treeView;
    /**
     * 初始化组织树，从数据库加载的树
     */
    protected TreeNode rootNode;
    protected IFormView view;
    /**
     * Wraps the page cache; every key written through it ends with the tree control key.
     */
    protected OrgTreeViewCache cache;
    /**
     * 已选中的节点ID
     */
    private List<String> selectedNodes;
    /**
     * Key prefixes; the get...CacheKey methods append the tree control key, so two trees on one
     * page keep separate entries.
     */
    private static final String CACHE_ROOT_NODE = "CACHE_ROOT_NODE";
    private static final String CACHE_ROOT_NODE_ID = "CACHE_ROOT_NODE_ID";
    private static final String CACHE_ALL_INITIAL_NODES = "CACHE_ALL_INITIAL_NODES_";
    private static final String CACHE_SELECTED_NODE = "CACHE_SELECTED_NODE_";

    /**
     * 组织树初始化
     *
     * @param viewId
     * @param treeView
     * @param isInitTree (是否是初始化加载树)
     */
    public OrgSourceTreeView(long viewId, TreeView treeView, boolean isInitTree) {
        this.viewId = viewId;
        this.treeView = treeView;
        this.view = this.treeView.getView();
        this.cache = new OrgTreeViewCache(this.view.getPageCache());
        // With isInitTree false the whole tree is rebuilt from cached JSON; rootNode is still null
        // here, so initRootNodeFromCache always reads the cache.
        if (!isInitTree) {
            initRootNodeFromCache();
        }
    }

    /**
     * 组织树初始化（包括缓存初始化）
     */
    public void initTree() {
        logger.info("初始化组织树", this.treeView.getKey(), this.viewId);
        // Removes what the control showed and clears all cached state, so a reload starts from
        // nothing.
        this.treeView.deleteAllNodes();
        initCache();
        OrgTreeParam orgTreeParam = getOrgTreeParam();
        // Fetches only the root node; its children are queried separately below.
        this.rootNode = OrgUnitServiceHelper.getTreeRootNodeById(orgTreeParam);
        if (this.rootNode == null) {
            // On a missing root the control stays empty and the caches stay cleared, so later
            // calls such as getAllNodes return an empty list.
            logger.info(this.viewId + "：查询不到视图方案的根组织。");
            return;
        }
        // 查询根节点的下级组织
        orgTreeParam = getOrgTreeParam();
        // A fresh parameter is built rather than reusing the first. orgBizFunction is already set
        // unless the schema lookup found nothing, so the schema is not loaded again. The children
        // fetched here form the cached full tree that addChildren later draws deeper levels from.
        orgTreeParam.setId(Long.parseLong(this.rootNode.getId()));
        orgTreeParam.setTreeBuildType(OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL);
        this.rootNode.setChildren(OrgUnitServiceHelper.getTreeChildren(orgTreeParam));
        // Marks the root as a leaf when it has no children, which also turns an empty child list
        // into null.
        this.setTreeNodeLeaf(this.rootNode);
        // 缓存根节点ID
        this.cache.put(getRootNodeIdCacheKey(), this.rootNode.getId());
        // 缓存根节点
        updateRootNodeCache();
        // 树上展示根节点及其下一级节点的浅复制
        TreeNode viewRootNode = this.shallowCloneTreeNode(this.rootNode);
        List<TreeNode> children = this.rootNode.getChildren();
        if (!CollectionUtils.isEmpty(children)) {
            // Only the first level goes to the control. Each copy keeps an empty child list where
            // the full node has children (see shallowCloneTreeNode), and addChildren fills those
            // levels later.
            List<TreeNode> viewChildren = new ArrayList<>(children.size());
            for (TreeNode child : children) {
                viewChildren.add(this.shallowCloneTreeNode(child));
            }
            viewRootNode.setChildren(viewChildren);
        }
        this.setTreeNodeLeaf(viewRootNode);
        // Opened and focused so the first level is visible right away.
        viewRootNode.setIsOpened(true);
        this.treeView.addNode(viewRootNode);
        this.treeView.focusNode(viewRootNode);
        logger.info("初始化组织树", this.treeView.getKey(), this.viewId);
    }

    /**
     * Builds the query parameters shared by the root and children queries for this view. The
     * schema's treetype is read once and kept in orgBizFunction; if the schema record is not
     * found, the field stays null and the lookup repeats on the next call. Only treetype "16" adds
     * the CU label, which is bound to the structure.isctrlunit field being TRUE.
     */
    protected OrgTreeParam getOrgTreeParam() {
        OrgTreeParam orgTreeParam = new OrgTreeParam();
        orgTreeParam.setOrgViewId(this.viewId);
        // 组织树都需要置灰被冻结的节点
        orgTreeParam.setMarkFreeze(true);
        // 原生组织需要锁定禁用状态
        orgTreeParam.setLockDisableType(true);

        // 查询当前组织视图方案对应的业务功能（CU树需要附加标识）
        if (this.orgBizFunction == null) {
            DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache(this.viewId,
                    "bos_org_viewschema", "treetype");
            if (viewObj != null) {
                orgBizFunction = viewObj.getString("treetype");
            }
        }
        // 如果是CU树，需要展示“CU”标识
        if ("16".equals(orgBizFunction)) {
            orgTreeParam.getCustomLabelList().add(
                    new OrgTreeNodeLabel("structure.isctrlunit", Boolean.TRUE, "CU", "#55A0F5"));
        }
        return orgTreeParam;
    }

    /**
     * 设置节点叶子
     *
     * @param node 组织节点
     * @return children为空时设置为叶子节点并返回true，否则不做任何处理并返回false
     */
    protected boolean setTreeNodeLeaf(TreeNode node) {
        if (node == null) {
            return false;
        }
        // Null and empty child lists are treated alike. Normalizing to null matters because the
        // traversals here stop on getChildren() == null, and shallowCloneTreeNode then gives the
        // copy null children.
        if (CollectionUtils.isEmpty(node.getChildren())) {
            node.setLeaf(true);
            // children为空，树默认为叶子节点
            node.setChildren(null);
            return true;
        }
        return false;
    }

    /**
     * 初始化视图缓存的组织树数据。
     */
    private void initCache() {
        // 清理数据修改标识
        this.view.getPageCache().remove("isdatachangedflag");
        // 清理根节点ID缓存
        this.cache.remove(getRootNodeIdCacheKey());
        // 清理原始根节点对象缓存
        this.updateRootNodeCache(null);
        // 清理所有初始节点缓存
        this.updateAllInitialNodesCache(null);
        // 清理已选节点缓存
        this.updateSelectedNodeCache(null);
    }

    /**
     * 获取初始化根节点ID
     *
     * @return
     */
    public String getInitRootNodeId() {
        // Reads the page cache, so it works on an instance that skipped initTree; nothing is
        // stored under this key when no root was found.
        return this.cache.get(getRootNodeIdCacheKey());
    }

    /**
     * 获取根节点TreeNode
     *
     * @return
     */
    public TreeNode getRootNode() {
        // Null when initTree found no root, or when this instance was built with isInitTree true
        // and initTree has not run yet.
        return this.rootNode;
    }

    /**
     * 通过视图缓存初始化根节点对象
     */
    private void initRootNodeFromCache() {
        // An already set root is kept; a blank or absent cache entry leaves rootNode null.
        if (this.rootNode != null) {
            return;
        }
        String rootNodeCache = this.cache.get(getRootNodeCacheKey());
        if (StringUtils.isNotBlank(rootNodeCache)) {
            this.rootNode = SerializationUtils.fromJsonString(rootNodeCache, TreeNode.class);
        }
    }

    /**
     * 获取所有已加载的组织结构树节点
     *
     * @return 所有已加载的节点
     */
    public List<TreeNode> getAllNodes() {
        // Returns every node of the full cached tree in pre-order, root first, including disabled
        // nodes and nodes never sent to the control.
        TreeNode cacheRootNode = this.getRootNode();
        if (cacheRootNode == null) {
            return new ArrayList<>(0);
        }
        List<TreeNode> nodes = new ArrayList<>();
        queryChildren(cacheRootNode, nodes);
        return nodes;
    }

    /**
     * 保存初始化信息，包含ID和PARENTID,方便计算节点的层级和数量
     */
    public void cacheAllInitialNodes() {
        logger.info(this.viewId + "：记录所有节点信息到缓存");
        // Stays null when there is no root, and that null is what gets written to the cache.
        LinkedHashMap<String, String> initialNodes = null;
        TreeNode cacheRootNode = this.getRootNode();
        if (cacheRootNode != null) {
            initialNodes = new LinkedHashMap<>();
            // Insertion order follows a pre-order walk. Disabled nodes are left out, but their
            // descendants are still recorded, with parent IDs that point at the omitted node.
            queryChildren(cacheRootNode, initialNodes);
        }
        updateAllInitialNodesCache(initialNodes);
        logger.info(this.viewId + "：记录所有节点信息到缓存");
    }

    /**
     * Pre-order walk that fills the ID to parent ID map; a repeated ID overwrites its parent but
     * keeps its first position in the LinkedHashMap.
     */
    private void queryChildren(TreeNode node, LinkedHashMap<String, String> initialNodes) {
        if (node == null) {
            return;
        }
        // 禁用节点跳过不处理
        if (!node.isDisabled()) {
            initialNodes.put(node.getId(), node.getParentid());
        }
        if (node.getChildren() == null) {
            return;
        }
        for (TreeNode childNode : node.getChildren()) {
            queryChildren(childNode, initialNodes);
        }
    }

    /**
     * 查询视图方案中所有组织及其上级组织ID
     *
     * @return 组织ID与上级组织ID的映射
     */
    public LinkedHashMap<String, String> getAllInitialNodes() {
        // 预设初始容量
        LinkedHashMap<String, String> nodeInfo = new LinkedHashMap<>(64);
        // isDeleteAll is true only when no root is loaded; every structure row of the view is then
        // read without status filtering. With a root loaded, the status filters in getAllOrgs
        // apply. A later row for the same org overwrites the parent but keeps the first position.
        getAllOrgs(this.getRootNode() == null, params -> {
            Row row = (Row) params[0];
            nodeInfo.put(row.getString("org"), row.getString("parent"));
            return null;
        });
        return nodeInfo;
    }

    /**
     * 查询视图方案中所有组织的上级组织、启用及冻结状态
     *
     * @param isDeleteAll 是否查询所有组织，不按状态过滤
     * @return 组织ID与组织信息的映射
     */
    public LinkedHashMap<String, Map<String, Object>> getAllOrgs(boolean isDeleteAll) {
        // 预设初始容量
        LinkedHashMap<String, Map<String, Object>> nodeInfo = new LinkedHashMap<>(64);
        // Each value map holds parent, enable and isfreeze; enable comes from the org.enable alias
        // in the query.
        getAllOrgs(isDeleteAll, params -> {
            Row row = (Row) params[0];
            Map<String, Object> dataMap = new HashMap<>(4);
            dataMap.put("parent", row.getString("parent"));
            dataMap.put("enable", row.getBoolean("enable"));
            dataMap.put("isfreeze", row.getBoolean("isfreeze"));
            nodeInfo.put(row.getString("org"), dataMap);
            return null;
        });
        return nodeInfo;
    }

    /**
     * Runs one query on bos_org_structure for this view, ordered by longnumber, and passes each
     * row to the handler as the only element of an Object array. Without isDeleteAll, only rows
     * with org.status C are read; unless disabled nodes are shown, rows must also be enabled and
     * unfrozen.
     */
    private void getAllOrgs(boolean isDeleteAll, IBaseCallbackHandler handler) {
        QFilter viewFilter = new QFilter("view", "=", this.viewId);
        if (!isDeleteAll) {
            viewFilter = viewFilter.and(new QFilter("org.status", "=", "C"));
            if (!isIncludeDisabled()) {
                viewFilter = viewFilter.and(new QFilter("org.enable", "=", Boolean.TRUE));
                viewFilter = viewFilter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
            }
        }
        QFilter[] filters = {viewFilter};
        // try-with-resources closes the DataSet even when the handler throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgSourceTreeView.getAllOrgs",
                "bos_org_structure", "org,parent,org.enable enable,isfreeze", filters, "longnumber")) {
            for (Row row : dataSet) {
                handler.handle(new Object[]{row});
            }
        }
    }

    /**
     * 获取节点及其所有后代节点的映射，映射中已存在的子节点从子节点列表中移除
     *
     * @param nodesMap
     * @param node
     */
    protected void getAllNodesMap(Map<String, TreeNode> nodesMap, TreeNode node) {
        if (node == null) {
            return;
        }
        nodesMap.put(node.getId(), node);
        if (node.getChildren() == null) {
            return;
        }
        // Uses an Iterator so a child already in the map can be removed from this node's own child
        // list during the loop; this changes the tree passed in. Example: the map holds B and node
        // A has children [B, C]; B is dropped from A, then C and its subtree are added.
        Iterator<TreeNode> iterator = node.getChildren().iterator();
        while (iterator.hasNext()) {
            TreeNode childNode = iterator.next();
            // 如果存在则不处理
            if (nodesMap.containsKey(childNode.getId())) {
                iterator.remove();
                continue;
            }
            getAllNodesMap(nodesMap, childNode);
        }
    }

    /**
     * 获取指定节点及其所有后代节点
     *
     * @param node
     * @param nodes 返回节点集合（包含当前节点）
     */
    private void queryChildren(TreeNode node, List<TreeNode> nodes) {
        if (node == null) {
            return;
        }
        nodes.add(node);
        if (node.getChildren() == null) {
            return;
        }
        for (TreeNode childNode : node.getChildren()) {
            queryChildren(childNode, nodes);
        }
    }

    /**
     * 将指定节点的下一级节点添加到组织树上
     *
     * @param nodeId
     * @param checkChild 为false时，按已选节点勾选添加的下级节点
     */
    public void addChildren(String nodeId, boolean checkChild) {
        // Shallow copies of the node's children from the cached tree; grandchildren are not sent.
        List<TreeNode> children = queryChildren(nodeId);
        if (CollectionUtils.isEmpty(children)) {
            return;
        }
        this.treeView.addNodes(children);
        // With checkChild false, the new nodes whose IDs are in the cached selection are checked,
        // so a selection made before the level was expanded shows up. With true, nothing is
        // checked here.
        if (!checkChild) {
            List<String> selectedNodes = getSelectedNodes();
            if (CollectionUtils.isEmpty(selectedNodes)) {
                return;
            }
            List<TreeNode> checkNodes = new ArrayList<>(children.size());
            for (TreeNode node : children) {
                if (selectedNodes.contains(node.getId())) {
                    checkNodes.add(node);
                }
            }
            this.treeView.checkNodes(checkNodes);
        }
    }

    /**
     * 查询指定节点的下一级节点（浅复制）
     *
     * @param nodeId
     * @return
     */
    public List<TreeNode> queryChildren(String nodeId) {
        // Looks the node up in the full cached tree rather than in the control, so any loaded
        // depth works; an unknown ID or a leaf gives an empty list.
        TreeNode treeNode = OrgTreeUtils.getNode(this.rootNode, nodeId);
        List<TreeNode> children;
        if (treeNode == null) {
            children = new ArrayList<>();
            logger.error(nodeId + "：节点不在缓存中，查询下级组织失败。");
        } else {
            List<TreeNode> childrenCache = treeNode.getChildren();
            if (childrenCache == null) {
                children = new ArrayList<>();
            } else {
                children = new ArrayList<>(childrenCache.size());
                for (TreeNode node : childrenCache) {
                    children.add(shallowCloneTreeNode(node));
                }
            }
        }
        return children;

    }

    /**
     * 根据组织ID缓存已选组织
     *
     * @param nodeId          组织ID
     * @param includeChildren 是否包含下级，如果包含下级，则同时缓存其所有下级节点
     */
    public void cacheSelectNodes(String nodeId, boolean includeChildren) {
        cacheSelectNodes(Collections.singletonList(nodeId), includeChildren);
    }

    /**
     * 根据组织ID缓存已选组织
     *
     * @param nodeIds         组织ID列表
     * @param includeChildren 是否包含下级，如果包含下级，则同时缓存其所有下级节点
     */
    public void cacheSelectNodes(List<String> nodeIds, boolean includeChildren) {
        // Before a root is loaded, or for an empty list, nothing happens and the cache is left
        // unchanged.
        if (this.rootNode == null || CollectionUtils.isEmpty(nodeIds)) {
            return;
        }
        cacheSelectNodes(nodeIds, includeChildren, null);
    }

    /**
     * 根据组织ID缓存已选组织
     *
     * @param nodeIds             组织ID列表
     * @param includeChildren     是否包含下级，如果包含下级，则同时缓存其所有下级节点
     * @param dirtySelectedNodes 保存遍历过的节点，可为null
     */
    private void cacheSelectNodes(List<String> nodeIds, boolean includeChildren, Map<String, TreeNode> dirtySelectedNodes) {
        logger.info("缓存已选节点：" + nodeIds.size());
        // 当前已选中节点
        Set<String> selectedNodeSet = new HashSet<>(getSelectedNodes());
        selectedNodeSet.addAll(nodeIds);
        // selectedNodes serves as the work list for querySelectNodes, which removes each ID as it
        // finds it in the tree.
        this.selectedNodes = new ArrayList<>(selectedNodeSet);
        // 按照组织树的先后顺序排序
        Set<String> orderSelectedNodes = new LinkedHashSet<>(this.selectedNodes.size());
        querySelectNodes(this.rootNode, orderSelectedNodes, includeChildren, dirtySelectedNodes);
        // IDs not found in the tree are missing from orderSelectedNodes and so drop out of the
        // selection. Example: previous [X], new [A], tree R→A→A1, includeChildren true; if X is
        // not in the tree, the result is [A, A1].
        this.selectedNodes = new ArrayList<>(orderSelectedNodes);
        updateSelectedNodeCache(this.selectedNodes);
        logger.info("缓存已选节点：" + nodeIds.size());
    }

    /**
     * 遍历组织树，按树上的先后顺序获取已选组织
     *
     * @param node
     * @param orderSelectedNodes 按组织树先后顺序保存已选节点
     * @param includeChildren 是否包含子节点，包含时同时记录其所有下级节点
     * @param dirtySelectedNodes  保存遍历过的节点，可为null
     */
    private void querySelectNodes(TreeNode node, Set<String> orderSelectedNodes, boolean includeChildren, Map<String, TreeNode> dirtySelectedNodes) {
        if (node == null) {
            return;
        }
        // remove returns true only for IDs still waiting, so each node is recorded once. With
        // includeChildren, all its descendants are recorded right after it and taken off the work
        // list.
        if (this.selectedNodes.remove(node.getId())) {
            orderSelectedNodes.add(node.getId());
            if (includeChildren) {
                List<String> selectedChildren = new ArrayList<>();
                querySelectedChildren(node, selectedChildren, dirtySelectedNodes);
                orderSelectedNodes.addAll(selectedChildren);
                this.selectedNodes.removeAll(selectedChildren);
            }
        }
        // Stops descending once every wanted ID has been found.
        if (this.selectedNodes.isEmpty() || node.getChildren() == null) {
            return;
        }
        for (TreeNode childNode : node.getChildren()) {
            // Each visited child is recorded so selectNodes can find the TreeNode without
            // searching the tree again; the root itself is never recorded.
            if (dirtySelectedNodes != null) {
                dirtySelectedNodes.put(childNode.getId(), childNode);
            }
            // Children already recorded as descendants of a selected node are not walked again.
            if (orderSelectedNodes.contains(childNode.getId())) {
                continue;
            }
            querySelectNodes(childNode, orderSelectedNodes, includeChildren, dirtySelectedNodes);
        }
    }

    /**
     * 缓存已选组织，并在组织树上勾选（禁用节点不勾选）
     *
     * @param nodeIds                 要选中的节点ID列表
     * @param includeChildren 是否包含子节点，包含时同时选中其所有下级节点
     */
    public void selectNodes(List<String> nodeIds, boolean includeChildren) {
        logger.info("获取已选节点信息：" + nodeIds.size());
        // Before a root is loaded, nothing is cached or checked.
        if(this.rootNode==null) {
            return;
        }
        // 保存遍历过的节点，用于查找要勾选的节点
        Map<String, TreeNode> dirtySelectedNodes = new HashMap<>(nodeIds.size());
        cacheSelectNodes(nodeIds, includeChildren, dirtySelectedNodes);
        if (CollectionUtils.isEmpty(this.selectedNodes)) {
            return;
        }
        List<TreeNode> checkNodes = new ArrayList<>(this.selectedNodes.size());
        // Loops over the whole merged selection, so previously selected nodes are checked again as
        // well.
        for (String nodeId : this.selectedNodes) {
            TreeNode treeNode = dirtySelectedNodes.get(nodeId);
            if (treeNode == null) {
                // Falls back to a tree search for IDs the traversal did not record, such as the
                // root.
                treeNode = OrgTreeUtils.getNode(this.rootNode, nodeId);
            }
            // Disabled nodes stay in the cached selection but are not checked on the control.
            if (treeNode != null && !treeNode.isDisabled()) {
                checkNodes.add(treeNode);
            }
        }
        this.treeView.checkNodes(checkNodes);
        logger.info("获取已选节点信息：" + nodeIds.size());
    }

    /**
     * 获取已选组织ID，未加载时从缓存读取
     *
     * @return
     */
    public List<String> getSelectedNodes() {
        // Returns the live field list, not a copy; callers such as unSelectAll change it directly.
        if (this.selectedNodes != null) {
            return this.selectedNodes;
        }
        String selectedNodesCache = this.cache.get(getSelectedNodeCacheKey());
        if (StringUtils.isBlank(selectedNodesCache)) {
            this.selectedNodes = new ArrayList<>();
        } else {
            // Deserialized as a raw List from the JSON written by updateSelectedNodeCache.
            this.selectedNodes = SerializationUtils.fromJsonString(selectedNodesCache, List.class);
        }
        return this.selectedNodes;
    }

    /**
     * 获取指定节点的所有下级节点ID
     *
     * @param node
     * @param selectNodes        保存下级节点ID
     * @param dirtySelectedNodes 保存下级节点，可为null
     */
    private void querySelectedChildren(TreeNode node, List<String> selectNodes, Map<String, TreeNode> dirtySelectedNodes) {
        // Appends every descendant in pre-order; the node's own ID is not added.
        if (node.getChildren() == null) {
            return;
        }
        for (TreeNode childNode : node.getChildren()) {
            selectNodes.add(childNode.getId());
            if (dirtySelectedNodes != null) {
                dirtySelectedNodes.put(childNode.getId(), childNode);
            }
            // 递归获取多个层级的下级节点
            querySelectedChildren(childNode, selectNodes, dirtySelectedNodes);
        }
    }

    /**
     * 取消选中所有组织
     */
    public void unSelectAll() {
        this.selectedNodes = getSelectedNodes();
        if (CollectionUtils.isEmpty(this.selectedNodes)) {
            return;
        }
        // A copy is passed because the list is cleared right after.
        this.treeView.uncheckNodes(new ArrayList<>(this.selectedNodes));
        // 清理缓存
        updateSelectedNodeCache(null);
        // The field is left as an empty list rather than null, so getSelectedNodes will not reread
        // the cache.
        this.selectedNodes.clear();
    }

    /**
     * 取消选中指定组织
     *
     * @param nodeId
     * @param includeChildren
     */
    public void unSelectNode(String nodeId, boolean includeChildren) {
        unSelectNodes(Collections.singletonList(nodeId), includeChildren);
    }

    /**
     * 取消选中指定组织
     *
     * @param nodeIds
     * @param includeChildren 下级是否也取消选中
     */
    public void unSelectNodes(List<String> nodeIds, boolean includeChildren) {
        if (this.rootNode == null || CollectionUtils.isEmpty(nodeIds)) {
            return;
        }
        // 取消选中根节点及其下级，等同于取消选择所有组织
        if (includeChildren && nodeIds.contains(this.rootNode.getId())) {
            unSelectAll();
            return;
        }
        this.selectedNodes = getSelectedNodes();
        // The requested IDs are always unchecked. With includeChildren, the descendants of each ID
        // found in the tree are appended.
        List<String> unSelectNodeIds = new ArrayList<>(nodeIds);
        if (includeChildren) {
            for (String nodeId : nodeIds) {
                TreeNode node = OrgTreeUtils.getNode(this.rootNode, nodeId);
                if (node != null) {
                    querySelectedChildren(node, unSelectNodeIds, null);
                }
            }
        }
        this.selectedNodes.removeAll(unSelectNodeIds);
        // IDs that were never selected are sent to the control as well.
        this.treeView.uncheckNodes(unSelectNodeIds);
        if (this.selectedNodes.isEmpty()) {
            // An empty selection becomes null, so null is written to the cache and the next
            // getSelectedNodes call reads the cache again.
            this.selectedNodes = null;
        }
        updateSelectedNodeCache(this.selectedNodes);
    }

    /**
     * 浅复制TreeNode，不复制下级节点；根节点不复制禁用状态
     *
     * @param srcNode
     * @return
     */
    protected TreeNode shallowCloneTreeNode(TreeNode srcNode) {
        TreeNode targetNode = new TreeNode(srcNode.getParentid(), srcNode.getId(), srcNode.getText());
        targetNode.setLongNumber(srcNode.getLongNumber());
        targetNode.setLeaf(srcNode.isLeaf());
        // An empty list rather than null marks the copy as having children without copying them;
        // addChildren supplies them later.
        targetNode.setChildren((srcNode.getChildren() == null) ? null : new ArrayList<>());
        targetNode.setIsOpened(srcNode.getIsOpened());
        // A blank parent ID marks the root, whose copy keeps the default disabled state.
        if (StringUtils.isNotBlank(targetNode.getParentid())) {
            targetNode.setDisabled(srcNode.isDisabled());
        }
        targetNode.setExpend(srcNode.isExpend());
        targetNode.setIcon(srcNode.getIcon());
        targetNode.setColor(srcNode.getColor());
        targetNode.setCheckable(srcNode.isCheckable());
        targetNode.setData(srcNode.getData());
        targetNode.setType(srcNode.getType());
        targetNode.setLongText(srcNode.getLongText());
        if (srcNode.getLabelPara() != null) {
            targetNode.getLabelPara().addAll(srcNode.getLabelPara());
        }
        targetNode.setLabelShowType(srcNode.getLabelShowType());
        return targetNode;
    }

    /**
     * 将修改后的根节点保存到缓存
     */
    public void updateRootNodeCache() {
        // Call after changing rootNode so that later requests, which rebuild the tree from the
        // cache, see the change.
        updateRootNodeCache(this.rootNode);
    }

    private void updateRootNodeCache(Object value) {
        this.cache.put(getRootNodeCacheKey(), value);
    }

    protected void updateSelectedNodeCache(Object value) {
        this.cache.put(getSelectedNodeCacheKey(), value);
    }

    /**
     * 组织树是否展示已禁用组织
     *
     * @return true：展示已禁用组织；false：不展示已禁用组织。
     */
    protected boolean isIncludeDisabled() {
        // Reads the form field isshowdisablednode, so the form's model must contain that field.
        return (Boolean) this.view.getModel().getValue("isshowdisablednode");
    }

    private void updateAllInitialNodesCache(Object value) {
        this.cache.put(getAllInitialNodesCacheKey(), value);
    }

    private String getRootNodeCacheKey() {
        return CACHE_ROOT_NODE + this.treeView.getKey();
    }

    private String getRootNodeIdCacheKey() {
        return CACHE_ROOT_NODE_ID + this.treeView.getKey();
    }

    private String getAllInitialNodesCacheKey() {
        return CACHE_ALL_INITIAL_NODES + this.treeView.getKey();
    }

    private String getSelectedNodeCacheKey() {
        return CACHE_SELECTED_NODE + this.treeView.getKey();
    }
}

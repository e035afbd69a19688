// Stand-in for the platform's TreeView: a tree control; keeps the nodes shown, the focused node and
// the checked node ids for the caller to read. In a list, a node click and a node's children go to
// the list view (its Handler).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

public class TreeView extends Control {

    private final IFormView view;
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checkedIds = new LinkedHashSet<>();
    private TreeNode focus;

    public TreeView(String key, IFormView view) {
        super(key, null);
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void deleteAllNodes() {
        nodes.clear();
        focus = null;
    }

    /** Adds the node under its parent when the tree shows the parent, else at the top. */
    public void addNode(TreeNode node) {
        TreeNode parent = find(nodes, node.getParentid());
        if (parent == null) {
            nodes.add(node);
        } else {
            if (parent.getChildren() == null) {
                parent.setChildren(new ArrayList<>());
            }
            parent.getChildren().removeIf(child -> child.getId().equals(node.getId()));
            parent.getChildren().add(node);
        }
    }

    /** Shows the node in place of the shown one of its id, keeping that one's children. */
    public void updateNode(TreeNode node) {
        TreeNode shown = find(nodes, node.getId());
        if (shown != null) {
            node.setChildren(shown.getChildren());
            List<TreeNode> siblings = parentChildren(shown);
            siblings.set(siblings.indexOf(shown), node);
        }
    }

    private List<TreeNode> parentChildren(TreeNode node) {
        TreeNode parent = find(nodes, node.getParentid());
        return parent == null ? nodes : parent.getChildren();
    }

    public void deleteNodes(List<String> nodeIds) {
        for (String id : nodeIds) {
            TreeNode node = find(nodes, id);
            if (node != null) {
                parentChildren(node).remove(node);
            }
            if (focus != null && id.equals(focus.getId())) {
                focus = null;
            }
        }
    }

    /** Clicks the node: the list view focuses it, raises treeNodeClick and loads the list for it. */
    public void treeNodeClick(String parentId, String nodeId) {
        ((Handler) view).nodeClick(parentId, nodeId);
    }

    /** Expands the node: its children, from the list view's refreshNode, replace those shown. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        TreeNode node = find(nodes, nodeId);
        List<TreeNode> children = ((Handler) view).children(nodeId);
        if (node != null && children != null) {
            node.setChildren(new ArrayList<>(children));
        }
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    /** The state of the tree on the client. */
    public class TreeState {

        /** The focused node (id, parentid, text), or null. */
        public Map<String, Object> getFocusNode() {
            if (focus == null) {
                return null;
            }
            Map<String, Object> node = new HashMap<>();
            node.put("id", focus.getId());
            node.put("parentid", focus.getParentid() == null ? "" : focus.getParentid());
            node.put("text", focus.getText());
            return node;
        }
    }

    /** What a tree asks of the list view it is in. */
    public interface Handler {

        void nodeClick(String parentId, String nodeId);

        List<TreeNode> children(String nodeId);
    }

    public void addNodes(List<TreeNode> nodes) {
        nodes.forEach(this::addNode);
    }

    public void focusNode(TreeNode node) {
        focus = node;
    }

    public void checkNodes(List<TreeNode> nodes) {
        nodes.forEach(node -> checkedIds.add(node.getId()));
    }

    public void uncheckNodes(List<String> nodeIds) {
        checkedIds.removeAll(nodeIds);
    }

    /** The node of the id among the shown nodes and their children, or null. */
    public static TreeNode find(List<TreeNode> nodes, String id) {
        if (nodes != null && id != null) {
            for (TreeNode node : nodes) {
                TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- what the caller reads

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeNode getFocus() {
        return focus;
    }

    public Set<String> getCheckedIds() {
        return checkedIds;
    }
}

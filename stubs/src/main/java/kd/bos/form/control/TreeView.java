// Stand-in for the platform's TreeView: a tree control; keeps the nodes shown, the focused node and
// the checked node ids for the caller to read.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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

// Stand-in for the platform's TreeView: a tree control; keeps the nodes shown, the focused node and
// the checked node ids for the caller to read. The caller clicks, expands and checks nodes as a user
// would (each a request of the view), and the listeners hear of it; in a list, a node click and a node's
// children also go to the list view (its Handler). Deleting all nodes clears the checks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.mvc.form.FormView;

public class TreeView extends Control {

    private final FormView view;
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checkedIds = new LinkedHashSet<>();
    private TreeNode focus;
    private final List<TreeNodeClickListener> nodeClickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();

    public TreeView(String key, FormView view) {
        super(key, null);
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void deleteAllNodes() {
        nodes.clear();
        checkedIds.clear();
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

    @Override
    public void clearListeners() {
        super.clearListeners();
        nodeClickListeners.clear();
        queryListeners.clear();
        checkListeners.clear();
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        nodeClickListeners.add(listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    // ---- what the user does

    /** Clicks a node: it takes the focus, then the click listeners hear of it. */
    public void treeNodeClick(String parentId, String nodeId) {
        view.request(() -> {
            focus = find(nodes, nodeId);
            TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
            new ArrayList<>(nodeClickListeners).forEach(listener -> listener.treeNodeClick(e));
            if (view instanceof Handler) {
                ((Handler) view).nodeClick(parentId, nodeId);
            }
        });
    }

    /** Expands a node: the query listeners add its children; in a list, the list view's refreshNode gives them. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        view.request(() -> {
            TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
            new ArrayList<>(queryListeners).forEach(listener -> listener.queryTreeNodeChildren(e));
            TreeNode node = find(nodes, nodeId);
            List<TreeNode> children = view instanceof Handler ? ((Handler) view).children(nodeId) : null;
            if (node != null && children != null) {
                node.setChildren(new ArrayList<>(children));
            }
        });
    }

    /** Checks or unchecks the box of a node, then the check listeners hear of it. */
    public void treeNodeCheck(String parentId, String nodeId, boolean checked) {
        view.request(() -> {
            if (checked) {
                checkedIds.add(nodeId);
            } else {
                checkedIds.remove(nodeId);
            }
            TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, parentId, nodeId, checked);
            new ArrayList<>(checkListeners).forEach(listener -> listener.treeNodeCheck(e));
        });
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

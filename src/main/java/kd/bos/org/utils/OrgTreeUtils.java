/*
 * Searches a tree of platform tree nodes for a node by id.
 */
package kd.bos.org.utils;

import kd.bos.entity.tree.TreeNode;

/**
 * 组织树的公共方法。
 */
public class OrgTreeUtils {

    /**
     * 在以root为根的树中查找节点，找不到返回null。
     */
    public static TreeNode getNode(TreeNode root, String nodeId) {
        if (root == null || nodeId == null) {
            return null;
        }
        // Depth-first pre-order search: the root is tested before its children, and the first
        // match in child order is returned. Recursion depth equals tree depth.
        if (nodeId.equals(root.getId())) {
            return root;
        }
        if (root.getChildren() != null) {
            for (TreeNode child : root.getChildren()) {
                TreeNode node = getNode(child, nodeId);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }
}

/*
 * Holds the working data for one edit of a target organization tree: a parent ID, the source tree
 * view to read from, maps of the source and target nodes involved, and the IDs to delete and nodes
 * to add. The maps and lists are final and handed out by their getters, so callers fill them in
 * place; only parentId and srcTreeView can be replaced.
 */
package kd.bos.org.biz.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class OrgTargetTreeEditParam {
	/**
	 * 要删除节点的父节点ID
	 */
	private String parentId;
	/**
	 * 源树的组织及结构视图缓存，可以取数
	 */
	private OrgSourceTreeView srcTreeView;
	/**
	 * 当前目标组织中维护的所有源组织
	 */
	private final Map<String, TreeNode> allSourceNodes = new HashMap<>();
	/**
	 * 当前目标组织中存在的所有目标组织。
	 */
	private final Map<String, TreeNode> allTargetNodes = new HashMap<>();
	/**
	 * 要删除的目标组织
	 */
	private final List<String> deleteNodeIds = new ArrayList<>();
	/**
	 * 要添加的目标组织
	 */
	private final List<TreeNode> addNodes = new ArrayList<>();

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public OrgSourceTreeView getSrcTreeView() {
		return this.srcTreeView;
	}

	public void setSrcTreeView(OrgSourceTreeView srcTreeView) {
		this.srcTreeView = srcTreeView;
	}

	public Map<String, TreeNode> getAllSourceNodes() {
		return allSourceNodes;
	}

	public Map<String, TreeNode> getAllTargetNodes() {
		return allTargetNodes;
	}

	public List<String> getDeleteNodeIds() {
		return deleteNodeIds;
	}

	public List<TreeNode> getAddNodes() {
		return addNodes;
	}
}

// Stand-in for the platform's StandardTreeListPlugin: a plug-in of a list with a tree beside it. The
// list view raises initializeTree when it opens (the plug-in sets the root of the tree model), then
// shows the root with its children (refreshNode) and clicks it; a node click raises treeNodeClick,
// then, with the default click event, loads the list with the node's filter (buildTreeListFilter).
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin {

    /** The list view, with its tree view and tree model. */
    protected ListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = (ListView) view;
    }

    public ListView.TreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    /** Whether a node click loads the list with the node's filter. */
    public boolean isUseDefaultClickEvent() {
        return true;
    }
}

// Stand-in for the platform's TreeNodeClickListener: told when a node of a tree control is clicked.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent e);
}

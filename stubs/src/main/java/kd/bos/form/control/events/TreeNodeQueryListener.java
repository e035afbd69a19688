// Stand-in for the platform's TreeNodeQueryListener: told when a node of a tree control is expanded, to add its children.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {

    void queryTreeNodeChildren(TreeNodeEvent e);
}

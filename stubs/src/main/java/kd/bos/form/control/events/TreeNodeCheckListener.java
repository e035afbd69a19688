// Stand-in for the platform's TreeNodeCheckListener: told when the check box of a node is checked or unchecked.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {

    void treeNodeCheck(TreeNodeCheckEvent e);
}

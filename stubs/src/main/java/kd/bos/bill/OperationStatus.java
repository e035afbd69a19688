// Stand-in for the platform's OperationStatus: whether a form opens to add, edit or only view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}

// Stand-in for the platform's OperationStatus: how a form opens its data.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}

// Stand-in for the platform's BillOperationStatus: how a bill form opens its bill.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}

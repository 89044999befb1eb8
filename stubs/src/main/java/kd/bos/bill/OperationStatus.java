// Stand-in for the platform's form status enum.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}

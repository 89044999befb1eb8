// Stand-in for the platform's show parameter of a mobile bill form: the bill status it opens in.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private BillOperationStatus billStatus;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}

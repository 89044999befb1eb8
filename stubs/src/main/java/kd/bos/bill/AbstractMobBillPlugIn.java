// Stand-in for the platform's mobile bill plug-in base.
package kd.bos.bill;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}

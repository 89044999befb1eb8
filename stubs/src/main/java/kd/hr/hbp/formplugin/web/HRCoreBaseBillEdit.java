// Stand-in for the HR platform's core bill edit plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}

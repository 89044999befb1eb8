/*
 * Opens the onboarding check bill for the focused list row when the name link is clicked.
 */
package kd.hr.hom.formplugin.web.reservation;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.formplugin.common.CheckHelper;

public final class ReservationHyperLinkPlugin extends HRDataBaseList {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Default hyperlink handling is cancelled for every field, not only the name field.
		args.setCancel(true);
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		// 姓名
		if ("ba_em_name".equals(fieldName)) {
			IFormView formView = this.getView();
			if (formView instanceof IListView) {
				IListView listView = (IListView) formView;
				String onbrdId = listView.getFocusRowPkId().toString();
				CheckHelper.showCheckBill(onbrdId, this.getView(), "1", null);
			}
		}

	}
}

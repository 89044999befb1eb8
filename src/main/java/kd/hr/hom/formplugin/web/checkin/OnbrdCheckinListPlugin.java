/*
 * Replaces the default hyperlink action in the check-in bill list. Clicking a ba_em_name link
 * opens the focused row's bill through CheckHelper.showCheckBill, with the bill id passed as a
 * string and "2" as its mode argument.
 */
package kd.hr.hom.formplugin.web.checkin;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.formplugin.common.CheckHelper;

/**
 * @description : 入职报到单列表插件
 */
public final class OnbrdCheckinListPlugin extends HRDataBaseList {

    public OnbrdCheckinListPlugin() {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default action is cancelled for every hyperlink field, so links other than
        // ba_em_name do nothing.
        args.setCancel(true);
        //点击姓名打开报到单
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("ba_em_name".equals(fieldName)) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                String onbrdId = listView.getFocusRowPkId().toString();
                CheckHelper.showCheckBill(onbrdId, this.getView(), "2", null);
            }
        }
    }

}

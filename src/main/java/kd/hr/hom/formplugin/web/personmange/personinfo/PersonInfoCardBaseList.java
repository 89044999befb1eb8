/*
 * Drives a card list from the "isenroll" show parameter. The toolbar is shown only when the flag
 * is false, and the isenroll column displays the passed flag instead of its own value.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 人员信息卡片列表插件
 */
public final class PersonInfoCardBaseList extends HRDataBaseList {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object isenroll = this.getView().getFormShowParameter().getCustomParam("isenroll");
        // A missing or non-Boolean parameter leaves the toolbar as configured; true hides it and
        // false shows it.
        if (isenroll instanceof Boolean) {
            this.getView().setVisible(!(Boolean) isenroll, "toolbarap");
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        String colKey = e.getColKey();
        // 入职标识列显示传入的参数值
        if ("isenroll".equals(colKey)) {
            Object isenroll = this.getView().getFormShowParameter().getCustomParam("isenroll");
            // With no parameter, the column keeps its own formatted value.
            if (null != isenroll) {
                e.setFormatValue(isenroll);
            }
        }
    }
}

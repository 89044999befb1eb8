/*
 * Once data is bound, the record is marked unchanged. In view status, the picture panel is shown
 * when "picturefield" has a value and the no-data panel is shown otherwise. In other statuses both
 * panels keep their configured visibility.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public final class CollectWorkCardPhotoMobileEdit extends AbstractMobFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Resetting the changed flag right after binding keeps the freshly loaded values from
        // counting as user edits.
        this.getModel().setDataChanged(false);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String pictureField = this.getModel().getDataEntity().getString("picturefield");
        // Only view status toggles the panels; exactly one of picturefieldap and nodataap ends up
        // visible.
        if (OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
            if (HRStringUtils.isEmpty(pictureField)) {
                this.getView().setVisible(Boolean.FALSE, "picturefieldap");
                this.getView().setVisible(Boolean.TRUE, "nodataap");
            } else {
                this.getView().setVisible(Boolean.TRUE, "picturefieldap");
                this.getView().setVisible(Boolean.FALSE, "nodataap");
            }
        }
    }
}

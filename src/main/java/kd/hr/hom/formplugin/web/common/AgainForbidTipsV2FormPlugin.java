/*
 * Closing this dialog, however it happens, also closes the form that opened it.
 */
package kd.hr.hom.formplugin.web.common;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;

/**
 * @Description 入职禁用提示界面调用页面，进行请求动态界面
 */
public final class AgainForbidTipsV2FormPlugin extends AbstractAgainTipsV2FormPlugin {

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null){
            // The opener is marked unchanged first, so it closes as unmodified data.
            parentView.getModel().setDataChanged(false);
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }
}

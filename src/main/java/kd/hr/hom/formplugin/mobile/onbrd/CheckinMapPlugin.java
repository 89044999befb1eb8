/*
 * Hosts a map page inside this mobile form. When new data is created, it reads the form id passed
 * as the "mappage" custom parameter and opens that form in the "contentcontain" container. It
 * forwards the "onbrdid" bill id it was itself given.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 待入职页面 - 提交报到申请弹框
 */
public final class CheckinMapPlugin extends AbstractMobFormPlugin {

    private static final String CONTENTCONTAIN = "contentcontain";
    private static final String MAP_PAGE = "mappage";

    @Override
    public void afterCreateNewData(EventObject e) {
        String page = (String) this.getView().getFormShowParameter().getCustomParam(MAP_PAGE);
        showMapView(page);
    }

    /**
     * 在容器中展示地图页面
     *
     * @param formId 页面表单id
     */
    private void showMapView(String formId) {
        Long onbrdId = getOnbrdBillId();
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(CONTENTCONTAIN);
        // InMapMobilePlugin and LocMapMobilePlugin both read their bill id from this key, so the
        // id reaches an embedded map page of either kind unchanged; a missing id is forwarded as
        // null.
        formShowParameter.setCustomParam("onbrdid", onbrdId);
        formShowParameter.setFormId(formId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 获取当前的入职单id
     */
    private Long getOnbrdBillId(){
        Long onbrdBillId = (Long) this.getView().getFormShowParameter().getCustomParam("onbrdid");
        return onbrdBillId;
    }
}

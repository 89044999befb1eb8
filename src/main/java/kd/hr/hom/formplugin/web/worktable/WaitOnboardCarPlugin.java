/*
 * Shows four onboarding counts on a workbench card and opens the matching person list when one of
 * them is clicked. When the vectorap control is requested, the admin org ids cached by the parent
 * view and this form's app id go to the work-table service once for each type code from 1 to 4,
 * and each result fills one label. A later operation named after one of those labels opens
 * hom_onbrdpersonlist with the same type code.
 */
package kd.hr.hom.formplugin.web.worktable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.common.util.ThreadLocalUtil;

public final class WaitOnboardCarPlugin extends HRDynamicFormBasePlugin {

    /**
     * Static, so every instance of this card shares it, and all four counts go through it.
     */
    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();

    /**
     * Each label key is also the operation key that afterDoOperation matches, so a label shows a
     * count and opens the list for the same type code.
     */
    private static final String LBLINTEN = "lblinten";
    private static final String LBLINTEN1 = "lblinten1";
    private static final String LBLINTEN2 = "lblinten2";
    private static final String LBLINTEN3 = "lblinten3";

    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        // On every control request, before the key filter, the app id to act for goes into
        // thread-local storage, so it is set before the count queries below run: the check-right
        // app id, or "hom" when that is empty.
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        String sourceAppName = HRStringUtils.isNotEmpty(checkRightAppId) ? checkRightAppId : "hom";
        ThreadLocalUtil.set(sourceAppName);
        if (!"vectorap".equals(onGetControlArgs.getKey())) {
            return;
        }
        // The counts depend on admin org ids kept in the parent view's cache, so the parent must
        // have stored them before this card loads.
        HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        this.pageCacheChange(pageCache);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The type codes match pageCacheChange: lblinten counts type 1 and opens the list with
        // type 1, and so on up to lblinten3 with type 4. Any other key does nothing.
        switch (operateKey) {
            case LBLINTEN:
                loadOnbrdPersonList("1");
                break;
            case LBLINTEN1:
                loadOnbrdPersonList("2");
                break;
            case LBLINTEN2:
                loadOnbrdPersonList("3");
                break;
            case LBLINTEN3:
                loadOnbrdPersonList("4");
                break;
            default:
                break;
        }
    }

    /**
     * 跳转列表
     * @param type type
     */
    private void loadOnbrdPersonList(String type) {
        FormShowParameter showParameter = new FormShowParameter();
        // The list opens in a new main tab in view status and gets the type code as its custom
        // parameter.
        showParameter.setFormId("hom_onbrdpersonlist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("type", type);
        this.getView().showForm(showParameter);
    }

    private void pageCacheChange(HRPageCache pageCache) {
        Map<String, Object> map = this.getStringObjectMap(pageCache);
        // The same map, holding adminorgids and bizappid, goes with each of the four queries, and
        // only the type code changes between them.
        map.put("bizappid", this.getView().getFormShowParameter().getAppId());
        // 待入职
        int waitStar = workTableService.getConutForTable(map, "1");
        upDateLabel(LBLINTEN,String.valueOf(waitStar));

        // 已预入职
        int reservation = workTableService.getConutForTable(map, "2");
        upDateLabel(LBLINTEN1,String.valueOf(reservation));

        // 已入职
        int checkin = workTableService.getConutForTable(map, "3");
        upDateLabel(LBLINTEN2,String.valueOf(checkin));

        // 今日入职
        int checkinNow = workTableService.getConutForTable(map, "4");
        upDateLabel(LBLINTEN3,String.valueOf(checkinNow));
    }

    private Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        if(Objects.isNull(pageCache)) {
            // A null cache gives an empty map, and the caller still adds bizappid to it.
            return new HashMap(16);
        }
        List<Long> adminorgids = pageCache.get("adminorgids", List.class);
        Map<String, Object> map = new HashMap(16);
        map.put("adminorgids", adminorgids);
        return map;
    }

    private void upDateLabel(String lable, String text) {
        // The control is cast to Label, so the key must name a label on this form.
        Label label = (Label)this.getView().getControl(lable);
        label.setText(text);
    }
}

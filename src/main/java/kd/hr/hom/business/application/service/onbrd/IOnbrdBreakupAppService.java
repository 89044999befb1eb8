/*
 * Application service for ending onboarding (breakup) and for withdrawing a completed onboarding
 * (repeal) of onboarding bills (hom_onbrdinfo).
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl;

/**
 * @description: 终止入职应用服务
 */
public interface IOnbrdBreakupAppService {

    static IOnbrdBreakupAppService getInstance() {
        return new OnbrdBreakupAppServiceImpl();
    }

    /**
     * @return 终止入职的入职单（id、姓名、入职状态）
     */
    DynamicObject[] queryOnbrdBillsForBreakup(List<Object> onbrdBillIds);

    /**
     * 在打开终止页面的列表上展示终止结果：全部成功、全部失败或部分成功。
     */
    void showPageBreakupResult(List<DynamicObject> allBills, List<DynamicObject> successBills, AbstractFormPlugin plugin);

    /**
     * 入职撤回：已入职的入职单退回待入职，并记下撤回类型、原因和说明。
     */
    void doSomethingsWithRepeal(List<Long> onbrdBillIds, DynamicObject repealType, DynamicObject repealReason,
        String repealRemarks);

    /**
     * @return 终止入职页面（hom_onbrdbreakup，弹窗）的打开参数，带上入职单 id 与关闭回调
     */
    FormShowParameter onbrdBreakupShowParamPage(Long[] onbrdIds, CloseCallBack closeCallBack);
}

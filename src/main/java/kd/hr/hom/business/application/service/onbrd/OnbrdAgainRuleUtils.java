/*
 * Re-entry rule helpers for onboarding forms. The re-entry check runs the enabled hom_reentryrule records
 * (name = the tip, field/compare/value = a condition on the former employee's hrpi_employee record,
 * checkresult = PROHIBIT or RISK_TIP when it holds) against the bill's former employee (bb_em_tid); the
 * scheme adaptation fills the employee-number, service-age and person-info schemes that are still empty
 * from the hom_config keys reentry_employeenoscheme, reentry_serviceagescheme and reentry_automaticinfo.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;

/**
 * @description: 再入职规则工具类
 */
public final class OnbrdAgainRuleUtils {

    /**
     * 再入职校验结果弹窗，提示信息取自打开它的页面缓存
     */
    private static final String REENTRY_TIPS = "hom_reentrytips";

    /**
     * 再入职规则
     */
    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("hom_reentryrule");

    /**
     * 人员档案中的员工
     */
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 再入职卡片插件，接收风险提示弹窗关闭后的回调
     */
    private static final String AGAIN_CARD_PLUGIN = "kd.hr.hom.formplugin.web.personmange.AgainOnbrdInfoEdit";

    /**
     * 入职办理页插件，接收保存/启动前风险提示弹窗关闭后的回调
     */
    private static final String HANDLE_PAGE_PLUGIN = "kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPlugin";

    /**
     * 入职信息页插件，接收证件识别出前员工后风险提示弹窗关闭后的回调
     */
    private static final String INFO_PAGE_PLUGIN = "kd.hr.hom.formplugin.web.personmange.OnbrdInfoEdit";

    private OnbrdAgainRuleUtils() {
    }

    /**
     * Opens the re-entry result dialog over the view; the dialog reads "tipsType" and "tipslist"
     * from this view's page cache.
     */
    public static void showTips(IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(REENTRY_TIPS);
        showParameter.setCaption(ResManager.loadKDString("再入职校验结果", "OnbrdAgainRuleUtils_0", "hr-hom-business"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * 根据再入职规则校验前员工，并按入职参数设置再入职卡片的字段值：校验结果写入 againcheckresults，
     * 为空的工号、司龄、人员信息处理办法取配置值；继承前工号时新工号取前工号。没有前员工时不处理。
     */
    public static void reentryCheckHandleAndSetModel(IFormView view, IDataModel model) {
        DynamicObject bill = model.getDataEntity();
        if (bill.getDynamicObject("bb_em_tid") == null) {
            return;
        }
        model.setValue("againcheckresults", check(view, bill));
        setIfEmpty(model, "employeenoscheme", "reentry_employeenoscheme");
        setIfEmpty(model, "serviceagescheme", "reentry_serviceagescheme");
        setIfEmpty(model, "automaticinfo", "reentry_automaticinfo");
        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(bill.getString("employeenoscheme"))) {
            model.setValue("newemployeeno", bill.getString("bb_em_empnumber"));
        }
    }

    /**
     * 工号处理办法变化：改为继承前工号时新工号取前工号并锁定；由继承前工号改为其他办法时清空新工号并解锁。
     */
    public static void caseWhenEmpSchemeV2(Object oldVal, Object newVal, IFormView view) {
        String oldEmployeeNo = EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue();
        if (oldEmployeeNo.equals(newVal)) {
            view.getModel().setValue("newemployeeno", view.getModel().getValue("oldemployeeno"));
            view.setEnable(Boolean.FALSE, "newemployeeno");
        } else if (oldEmployeeNo.equals(oldVal)) {
            view.getModel().setValue("newemployeeno", null);
            view.setEnable(Boolean.TRUE, "newemployeeno");
        }
    }

    /**
     * 启动检查与方案适配（再入职卡片）：禁止再入职时弹出禁止提示；有风险时弹出风险提示，忽略风险后由卡片回调
     * hom_againrisktip_startschema 再做方案适配；通过时直接方案适配。弹窗沿用页面参数 enterWay。
     */
    public static void startSchema(IFormView view) {
        String result = check(view, view.getModel().getDataEntity());
        if (!showCheckResult(view, view, result, new CloseCallBack(AGAIN_CARD_PLUGIN, "hom_againrisktip_startschema"))) {
            reentryCheckHandleAndSetModel(view, view.getModel());
        }
    }

    /**
     * 启动检查与方案适配（再入职单2.0）：按再入职规则校验（见 validateByRule），通过时直接方案适配。
     */
    public static void startSchemaV2(AbstractFormPlugin plugin, CloseCallBack closeCallBack) {
        if (AgainCheckResultsEnum.PASS.getCode().equals(validateByRule(plugin, closeCallBack))) {
            reentryCheckHandleAndSetModel(plugin.getView(), plugin.getView().getModel());
        }
    }

    /**
     * 再入职单2.0的规则校验：禁止时弹出禁止提示，有风险时弹出风险提示（确认后回调 closeCallBack），提示带上提示列表 tipslist。
     *
     * @return AgainCheckResultsEnum 的编码
     */
    public static String validateByRule(AbstractFormPlugin plugin, CloseCallBack closeCallBack) {
        IFormView view = plugin.getView();
        String result = check(view, view.getModel().getDataEntity());
        if (AgainCheckResultsEnum.PASS.getCode().equals(result)) {
            return result;
        }
        boolean prohibit = AgainCheckResultsEnum.PROHIBIT.getCode().equals(result);
        FormShowParameter showParameter = modal(prohibit ? "hom_againforbidtipv2" : "hom_againrisktipv2");
        showParameter.setCustomParam("tipslist", JSON.parseArray(view.getPageCache().get("tipslist")));
        if (!prohibit) {
            showParameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(showParameter);
        return result;
    }

    /**
     * 证件识别出前员工后的再入职校验：按规则输入（ReentryRuleService.getInputParams）中的前员工校验，禁止时弹出禁止提示，
     * 有风险时弹出风险提示（确认后由入职信息页回调 hom_againrisktip）；提示沿用页面参数 enterWay。
     *
     * @return AgainCheckResultsEnum 的编码
     */
    public static String reentryLureCheckNew(Map<String, Object> inputParams, IFormView view, DynamicObject bill) {
        String result = check(view, inputParams.get("employee"));
        showCheckResult(view, view, result, new CloseCallBack(INFO_PAGE_PLUGIN, "hom_againrisktip"));
        return result;
    }

    /**
     * 办理页保存/启动前的再入职校验：禁止时弹出禁止提示，有风险时弹出风险提示（忽略风险后由办理页回调
     * hom_againrisktip_save 继续操作）；提示由嵌入单据所在的办理页打开，沿用单据页面参数 enterWay。
     *
     * @return AgainCheckResultsEnum 的编码
     */
    public static String preStartSchema(IFormView view, DynamicObject bill) {
        String result = check(view, bill);
        IFormView opener = view.getParentView() == null ? view : view.getParentView();
        showCheckResult(view, opener, result, new CloseCallBack(HANDLE_PAGE_PLUGIN, "hom_againrisktip_save"));
        return result;
    }

    /**
     * Runs the enabled re-entry rules against the bill's former employee. The tips of the deciding rules
     * (the prohibiting ones, else the risky ones) and the result go to the view's page cache as "tipslist"
     * and "tipsType" (for an embedded bill also to its page's cache), where the tip dialogs read them.
     *
     * @return the AgainCheckResultsEnum code: PASS when no rule holds or the bill has no former employee
     */
    private static String check(IFormView view, DynamicObject bill) {
        return check(view, bill.getDynamicObject("bb_em_tid") == null ? null : bill.getDynamicObject("bb_em_tid").getPkValue());
    }

    private static String check(IFormView view, Object employeeId) {
        DynamicObject employee = employeeId == null ? null : EMPLOYEE_HELPER.queryOriginalOne("", employeeId);
        List<String> prohibits = new ArrayList<>();
        List<String> risks = new ArrayList<>();
        DynamicObject[] rules = RULE_HELPER.query("name,field,compare,value,checkresult",
                new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)});
        for (int i = 0; employee != null && i < rules.length; i++) {
            DynamicObject rule = rules[i];
            if (new QFilter(rule.getString("field"), rule.getString("compare"), rule.get("value")).test(employee)) {
                boolean prohibit = AgainCheckResultsEnum.PROHIBIT.getCode().equals(rule.getString("checkresult"));
                (prohibit ? prohibits : risks).add(rule.getString("name"));
            }
        }
        String result = !prohibits.isEmpty() ? AgainCheckResultsEnum.PROHIBIT.getCode()
                : !risks.isEmpty() ? AgainCheckResultsEnum.RISK_TIP.getCode() : AgainCheckResultsEnum.PASS.getCode();
        String tips = JSON.toJSONString(prohibits.isEmpty() ? risks : prohibits);
        view.getPageCache().put("tipsType", result);
        view.getPageCache().put("tipslist", tips);
        if ("hom_onbrdinfo".equals(view.getEntityId()) && view.getParentView() != null) {
            // the tip dialogs opened over an embedded bill read the tips of the page that holds it
            view.getParentView().getPageCache().put("tipsType", result);
            view.getParentView().getPageCache().put("tipslist", tips);
        }
        return result;
    }

    private static void setIfEmpty(IDataModel model, String field, String configKey) {
        if (HRStringUtils.isEmpty(model.getDataEntity().getString(field))) {
            String value = HomConfigRepository.queryValueByBusinessKey(configKey);
            if (HRStringUtils.isNotEmpty(value)) {
                model.setValue(field, value);
            }
        }
    }

    /**
     * Shows the forbid dialog for a prohibiting result, or the risk dialog (closing into riskCallBack) for a risky
     * one, from the opener; both carry the view's "enterWay".
     *
     * @return whether a dialog was shown
     */
    private static boolean showCheckResult(IFormView view, IFormView opener, String result, CloseCallBack riskCallBack) {
        boolean prohibit = AgainCheckResultsEnum.PROHIBIT.getCode().equals(result);
        if (!prohibit && !AgainCheckResultsEnum.RISK_TIP.getCode().equals(result)) {
            return false;
        }
        FormShowParameter showParameter = modal(prohibit ? "hom_againforbidtip" : "hom_againrisktip");
        showParameter.setCustomParam("enterWay", view.getFormShowParameter().getCustomParam("enterWay"));
        if (!prohibit) {
            showParameter.setCloseCallBack(riskCallBack);
        }
        opener.showForm(showParameter);
        return true;
    }

    private static FormShowParameter modal(String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }
}

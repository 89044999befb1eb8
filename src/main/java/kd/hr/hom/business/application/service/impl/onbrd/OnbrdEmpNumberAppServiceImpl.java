/*
 * The server side of the employee-number dialog (hom_empnumberrule): its save and onboard
 * operations (donothing_save, donothing_onbor, named in operations/hom_empnumberrule.json) write
 * the numbers of the dialog's rows onto the onboarding bills (hom_onbrdbillbase) whose ids the
 * operation option onbrdIds carries. A row without a number fails the operation and nothing is
 * saved.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 工号生成弹框的保存服务
 */
public class OnbrdEmpNumberAppServiceImpl {

    /**
     * 保存工号：选项 onbrdIds 中的入职单取弹框分录中的工号
     */
    public void saveEmpNumbers(DynamicObject form, OperateOption option, OperationResult result) {
        List<Object> ids = SerializationUtils.fromJsonString(option.getVariableValue("onbrdIds", "[]"), List.class);
        List<String> empty = new ArrayList<>();
        List<DynamicObject> bills = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_onbrdbillbase");
        for (DynamicObject row : form.getDynamicObjectCollection("entryentity")) {
            DynamicObject bill = row.getDynamicObject("onbrdbill");
            if (bill == null || !ids.stream().anyMatch(id -> DynamicObject.toLong(id) == bill.getLong("id"))) {
                continue;
            }
            String number = row.getString("ba_em_empnumber");
            if (number == null || number.trim().isEmpty()) {
                empty.add(bill.getString("ba_em_name"));
                continue;
            }
            DynamicObject stored = helper.loadOne("id,ba_em_empnumber", bill.getLong("id"));
            if (stored != null) {
                stored.set("ba_em_empnumber", number);
                bills.add(stored);
            }
        }
        if (!empty.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.format(ResManager.loadKDString("%s的工号为空，不能保存。", "OnbrdEmpNumberAppServiceImpl_0",
                "hr-hom-business"), String.join("、", empty)));
            return;
        }
        helper.update(bills.toArray(new DynamicObject[0]));
        bills.forEach(bill -> result.getSuccessPkIds().add(bill.getPkValue()));
    }
}

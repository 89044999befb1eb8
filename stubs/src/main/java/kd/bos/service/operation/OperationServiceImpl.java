// Stand-in for the platform's operation service: runs an operation on stored records. The standard bill operations
// (submit, unsubmit, audit, unaudit, delete) move billstatus (A saved, B submitted, C audited) or delete, per record
// (an unsubmit on a form over another entity's records only checks them);
// save checks the required fields passed as "mustInputFields" and stores the record unless "onlyvalidate" is set. Any
// other key runs the entity's server operation named in operations/<entity>.json (host.Operations; a record it records
// an error for is not succeeded); a key the scenario's "fail" map names fails with its message; a key with neither goes
// through for every record that exists.
// Each call is reported.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import host.Operations;
import host.Report;
import host.Schema;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.util.HRObjectUtils;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        List<DynamicObject> records = new ArrayList<>();
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject record = Store.find(entityNumber, pk);
            if (record == null) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo("数据不存在或已被删除。", pk));
            } else {
                records.add(record);
            }
        }
        return run(operationKey, entityNumber, records, result, option);
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? "" : dataEntities[0].getDataEntityType().getName();
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : dataEntities) {
            records.add(record);
        }
        return run(operationKey, entity, records, new OperationResult(), option);
    }

    private static OperationResult run(String key, String entity, List<DynamicObject> records, OperationResult result,
            OperateOption option) {
        for (DynamicObject record : records) {
            String status = record.getString("billstatus");
            String error = null;
            switch (key) {
                case "submit":
                    error = status == null || "A".equals(status) ? move(record, "B") : "只有暂存的单据才能提交。";
                    break;
                case "unsubmit":
                    // a form over another entity's records (schema "table") checks them; that entity's unsubmit moves them
                    error = !"B".equals(status) ? "只有已提交的单据才能撤销。" : Schema.table(entity).equals(entity) ? move(record, "A") : null;
                    break;
                case "audit":
                    error = "B".equals(status) ? move(record, "C") : "只有已提交的单据才能审核。";
                    break;
                case "unaudit":
                    error = "C".equals(status) ? move(record, "A") : "只有已审核的单据才能反审核。";
                    break;
                case "delete":
                    error = status == null || "A".equals(status)
                            ? (Store.delete(entity, record.getPkValue()) ? null : "数据不存在或已被删除。")
                            : "只有暂存的单据才能删除。";
                    break;
                case "save":
                    error = missingFields(record, option);
                    if (error == null && (option == null || !"true".equals(option.getVariableValue("onlyvalidate")))) {
                        Store.save(record);
                    }
                    break;
                default:
                    if (FormView.FAILING.containsKey(key)) {
                        error = FormView.FAILING.get(key);
                    } else {
                        int before = result.getAllErrorOrValidateInfo().size();
                        Operations.run(entity, key, record, option, result);
                        if (result.getAllErrorOrValidateInfo().size() > before) {
                            continue; // the operation recorded an error for the record: not succeeded
                        }
                    }
                    break;
            }
            if (error == null) {
                result.getSuccessPkIds().add(record.getPkValue());
            } else {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(error, record.getPkValue()));
            }
        }
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        if (!result.isSuccess()) {
            result.setMessage(result.getAllErrorOrValidateInfo().get(0).getMessage());
        }
        Report.line("service " + key + " " + entity + " " + result.getSuccessPkIds()
                + (option == null || option.getVariables().isEmpty() ? "" : " " + Report.show(option.getVariables()))
                + (result.isSuccess() ? " ok" : " failed: " + result.getAllErrorOrValidateInfo()));
        return result;
    }

    /** The required fields (JSON list in the option "mustInputFields") the record leaves empty, or null. */
    private static String missingFields(DynamicObject record, OperateOption option) {
        String fields = option == null ? null : option.getVariableValue("mustInputFields");
        if (fields == null) {
            return null;
        }
        List<String> missing = new ArrayList<>();
        for (String field : JSON.parseArray(fields, String.class)) {
            if (HRObjectUtils.isEmpty(record.get(field))) {
                missing.add(field);
            }
        }
        return missing.isEmpty() ? null : "以下字段必填：" + String.join("、", missing);
    }

    private static String move(DynamicObject record, String status) {
        record.set("billstatus", status);
        Store.save(record);
        return null;
    }
}

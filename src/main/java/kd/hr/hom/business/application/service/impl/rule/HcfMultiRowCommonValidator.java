/*
 * Checks imported multi-row personal information (patents and inventions, hom_rsmpatinv_i):
 * a candidate may not hold the same row twice (the same values apart from the id).
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 多行信息导入通用校验
 */
public class HcfMultiRowCommonValidator extends AbstractValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 每行数据的记录在 data 的 "$dy" 下
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        Set<String> seen = new HashSet<>();
        for (ImportBillData billData : billDataList) {
            DynamicObject row = (DynamicObject) billData.getData().get("$dy");
            Map<String, Object> values = new TreeMap<>();
            row.values().forEach((k, v) -> values.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
            values.remove("id");
            if (!seen.add(String.valueOf(values))) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("同一拟入职人员存在重复数据。", "HcfMultiRowCommonValidator_0", "hr-hom-business"));
            }
        }
    }
}

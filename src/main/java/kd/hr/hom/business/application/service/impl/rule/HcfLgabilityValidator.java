/*
 * Checks imported language abilities (hom_canlgability_i): a language certificate needs a
 * language, and must be a certificate of that language (its languagetype).
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 语言能力导入校验
 */
public class HcfLgabilityValidator extends AbstractValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 每行数据的记录在 data 的 "$dy" 下
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        for (ImportBillData billData : billDataList) {
            DynamicObject ability = (DynamicObject) billData.getData().get("$dy");
            DynamicObject cert = ability.getDynamicObject("languagecert");
            if (cert != null && cert.getLong("languagetype.id") != ability.getLong("language.id")) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("语言证书与语种不匹配。", "HcfLgabilityValidator_0", "hr-hom-business"));
            }
        }
    }
}

/*
 * Import validator that checks each pre-onboarding entry row's position and job data against the
 * permission and relation rules of the row's organization. validate converts all rows to
 * onboarding objects once and builds one CommonPermissionValidateService over them for the
 * hom_onbrdinfo entity. Each row without an earlier error is then matched to its converted object
 * by pre primary key and validated, and any message becomes that row's error.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.common.util.EmpJobRelUtils;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @功能描述: 批量入职岗位和职位的对应关系的校验
 */
public class PreOnBrdJobAndPosValidateHandler extends AbstractEntryValidateHandler {
    private static final Log LOG = LogFactory.getLog(PreOnBrdJobAndPosValidateHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Declares the AFTER order of the import framework for this handler.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
        if (CollectionUtils.isEmpty(billDataList)) {
            return;
        }

        try {
            // 批量入职单转出入职
            List<DynamicObject> preOnBrdDys = PreOnBrdHelper.importBillDataToOnBrdData(billDataList);
            // Built once for the whole batch and reused for every row.
            CommonPermissionValidateService validateService = new CommonPermissionValidateService(preOnBrdDys, "hom_onbrdinfo");
            for (EntryImptBillData billData : billDataList) {
                try {
                    ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = importLog.getRowErrors().get(billData.getSheetName());
                    // 已经校验不正确的，忽略
                    if (!HRMapUtils.isEmpty(conMap) && conMap.get(billData.getStartIndex()) != null) {
                        continue;
                    }
                    // 校验岗位和职位的对应关系
                    this.validAjobScmOrgPermission(billData, preOnBrdDys, importLog, validateService);
                } catch (Exception e) {
                    // An exception on one row is logged and recorded as that row's error, and the
                    // loop continues with the next row.
                    LOG.error(e);
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), e.getMessage());
                }
            }
        } catch (Exception e) {
            // A failure in the batch conversion or service setup is only logged, so no row is
            // marked.
            LOG.error(e);
        }
    }


    /**
     * 校验岗位和职位的对应关系
     */
    private void validAjobScmOrgPermission(EntryImptBillData billData, List<DynamicObject> preOnBrdDys, ImportLog importLog, CommonPermissionValidateService validateService) {
        // 获取到导入的 入职单的id
        Long onbrdId = billData.getData().getJSONObject("entryentity").getLong("prepkid");
        // 遍历 出入职
        for (DynamicObject preOnBrdDy : preOnBrdDys) {
            // Rows are matched by comparing the converted object's id with the row's prepkid. The
            // loop does not stop at the first match, so every object with that id is validated.
            if (preOnBrdDy.getLong("id") == onbrdId) {
                // 获取到组织id后进行校验
                Long orgId = preOnBrdDy.getLong("org_id");
                // Whether the evaluation job is controlled is looked up for each organization and
                // passed into the validation.
                boolean evaluationJobIsCtr = EmpJobRelUtils.getEvaluationJobIsCtr(orgId);
                String errMsg = validateService.validate(preOnBrdDy, evaluationJobIsCtr);
                // A blank message means the row passes; any other text is written as the row's
                // error.
                if (!HRStringUtils.isBlank(errMsg)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), errMsg);
                }
            }
        }
    }

}

/*
 * Import validator that checks the format of pre-onboarding entry rows, phone numbers included.
 * validate gathers the non-empty phones of all rows and verifies them in one batch call, which
 * gives a map from phone to result. Each row that has not already failed then goes to
 * formatValidateForImport. That method passes the row's entry data and phone result to the shared
 * format check and writes any returned message to the import log.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.PreOnbrdUtil;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @功能描述: 批量入职单导入校验
 */
public class PreOnBrdFormatValidateHandler extends AbstractEntryValidateHandler {
    private static final Log LOG = LogFactory.getLog(PreOnBrdFormatValidateHandler.class);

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
            // Only non-empty phones are sent, so the verify call never receives blanks; duplicate
            // phones stay in the list.
            List<String> phones = billDataList.stream().map(EntryImptBillData::getData)
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.getJSONObject("entryentity"))
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.getString("phone"))
                    .filter(HRStringUtils::isNotEmpty)
                    .collect(Collectors.toList());
            // 设置手机格式校验的结果
            Map<String, Boolean> telephoneVerifyResultMap = PreOnbrdUtil.getInstance().telephoneVerify(phones);
            for (EntryImptBillData billData : billDataList) {
                try {
                    ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = importLog.getRowErrors().get(billData.getSheetName());
                    // 已经校验不正确的，忽略
                    if (!HRMapUtils.isEmpty(conMap) && conMap.get(billData.getStartIndex()) != null) {
                        continue;
                    }
                    // Missing data, a missing entry or a missing phone all fall back to an empty
                    // string.
                    String phone = Optional.ofNullable(billData.getData())
                            .map(data -> data.getJSONObject("entryentity"))
                            .map(jsonObject -> jsonObject.getString("phone"))
                            .orElse("");
                    // A phone absent from the map, including the empty fallback, counts as FALSE.
                    boolean telephoneVerifyResult = telephoneVerifyResultMap.getOrDefault(phone, Boolean.FALSE);
                    // 校验格式
                    this.formatValidateForImport(billData, telephoneVerifyResult, importLog);

                } catch (Exception e) {
                    LOG.error(e);
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), e.getMessage());
                }
            }

        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 格式校验
     */
    private Boolean formatValidateForImport(EntryImptBillData billData, boolean phoneError, ImportLog importLog) {
        Boolean bool = Boolean.TRUE;
        JSONObject data = billData.getData();
        try {
            JSONObject entry = data.getJSONObject("entryentity");
            // An empty result means the row passed; any text is the complete message for that row.
            String checkFormat = PreOnbrdUtil.getInstance().checkFormatForImport(entry, phoneError);
            if (HRStringUtils.isNotEmpty(checkFormat)) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), checkFormat);
                // The result is FALSE only when a format message was written; the exception path
                // below leaves it TRUE.
                bool = Boolean.FALSE;
            }
        } catch (Exception e) {
            // 对于异常，直接记录错误日志即可
            LOG.error(e);
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), String.format(ResManager.loadKDString(
                    "导入格式校验发生异常。", "PreOnBrdValidateHandler_5", "hr-hom-formplugin", new Object[0])));
        }

        return bool;
    }

}

/*
 * Import validator that reports pre-onboarding entry rows clashing with people already in
 * in-process onboarding bills or in synced personnel data. validate converts all imported rows to
 * onboarding objects once. It then asks the onboarding service for existing bills that share a
 * certificate number, personal email or phone, and asks the personnel service for per-row messages
 * keyed by each row's pre primary key. Each row without an earlier error is passed to
 * personFieldUniqueValidateForImport, which builds one combined message and writes it to the
 * import log.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @功能描述: 在途入职单导入校验
 */
public class InProcessPreOnBrdValidateHandler extends AbstractEntryValidateHandler {
    private static final Log LOG = LogFactory.getLog(InProcessPreOnBrdValidateHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Declares the AFTER order of the import framework for this handler.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
        // With no imported rows there is nothing to check and no service is called.
        if (CollectionUtils.isEmpty(billDataList)) {
            return;
        }

        try {

            // 出入职单转出入职
            List<DynamicObject> preOnBrdDys = PreOnBrdHelper.importBillDataToOnBrdData(billDataList);
            //在途出入职单中重复的字段
            List<String> validateFields = new ArrayList<>();
            validateFields.add("certificatenumber");
            validateFields.add("peremail");
            validateFields.add("phone");
            // A single batch lookup for all rows. The result holds the existing bills that share
            // at least one of these fields with some row, and is not yet tied to any particular
            // row.
            Set<DynamicObject> onBrdRepeatBillDys = IOnbrdCommonAppService.getInstance().batchValidField(preOnBrdDys, validateFields);
            Set<String> fieldNameSet = Sets.newHashSet("phone", "certificatenumber", "peremail", "ba_em_empnumber", "ba_em_name");
            // Keys are row pre primary keys as strings, and values are ready-made messages. A row
            // whose key is absent has no clash in personnel data.
            Map<String, String> checkResultMap = IHomToHrpiAppService.getInstance().checkAndTipByPersonFieldsForPre(preOnBrdDys, Lists.newArrayList(fieldNameSet));

            LOG.info("validPersonIsExistByHspm.checkResultMap:{}", checkResultMap);
            for (EntryImptBillData billData : billDataList) {
                try {
                    // Row errors are grouped by sheet name, then keyed by the row's start index.
                    ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = importLog.getRowErrors().get(billData.getSheetName());
                    // 已经校验不正确的，忽略
                    if (!HRMapUtils.isEmpty(conMap) && conMap.get(billData.getStartIndex()) != null) {
                        continue;
                    }
                    this.personFieldUniqueValidateForImport(onBrdRepeatBillDys, checkResultMap, billData, importLog);

                } catch (Exception e) {
                    LOG.error(e);
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), e.getMessage());
                }
            }

        } catch (Exception e) {
            LOG.error(e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }
    }

    /**
     * 校验唯一性校验
     */
    private Boolean personFieldUniqueValidateForImport(Set<DynamicObject> repeatBillDys, Map<String, String> checkResultMap, EntryImptBillData billData, ImportLog importLog) {
        // Stays TRUE on every path; failures are reported only through the import log.
        Boolean personFieldUniqueBool = Boolean.TRUE;
        // The checks run when either source has data.
        if (!CollectionUtils.isEmpty(repeatBillDys) || checkResultMap != null ) {
            StringBuilder errorMessage = new StringBuilder();
            try {
                JSONObject data = billData.getData();
                // 实体
                JSONObject entry = data.getJSONObject("entryentity");
                JSONObject cerType = entry.getJSONObject("certificatetype");
                Object cerTypeId = cerType.get("id");
                String cerNo = entry.getString("certificatenumber");
                String phone = entry.getString("phone");
                String permail = entry.getString("peremail");
                String employeeno = entry.getString("employeeno");
                // AtomicInteger and StringBuffer are used because the lambda below can capture
                // only effectively final locals; a value of 1 marks the row as failed.
                AtomicInteger bool = new AtomicInteger(0);
                StringBuffer errorMessageFirst = new StringBuffer();

                repeatBillDys.forEach(dynamicObject -> {
                    String cerNoRepeat = dynamicObject.getString("certificatenumber");
                    DynamicObject cerTypeRepeat = dynamicObject.getDynamicObject("certificatetype");
                    Long cerTypeIdRepeat = cerTypeRepeat.getLong("id");
                    String phoneRepeat = dynamicObject.getString("phone");
                    String permailRepeat = dynamicObject.getString("peremail");
                    String employeenoRepeat = dynamicObject.getString("employeeno");
                    StringBuilder errorMessageSec = new StringBuilder();
                    // A certificate match needs both the number and the certificate type to agree.
                    // Phone is compared directly, while email and employee number count only when
                    // the row supplies a non-empty value.
                    boolean cerBool = cerNoRepeat.equals(cerNo) && cerTypeIdRepeat.equals(cerTypeId);
                    boolean phoneBool = phoneRepeat.equals(phone);
                    boolean permailBool = HRStringUtils.isNotEmpty(permail) && permailRepeat.equals(permail);
                    boolean employeenoBool = HRStringUtils.isNotEmpty(employeeno) && employeenoRepeat.equals(employeeno);
                    if (cerBool || phoneBool || permailBool || employeenoBool) {
                        bool.set(1);
                        String billNo = dynamicObject.getString("billno");
                        // A matching bill with no bill number still marks the row as failed but
                        // adds no text for that bill.
                        if (HRStringUtils.isEmpty(billNo)) {
                            return;
                        }
                        // The flags are merged into the names of the clashing attributes, and each
                        // hit appends one sentence that ends with the list separator "、".
                        errorMessageSec.append(PreOnBrdCommonUtil.getMergeAttrName(cerBool, phoneBool, permailBool, employeenoBool));
                        errorMessageFirst.append(String.format(ResManager.loadKDString(
                                "%1$s与在途入职单\"%2$s\"的拟入职人员重复、", "PreOnBrdValidateHandler_2",
                                "hr-hom-formplugin", new Object[0]), errorMessageSec, billNo));
                    }
                });
                // 校验同步的人员信息是否重复
                if (ObjectUtils.isNotEmpty(checkResultMap)) {
                    // The personnel result is looked up by the row's pre primary key as a string,
                    // matching the keys of checkResultMap.
                    String prepkId = String.valueOf(entry.getLong("prepkid"));
                    String validPersonResult = checkResultMap.get(prepkId);
                    if(checkResultMap.containsKey(prepkId)) {
                        bool.set(1);
                        errorMessageFirst.append(validPersonResult);
                    }
                }

                if (bool.get() > 0) {
                    String err = errorMessageFirst.toString();
                    // Drops the trailing separator left by the last duplicate sentence. For
                    // example, two hits "A、B、" become "A、B" before being wrapped with the request
                    // to check carefully and a line break.
                    if (err.endsWith("、")) {
                        errorMessageFirst.replace(errorMessageFirst.length() - 1, errorMessageFirst.length(), "");
                    }
                    errorMessage.append(String.format(ResManager.loadKDString("%s，" +
                            "请仔细核对。", "PreOnBrdValidateHandler_3", "hr-hom-formplugin", new Object[0]), errorMessageFirst))
                            .append(ResManager.loadKDString("\n", "", "hr-hom-formplugin", new Object[0]));
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), errorMessage.toString());
                }
            } catch (Exception e) {
                // 对于异常，直接记录错误日志即可
                LOG.error(e);
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), String.format(ResManager.loadKDString(
                        "导入属性唯一性校验发生异常。", "PreOnBrdValidateHandler_4", "hr-hom-formplugin", new Object[0])));
            }
        }

        return personFieldUniqueBool;
    }

}

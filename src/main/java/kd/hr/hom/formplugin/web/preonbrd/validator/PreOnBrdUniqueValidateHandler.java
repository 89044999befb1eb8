/*
 * Rejects imported pre-onboarding rows that clash with existing pre-onboarding bills. validate
 * converts the whole batch to DynamicObjects once and asks IPreOnBrdService.batchValidField for
 * the bills matching on certificate number, personal email or phone. Each row that has no earlier
 * error is then compared with every entry of every returned bill. A match on certificate type plus
 * number, phone, email or employee number logs a message naming the person and the other bill's
 * number. The message is written only when the billno given to the constructor is non-empty and
 * differs from that bill's number.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.collections4.CollectionUtils;

public class PreOnBrdUniqueValidateHandler extends AbstractEntryValidateHandler {

	
	private static final Log LOG = LogFactory.getLog(PreOnBrdUniqueValidateHandler.class);
	/**
	 * Bill number of the bill being imported into; matches found in a bill with this same number
	 * are not reported.
	 */
	String billno = "";
	
	public PreOnBrdUniqueValidateHandler(String billno) {
		
		this.billno = billno;
	}
	
	@Override
	public ValidatorOrderEnum setValidatorRole() {
		return ValidatorOrderEnum.AFTER;
	}

	@Override
	public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
		
		if (CollectionUtils.isEmpty(billDataList)) {
			return;
		}
		try {
			// The batch is converted once so that the service is queried once for all rows rather
			// than per row.
			List<DynamicObject> preOnBrdDys = PreOnBrdHelper.importBillDataToOnBrdData(billDataList);
			
			 List<String> validateFields = new ArrayList<>();
    		 validateFields.add("certificatenumber");
    		 validateFields.add("peremail");
    		 validateFields.add("phone");
    		 
			 // The service is queried only on these three fields, while employee number is
			 // compared later, and only against entries of the bills it returns.
			 Set<DynamicObject> preOnBrdRepeatBillDys = IPreOnBrdService.getInstance().batchValidField(preOnBrdDys, validateFields); 
			
			for (EntryImptBillData billData : billDataList) {
				try {
					ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = importLog.getRowErrors().get(billData.getSheetName());
					// Rows already holding an error for their start index in this sheet are
					// skipped, so they get no duplicate message on top.
					if (!HRMapUtils.isEmpty(conMap) && conMap.get(billData.getStartIndex()) != null) {
						continue;
					}

					
					//唯一性校验--批量导入
					preUniqueValidateForImport(preOnBrdRepeatBillDys.toArray(new DynamicObject[0]), billData,importLog);
				} catch (Exception e) {
					// An exception in one row is logged against that row's range, and the
					// remaining rows are still checked.
					LOG.error(e);
					importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
							e.getMessage());
				}
			}

		} catch (Exception ex) {
			// Failures outside the per-row loop, such as in conversion or the service call, are
			// wrapped in a KDException.
			LOG.error(ex);
			throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
		}
	}

	/**
	 * 导入行与已有预入职单据的唯一性校验
	 */
	private void preUniqueValidateForImport(DynamicObject[] preOnbrd,EntryImptBillData billData, ImportLog importLog) {
		try {
			JSONObject data = billData.getData();
			JSONObject entry = data.getJSONObject("entryentity");
			// The certificate type is read as an object with an "id"; if it is absent, the
			// exception is caught below and the generic message is logged.
			JSONObject cerType = entry.getJSONObject("certificatetype");
			Object cerTypeId = cerType.get("id");
			String cerNo = entry.getString("certificatenumber");
			String phone = entry.getString("phone");
			String pereMail = entry.getString("peremail");
			String employeeno = entry.getString("employeeno");
			JSONObject name = entry.getJSONObject("name");
			// Without a name object the person's name in the message is empty; only the zh_CN
			// value is used.
			String zhCnName = Objects.isNull(name)?"":name.getString("zh_CN");
			// Each returned bill is checked separately, so a row matching two other bills gets two
			// messages.
			for (DynamicObject dyByCerNo : preOnbrd) {
				
				DynamicObjectCollection entryentity = dyByCerNo.getDynamicObjectCollection("entryentity");
				
				//证件号码、手机号码、个人邮箱、工号唯一性校验
				List<DynamicObject> isExistCer = entryentity.stream().filter(
						dy -> Objects.equals(dy.getDynamicObject("certificatetype").getLong("id"), cerTypeId)&&dy.getString("certificatenumber").equals(cerNo)).collect(Collectors.toList());
				List<DynamicObject> isExistPhone = entryentity.stream().filter(
						dy -> dy.getString("phone").equals(phone)).collect(Collectors.toList());
				List<DynamicObject> isExistPereMail = entryentity.stream().filter(
						dy -> dy.getString("peremail").equals(pereMail)).collect(Collectors.toList());
				List<DynamicObject> isExistEmployeeNo = entryentity.stream().filter(
							dy -> dy.getString("employeeno").equals(employeeno)).collect(Collectors.toList());
				// Any single match is enough; for example, a row sharing only a phone number with
				// an entry is still reported even when its certificate differs.
				if (CollectionUtils.isNotEmpty(isExistCer) || CollectionUtils.isNotEmpty(isExistPhone)
						|| CollectionUtils.isNotEmpty(isExistPereMail) || CollectionUtils.isNotEmpty(isExistEmployeeNo)) {
					String bigBillNo = billno;
					String repeatBillNo = dyByCerNo.getString("billno");
					// 不同单据，不允许重复提示
					if (HRStringUtils.isNotEmpty(bigBillNo) && !bigBillNo.equals(repeatBillNo)) {
						importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
								String.format(ResManager.loadKDString("检测到%1$s已有在途的预入职申请单（单据编号：%2$s），不可为同一人员重复发起。", "PreOnBrdValidateHandler_13",
										"hr-hom-formplugin", new Object[0]),zhCnName, dyByCerNo.getString("billno")));
					}
				}

			}

		} catch (Exception e) {
			// Any exception in the comparison writes one generic import-check failure message for
			// the row.
			LOG.error(e);
			importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
					String.format(ResManager.loadKDString("导入校验发生异常。", "PreOnBrdValidateHandler_12",
							"hr-hom-formplugin", new Object[0])));			
		}
		
	}



}

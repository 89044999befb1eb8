/*
 * Checks each imported pre-onboarding row for required values and writes a row-level message to
 * the import log for every rule the row breaks. validate walks the rows and skips any row whose
 * sheet already holds an error at that row's start index. For every other row it runs the
 * must-input checks on the row's "entryentity" object. A failure in one row is logged against that
 * row and does not stop the batch; only an exception escaping the loop is rethrown.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.utils.PreOnbrdUtil;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.collections4.CollectionUtils;

public class PreOnBrdMustInputValidateHandler extends AbstractEntryValidateHandler {

	private static final Log LOG = LogFactory.getLog(PreOnBrdMustInputValidateHandler.class);
	
	@Override
	public ValidatorOrderEnum setValidatorRole() {
		// Places this handler in the framework's AFTER group of validators.
		return ValidatorOrderEnum.AFTER;
	}

	@Override
	public void validate(List<EntryImptBillData> list, ImportLog importLog) {
		// A null or empty batch returns without touching the import log.
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		try {
			for (EntryImptBillData billData : list) {
				try {
					// Row errors are keyed first by sheet name, then by the row's start index, so
					// a row that an earlier validator already rejected is not checked again.
					ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = importLog.getRowErrors().get(billData.getSheetName());
					if (!HRMapUtils.isEmpty(conMap) && conMap.get(billData.getStartIndex()) != null) {
						continue;
					}

					// Every missing field appends its own message, so one row can collect several.
					mustInputValidateForImport(billData,importLog);  //必录校验(导入)
					
				} catch (Exception e) {
					// An exception in one row is written against that row's index range, and the
					// loop goes on with the next row.
					LOG.error(e);
					importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
							e.getMessage());
				}
			}

		} catch (Exception ex) {
			// Anything escaping the loop is wrapped in a KDException whose error code carries this
			// class name and the original message.
			LOG.error(ex);
			throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
		}
	}
	
	/**
	 * 必录校验（导入），返回是否校验通过
	 */
	private Boolean mustInputValidateForImport(EntryImptBillData billData, ImportLog importLog) {

		// Starts true and is cleared by each failed check; the checks never short-circuit, so all
		// messages for the row get written.
		Boolean validateSuccess = Boolean.TRUE;

		try {
			JSONObject data = billData.getData();
			JSONObject entry = data.getJSONObject("entryentity");
			
			// 办公地和手机区号必填
			String locationCode = entry.getString("locationcode");
			// A null or empty location code counts as missing.
			if (HRStringUtils.isEmpty(locationCode)) {
				this.setLineMustInputErrMsg(importLog,billData,"locationcode");
				validateSuccess = Boolean.FALSE;
			}
			String phoneCode = entry.getString("phonecode");
			if (HRStringUtils.isEmpty(phoneCode)) {
				this.setLineMustInputErrMsg(importLog,billData,"phonecode");
				validateSuccess = Boolean.FALSE;
			}
			
			//岗位职位不能同时为空
			JSONObject pos = entry.getJSONObject("aposition");
			JSONObject job = entry.getJSONObject("ajob");
			// Only the case where both are absent is an error; either one alone is enough.
			if(Objects.isNull(pos) && Objects.isNull(job)){
				this.setLineMustInputErrMsgForPosAndJob(importLog,billData);
				validateSuccess = Boolean.FALSE;
			}
			
			// When PreOnbrdUtil returns true for the entry, the row is rejected as lacking the job
			// scheme tied to its job.
			boolean importJobscmIdsByPreOnbrd = PreOnbrdUtil.getInstance().getImportJobscmIdsByPreOnbrd(entry);
			if(importJobscmIdsByPreOnbrd){
				importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),String.format(
						ResManager.loadKDString("请填写职位关联的职位体系方案。", "PreOnBrdValidateHandler_9", "hr-hom-formplugin",new Object[0])));
				validateSuccess = Boolean.FALSE;
			}
			
		} catch (Exception e) {
			// Any exception writes a generic failure message for the row, and the result keeps
			// whatever value it had reached.
			LOG.error(e);
			importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),String.format(
					ResManager.loadKDString("必填校验发生异常。", "PreOnBrdValidateHandler_7", "hr-hom-formplugin",new Object[0])));
		}

		return validateSuccess;
	}
	
	
	/**
	 * 设置单元格的必录错误提示信息-导入使用
	 */
	private void setLineMustInputErrMsg(ImportLog importLog,EntryImptBillData billData,String filed) {
		// Maps the field key to its display name, which fills the %s of the message; for example
		// "phonecode" becomes the label shown to the user for that field.
		String cnNameByFieldName = PreOnBrdCommonUtil.getCnNameByFieldNameForImport(filed);
		String mustInputErrMsg = String.format(ResManager.loadKDString("请维护必录字段“%s”中的数据后再上传。",
				"PreOnBrdValidateHandler_8", "hr-hom-formplugin",new Object[0]), cnNameByFieldName);
		importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),mustInputErrMsg);
	}
	
	/**
	 * 设置岗位职位不能同时为空校验
	 */
	private void setLineMustInputErrMsgForPosAndJob(ImportLog importLog,EntryImptBillData billData) {
		// Fixed message with no placeholder, written over the row's whole index range.
		String mustInputErrMsg = String.format(ResManager.loadKDString("岗位和职位不能同时为空，请至少填写一个。", "PreOnBrdValidateHandler_22",
				"hr-hom-formplugin", new Object[0]));
		importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),mustInputErrMsg);		
	}
	
	

}

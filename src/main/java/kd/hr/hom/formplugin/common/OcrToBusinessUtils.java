/*
 * Copies OCR results from resignation certificates, degree and graduation certificates, ID cards
 * and bank cards onto a dynamic form, and also starts OCR requests. Each ocrTo method reads values
 * from a result object and passes each one, with an InfoGroupFieldConstants code, to
 * setProperties. setProperties writes the value into the form model only when the form's property
 * collection has a matching "field<code>" property. Lookups by name against basedata entities turn
 * recognized text into row ids. The ocrWithData overloads first check whether OCR is enabled, then
 * submit the images and schedule a client callback.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.ocr.CertificateOfDegreeResult;
import kd.hr.hom.common.entity.ocr.CertificateOfResignationResult;
import kd.hr.hom.common.entity.ocr.DiplomaResult;
import kd.hr.hom.common.entity.ocr.OcrBankCardResult;
import kd.hr.hom.common.entity.ocr.OcrIdCardResult;
import kd.hr.hom.common.util.DateUtils;

/**
 * @description OCR调用工具类
 */
public class OcrToBusinessUtils {

	/**
	 * Delay in milliseconds passed to addClientCallBack after an OCR request is sent.
	 */
	private static final int OCR_RESULT_TIME = 5000;

	/**
	 * Maps a resignation certificate onto work-history fields. Dates go through
	 * DateUtils.parseDate first, and any value that is blank at setProperties leaves its field
	 * unchanged.
	 */
	public static void ocrToPerWorkResult(CertificateOfResignationResult certificateOfResignationResult,
			DataEntityPropertyCollection properties,
			IFormView view) {
		// 原任职单位
		String company = certificateOfResignationResult.getCompany();
		setProperties(properties, company, InfoGroupFieldConstants.UNITNAME, view);
		// 开始日期
		String entryDate = certificateOfResignationResult.getEntryDate();
		setProperties(properties, DateUtils.parseDate(entryDate), InfoGroupFieldConstants.WORK_STARTDATE, view);
		// 结束日期
		String leaveDate = certificateOfResignationResult.getLeaveDate();
		setProperties(properties, DateUtils.parseDate(leaveDate), InfoGroupFieldConstants.WORK_ENDDATE, view);
		// 职位
		String position = certificateOfResignationResult.getPosition();
		setProperties(properties, position, InfoGroupFieldConstants.POSITION, view);
		// 离职原因
		String leaveReason = certificateOfResignationResult.getLeaveReason();
		setProperties(properties, leaveReason, InfoGroupFieldConstants.QUITREASON, view);
	}

	public static void ocrToDegreeResult(CertificateOfDegreeResult certificateOfDegreeResult,
			DataEntityPropertyCollection properties,
			IFormView view) {
		// 学位证书号
		String degreeCertificationId = certificateOfDegreeResult.getDegreeCertificationId();
		setProperties(properties, degreeCertificationId, InfoGroupFieldConstants.EDU_DEGREE_NUMBER, view);
		// 学历
		String education = certificateOfDegreeResult.getEducation();
		// Recognized text must exactly equal the name column. With no matching row the education
		// field is not set, so an OCR spelling variant leaves it unchanged.
		DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id",
				new QFilter[] { new QFilter("name", "=", education) });
		if (diplomaObject != null) {
			// The matched row's id, not the recognized text, is what gets written.
			setProperties(properties, diplomaObject.getLong("id"), InfoGroupFieldConstants.EDUCATIONID, view);
		}
		// 专业
		String discipline = certificateOfDegreeResult.getDiscipline();
		setProperties(properties, discipline, InfoGroupFieldConstants.MAJOR, view);
		// 学位
		String degree = certificateOfDegreeResult.getDegree();
		DynamicObject degreeObject = HomCommonRepository.queryDynamicObject("hbss_degree", "id",
				new QFilter[] { new QFilter("name", "=", degree) });
		if (degreeObject != null) {
			setProperties(properties, degreeObject.getLong("id"), InfoGroupFieldConstants.DEGREEID, view);
		}
		// 学校名称
		String school = certificateOfDegreeResult.getSchool();
		// School names are resolved the same way against hbss_college, and the row id goes into
		// the school field.
		DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id",
				new QFilter[] { new QFilter("name", "=", school) });
		if (schoolObject != null) {
			setProperties(properties, schoolObject.getLong("id"), InfoGroupFieldConstants.EDU_SCHOOLNAME, view);
		}
	}


	/**
	 * Follows the ocrToDegreeResult pattern for a graduation certificate, with start and end years
	 * parsed as dates. There is no degree lookup here.
	 */
	public static void ocrToEduResult(DiplomaResult diplomaResult,
			DataEntityPropertyCollection properties,
			IFormView view) {
		// 毕业证号
		String diplomaId = diplomaResult.getDiplomaId();
		setProperties(properties, diplomaId, InfoGroupFieldConstants.EDU_GRA_NUMBER, view);
		// 开始日期
		String startYear = diplomaResult.getStartYear();
		setProperties(properties, DateUtils.parseDate(startYear), InfoGroupFieldConstants.EDU_STARTTIME, view);
		// 结束日期
		String endYear = diplomaResult.getEndYear();
		setProperties(properties, DateUtils.parseDate(endYear), InfoGroupFieldConstants.EDU_ENDTIME, view);
		// 专业
		String discipline = diplomaResult.getDiscipline();
		setProperties(properties, discipline, InfoGroupFieldConstants.MAJOR, view);
		// 学历
		String education = diplomaResult.getEducation();
		DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id",
				new QFilter[] { new QFilter("name", "=", education) });
		if (diplomaObject != null) {
			setProperties(properties, diplomaObject.getLong("id"), InfoGroupFieldConstants.EDUCATIONID, view);
		}
		// 学校名称
		String school = diplomaResult.getSchool();
		DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id",
				new QFilter[] { new QFilter("name", "=", school) });
		if (schoolObject != null) {
			setProperties(properties, schoolObject.getLong("id"), InfoGroupFieldConstants.EDU_SCHOOLNAME, view);
		}
	}

	/**
	 * Writes one value to the form field named "field" plus the code; for example, code 1010 gives
	 * "field1010". Nothing happens when the value is blank or the collection lacks that key, so
	 * callers may pass fields that a form does not have. Basedata properties are set by id, and
	 * the "_id" key on the data entity is also set directly. Other properties take the value as
	 * is.
	 */
	public static void setProperties(DataEntityPropertyCollection properties, Object value, Long field,
			IFormView view) {
		String id = "field" + field;
		if (StringUtils.isNotBlank(value) && properties.containsKey(id)) {
			IDataEntityProperty iDataEntityProperty = properties.get(id);
			if (iDataEntityProperty instanceof BasedataProp) {
				view.getModel().setItemValueByID(id, value);
				view.getModel().getDataEntity().set(id + "_id", value);
			} else {
				view.getModel().setValue(id, value);
			}
		}
	}

	/**
	 * Overload for values that are lookup text. For a basedata property it first finds the row in
	 * entity page whose column equals the value. Only when such a row exists does it set the field
	 * from that row and store the row's id under "_id". If no row matches, the field is left
	 * unchanged. Non-basedata properties receive the raw value, as in the four-argument overload.
	 */
	public static void setProperties(DataEntityPropertyCollection properties, Object value, Long field,
			IFormView view, String page, String column) {
		String id = "field" + field;
		if (StringUtils.isNotBlank(value) && properties.containsKey(id)) {
			IDataEntityProperty iDataEntityProperty = properties.get(id);
			if (iDataEntityProperty instanceof BasedataProp) {
				DynamicObject basedataObj = HomCommonRepository.queryDynamicObject(page, "id",
						new QFilter[] { new QFilter(column, "=", value) });
				if (basedataObj != null) {
					view.getModel().setItemValueByID(id, value);
					view.getModel().setValue(id, basedataObj);
					view.getModel().getDataEntity().set(id + "_id", basedataObj.getLong("id"));
				}
			} else {
				view.getModel().setValue(id, value);
			}
		}
	}

	/**
	 * Maps ID-card OCR output. Gender and ethnic group are resolved by name against hbss_sex and
	 * hbss_flok, and the other values are written as text.
	 */
	public static void ocrToIdCard(OcrIdCardResult ocrIdCardResult,
			DataEntityPropertyCollection properties,
			IFormView view) {
		// 姓名
		setProperties(properties, ocrIdCardResult.getName(), InfoGroupFieldConstants.CERT_NAME, view);
		// 性别
		setProperties(properties, ocrIdCardResult.getSex(), InfoGroupFieldConstants.CERT_GENDER, view, "hbss_sex",
				"name");
		// 民族
		String nation = ocrIdCardResult.getNation();
		// 除穿青人外，结尾需要加上族字
		if (!HRStringUtils.equals(nation, "穿青人")) {
			// The localized, formatted string is what the next call matches against hbss_flok
			// names.
			nation = String.format(ResManager.loadKDString("%s族", "OcrToBusinessUtils_2", "hr-hom-formplugin"),
					ocrIdCardResult.getNation());
		}
		setProperties(properties, nation, InfoGroupFieldConstants.CERT_NATION, view, "hbss_flok", "name");
		// 出生日期
		setProperties(properties, ocrIdCardResult.getBirth(), InfoGroupFieldConstants.CERT_BIR, view);
		setProperties(properties, ocrIdCardResult.getIdNum(), InfoGroupFieldConstants.CERT_NUMBER, view);
		// 签发机关
		setProperties(properties, ocrIdCardResult.getAuthority(), InfoGroupFieldConstants.CERT_ISSUINGAUTHORITY, view);
		// 地址
		setProperties(properties, ocrIdCardResult.getAddress(), InfoGroupFieldConstants.CERT_CARDLOCATION_ID, view);
		// 签发日期
		setProperties(properties, ocrIdCardResult.getIssuedate(), InfoGroupFieldConstants.CERT_ISSUEDATE, view);
		// 失效日期
		setProperties(properties, ocrIdCardResult.getExpirationdate(), InfoGroupFieldConstants.CERT_EXPIRATIONDATE,
				view);
	}

	/**
	 * Only the card number is taken from a bank card result.
	 */
	public static void ocrToBankCard(OcrBankCardResult result, DataEntityPropertyCollection properties,
			IFormView view) {
		setProperties(properties, result.getCardNo(), InfoGroupFieldConstants.BANK_ACCOUNT, view);
	}

	/**
	 * Shows a loading tip unless type is "H5". Then, if a template number is given, it submits the
	 * image URLs to the OCR service and schedules a client callback.
	 */
	public static void ocrWithData(Object[] urls, String businessObject, String templateNumber, IFormView view,
			String type) {
		// 设置等待界面
		if (!"H5".equals(type)) {
			view.showLoading(ResManager.getLocaleString("OCR文本识别中，请稍候。", "InfoGroupDynViewMobilePlugin_10","hr-hom-formplugin"));
		}
		// 没有模板编号时不做识别
		if (HRStringUtils.isEmpty(templateNumber)) {
			view.hideLoading();
			return;
		}

		IHomToCvpAppService.getInstance().algoResultData(urls, businessObject, templateNumber, view);
		// The callback is named by the template number and is due after OCR_RESULT_TIME
		// milliseconds.
		view.addClientCallBack(templateNumber, OCR_RESULT_TIME);
	}

	/**
	 * PC entry point: checks enablement for the template alone, with no organization, and runs
	 * with type "PC".
	 */
	public static void ocrWithData(Object[] urls, String businessObject, String templateNumber,
			IFormView view) {
		if (IHomToCvpAppService.getInstance().isEnableOcr(templateNumber)) {
			ocrWithData(urls, businessObject, templateNumber, view, "PC");
		}
	}

	/**
	 * Mobile entry point: checks enablement through the onboarding bill's organization plus the
	 * template. It runs with type "H5", so no loading tip is shown.
	 */
	public static void ocrWithDataH5(Object[] urls, String businessObject, String templateNumber,
			IFormView view) {
		if (OcrToBusinessUtils.getEnableOCR(view, templateNumber)) {
			ocrWithData(urls, businessObject, templateNumber, view, "H5");
		}
	}

	/**
	 * Reads the onboarding bill id from the form's "onbrdid" custom parameter, which must be
	 * present and numeric or parseLong throws. An org id of 0 gives false without asking the OCR
	 * service.
	 */
	public static boolean getEnableOCR(IFormView view) {
		Object onboardId = view.getFormShowParameter().getCustomParam("onbrdid");
		DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById("org", Long.parseLong(onboardId + ""));
		long org = onbrd.getLong("org.id");
		if (org == 0L) {
			return false;
		}
		return IHomToCvpAppService.getInstance().isEnableOcr(view, org);
	}

	/**
	 * Same as the one-argument form, but also passes the template number to the enablement check.
	 */
	public static boolean getEnableOCR(IFormView view,String templateNumber) {
		Object onboardId = view.getFormShowParameter().getCustomParam("onbrdid");
		DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById("org", Long.parseLong(onboardId + ""));
		long org = onbrd.getLong("org.id");
		if (org == 0L) {
			return false;
		}
		return IHomToCvpAppService.getInstance().isEnableOcr(view, org,templateNumber);
	}





}

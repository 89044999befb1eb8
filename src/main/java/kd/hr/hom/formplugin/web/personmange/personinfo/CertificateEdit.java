/*
 * Drives the edit form for one certificate record of a candidate. It shows only the panels and
 * fields that fit the selected credential type, fills empty fields from the candidate and from an
 * ID number, and fills fields from OCR results when an image is uploaded. Form lifecycle hooks run
 * it: new data and bind both call setVisibleByCreType, property changes re-run the layout or start
 * OCR, and save runs cretypeImageConvert. Images are stored in the generic faceimage and
 * reverseimage fields but are edited through fields specific to each type, so they are copied one
 * way on bind and back on save. The static field sets and image map, keyed by credential type id,
 * are the shared state that every visibility and clearing step reads.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.utils.CertificateFieldUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.CertificateField;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.OcrIdCardResult;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;
import kd.sdk.hr.hom.common.enums.HbssSexEnum;

/**
 * 个人信息-证件信息-编辑页
 */
public final class CertificateEdit extends HomDataBaseEdit implements UploadListener, Serializable {
    private static final Log LOG = LogFactory.getLog(CertificateEdit.class);

    /**
     * Control keys of the panels that setVisibleByCreType toggles. The panel for each type is
     * shown one at a time, and the three placeholder panels are shown for every chosen type except
     * the passport.
     */
    private static final String PANELKEY_CREPHOTOPANELAP = "crephotopanelap";
    private static final String PANELKEY_IDCARDPANEL = "idcardpanel";
    private static final String PANELKEY_PERMANENTLIVEPANEL = "permanentlivepanel";
    private static final String PANELKEY_HKANDMCPASSPANEL = "hkandmcpasspanel";
    private static final String PANELKEY_TAIWANPASSPANEL = "taiwanpasspanel";
    private static final String PANELKEY_PASSPORTCARDPANEL = "passportcardpanel";
    private static final String PANELKEY_FIELDSPANEL = "fieldspanel";
    private static final String PANELKEY_SELECTBLANKPANEL = "selectblankpanel";
    private static final String ATTACHMENT_COMMON_STD = "attachmentpanelap_std";
    private static final String PANELKEY_PLACEHOLDERA = "placeholderapanel";
    private static final String PANELKEY_PLACEHOLDERB = "placeholderbpanel";
    private static final String PANELKEY_PLACEHOLDERC = "placeholdercpanel";

    /**
     * Not a credential type id of its own: it is used only as the fallback key of
     * CREDENTIALSTYPE_FIELDSET, in the two getOrDefault lookups below.
     */
    private static final Long CREDENTIALS_TYPE_COMMON_ID = -1L;
    /**
     * Union of every field that any credential type can show. setVisibleByCreType hides all of
     * these first so that switching types never leaves a field of the previous type visible, so it
     * must stay a superset of every per-type set below.
     */
    private static final Set<String> FIELDSET_FIELDSPANEL =
        Collections.unmodifiableSet(Sets.newHashSet("ismajor", "percardname", "number", "lastnameen", "firstnameen",
            "gender", "folk", "birthday", "nationality", "countrycode", "issuedate", "expirationdate", "issuingplace",
            "issuingauthor", "isidentity", "idcardaddress", "firstnamecn", "lastnamecn", "isnofixedterm",
            "description"));
    /**
     * Per-type field sets. Each set is shown, and cleared on a type change, as a whole, and
     * several type ids share one set in the map below.
     */
    private static Set<String> FIELDSET_IDCARD =
        ImmutableSet.of("percardname", "number", "gender", "folk", "birthday", "issuedate", "expirationdate", "ismajor",
            "isidentity", "idcardaddress", "isnofixedterm", "issuingauthor");
    private static Set<String> FIELDSET_PERMANENTLIVE =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "nationality", "issuedate", "ismajor",
            "isidentity", "isnofixedterm", "expirationdate");
    private static Set<String> FIELDSET_FOREIGNERWORK =
        ImmutableSet.of("percardname", "number", "gender", "issuingauthor", "nationality", "issuedate", "ismajor",
            "isidentity", "isnofixedterm", "expirationdate");
    private static Set<String> FIELDSET_DRIVER =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "nationality", "issuedate", "ismajor",
            "isidentity", "isnofixedterm", "idcardaddress", "expirationdate");
    private static Set<String> FIELDSET_OFFICER =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "issuedate", "expirationdate", "ismajor",
            "isidentity", "isnofixedterm", "folk", "issuingauthor");
    private static Set<String> FIELDSET_PASSCHECK =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "issuedate", "expirationdate", "ismajor",
            "isidentity", "isnofixedterm", "lastnameen", "firstnameen", "issuingplace", "issuingauthor");
    private static Set<String> FIELDSET_HKANDMCPASS =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "issuedate", "expirationdate", "issuingplace",
            "ismajor", "isidentity", "isnofixedterm", "issuingauthor");
    /**
     * Fallback set for any type id without its own entry, reached through the
     * CREDENTIALS_TYPE_COMMON_ID key.
     */
    private static Set<String> FIELDSET_COMMON = ImmutableSet.of("percardname", "number", "expirationdate", "ismajor",
        "isidentity", "isnofixedterm");

    private static Set<String> FIELDSET_TAIWANPASS =
        ImmutableSet.of("percardname", "number", "gender", "birthday", "issuedate", "expirationdate", "issuingplace",
            "ismajor", "isidentity", "isnofixedterm", "issuingauthor");
    private static Set<String> FIELDSET_PASSPORT =
        ImmutableSet.of("percardname", "number", "lastnameen", "firstnameen", "gender", "birthday", "nationality",
            "issuedate", "expirationdate", "issuingplace", "ismajor", "isidentity", "lastnamecn", "firstnamecn",
            "isnofixedterm", "issuingauthor", "countrycode");
    /**
     * Maps a credential type id to the fields it shows and clears. Any id not listed resolves to
     * FIELDSET_COMMON. The description field is never in this map; callers add it for every type
     * except the ID card.
     */
    private static Map<Long, Set<String>> CREDENTIALSTYPE_FIELDSET =
        ImmutableMap.<Long, Set<String>>builder().put(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD, FIELDSET_IDCARD)
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT, FIELDSET_PASSPORT)
            .put(HcfCanCreConstants.NUMBER_1030_S_ID, FIELDSET_IDCARD).put(HcfCanCreConstants.NUMBER_1040_S_ID,
                FIELDSET_IDCARD)
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE, FIELDSET_PERMANENTLIVE)
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS, FIELDSET_HKANDMCPASS)
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS, FIELDSET_TAIWANPASS)
            .put(HcfCanCreConstants.NUMBER_1080_S_ID, FIELDSET_OFFICER)
            .put(HcfCanCreConstants.NUMBER_1090_S_ID, FIELDSET_PASSCHECK)
            .put(HcfCanCreConstants.NUMBER_1100_S_ID, FIELDSET_PASSCHECK)
            .put(HcfCanCreConstants.NUMBER_1110_S_ID, FIELDSET_DRIVER)
            .put(HcfCanCreConstants.NUMBER_1120_S_ID, FIELDSET_FOREIGNERWORK)
            .put(HcfCanCreConstants.NUMBER_1130_S_ID, FIELDSET_FOREIGNERWORK)
            .put(HcfCanCreConstants.NUMBER_1140_S_ID, FIELDSET_FOREIGNERWORK)
            .put(CREDENTIALS_TYPE_COMMON_ID, FIELDSET_COMMON)
            .build();

    // 证件类型及其对应的图片的映射
    private static Map<Long, Map<String, String>> CRETYPE_IMAGE_MAP =
        ImmutableMap.<Long, Map<String, String>>builder()
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD,
                ImmutableMap.<String, String>builder().put("faceimage", "idfrontimage")
                    .put("reverseimage", "idbackimage").build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT,
                ImmutableMap.<String, String>builder().put("faceimage", "passportfrontimage").build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE,
                ImmutableMap.<String, String>builder().put("faceimage", "permanentlivefrontimage")
                    .put("reverseimage", "permanentlivebackimage").build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS,
                ImmutableMap.<String, String>builder().put("faceimage", "hkandmcpassfrontimage")
                    .put("reverseimage", "hkandmcpassimage").build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS,
                ImmutableMap.<String, String>builder().put("faceimage", "taiwanpassfrontimage")
                    .put("reverseimage", "taiwanpassbackimage").build())
            .put(HcfCanCreConstants.NUMBER_DEFAULT_ID,
                ImmutableMap.<String, String>builder().put("faceimage", "faceimage").put("reverseimage", "reverseimage")
                    .build())
            .build();

    private static final long serialVersionUID = 5494970780249547013L;
    /**
     * Keys of the shared image area that showImage uses for types without a dedicated panel.
     * FACEAP and REVERSEAP hide one side when that side has no sample image URL.
     */
    private static final String CERTIFICATEPANEL = "certificatepanel";
    private static final String FACEAP = "faceap";
    private static final String REVERSEAP = "reverseap";
    private static final String ITEM = "item";
    private static final String REVERSELABEL = "reverselabel";
    private static final String FACELABEL = "facelabel";

    /**
     * 新建数据后初始化日期范围、显隐和默认值
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Order matters: the date limits come first. Then everything except the blank prompt panel
        // is hidden, because no type is chosen yet and 0 stands for none. Candidate values are
        // filled in last.
        initScopeForDateControl();
        // 根据证件类型设置visible
        setVisibleByCreType(0L);
        setValueWhenNew();
    }

    /**
     * Copies name, gender, nationality, birthday and folk from the linked hcf_candidate row, each
     * only where the field is still empty, so values typed by the user or filled by OCR are kept.
     * changeWithCredentialsType also calls it right after clearing fields, which is how those
     * values come back after a type switch.
     */
    private void setValueWhenNew() {
        // 根据候选人设置部分值
        Long candidateId = this.getModel().getDataEntity().getLong("candidate.id");
        DynamicObject canBaseInfo =
            IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId, "hcf_candidate");
        // When no candidate row comes back, nothing is filled in.
        if (HRObjectUtils.isEmpty(canBaseInfo)) {
            return;
        }

        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "percardname", canBaseInfo.get("name")); // 证件姓名
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "gender", canBaseInfo.get("gender")); // 性别
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "nationality", canBaseInfo.get("nationality")); // 国籍
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "birthday", canBaseInfo.get("birthday")); // 出生日期
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "folk", canBaseInfo.get("folk")); // 民族
    }

    /**
     * 初始化日期控件的可选范围
     */
    private void initScopeForDateControl() {
        // Birthday may be at most one day before now, issue date at most now, and expiration date
        // at least now. These picker limits are set only here, when new data is created.
        Date today = new Date();
        DateEdit birthDateEdit = (DateEdit)this.getView().getControl("birthday");
        birthDateEdit.setMaxDate(HRDateTimeUtils.addDay(today, -1L));
        DateEdit issueDateEdit = (DateEdit)this.getView().getControl("issuedate");
        issueDateEdit.setMaxDate(today);
        DateEdit expirationDateEdit = (DateEdit)this.getView().getControl("expirationdate");
        expirationDateEdit.setMinDate(today);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first entry of the change set is read. newValue is used only by the number
        // case.
        String propertyName = args.getProperty().getName();
        Object newValue = args.getChangeSet()[0].getNewValue();

        switch (propertyName) {
            // A new type re-runs the layout, clears the new type's fields and refills the
            // candidate data.
            case "credentialstype":
                changeWithCredentialsType();
                break;
            case "idfrontimage":
                // OCR runs only when an image was set rather than cleared and OCR is enabled for
                // the template checked here. The same template number is passed on to the
                // recognition call. The result fills the personal fields.
                if (!HRObjectUtils.isEmpty(args.getChangeSet()[0].getNewValue())
                    && IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack")) {
                    ocrIdFrontImage(propertyName, "OPM-IdCardBack");
                }
                break;
            case "idbackimage":
                // Same guard for the back image, whose result fills the issuing authority, issue
                // date and validity fields.
                if (!HRObjectUtils.isEmpty(args.getChangeSet()[0].getNewValue())
                    && IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront")) {
                    ocrIdBackImage(propertyName, "OPM-IDCardFront");
                }
                break;
            case "isnofixedterm":
                // 是否长期有效
                changeWithIspermanent();
                break;
            case "number":
                // String.valueOf gives the text that setDefaultValueByCertNumber parses for gender
                // and birthday; a cleared number arrives as "". Only the ID card type acts on it.
                setDefaultValueByCertNumber(newValue == null ? "" : String.valueOf(newValue));
                break;
            default:
                break;
        }
    }

    /**
     * 根据是否长期有效控制控件显隐
     */
    private void changeWithIspermanent() {
        // When the no-fixed-term flag is on, the expiration date is cleared before it is hidden,
        // so no end date is saved with a permanent certificate. Turning the flag off only shows
        // the field again.
        boolean ispermanent =
                HOMObjectUtils.getBooleanValOfObject(getModel().getValue("isnofixedterm"));
        if (ispermanent) {
            getModel().setValue("expirationdate", null);
            this.getView().setVisible(Boolean.FALSE, "expirationdate");
        } else {
            this.getView().setVisible(Boolean.TRUE, "expirationdate");
        }
    }

    /**
     * 证件类型变化时切换显隐，清空信息项并重新带出候选人信息
     */
    private void changeWithCredentialsType() {
        // If a type is chosen and then cleared, the form goes back to the blank state through
        // setVisibleByCreType(0L), and no field is cleared.
        DynamicObject credentialsType = this.getModel().getDataEntity().getDynamicObject("credentialstype");
        if (!HRObjectUtils.isEmpty(credentialsType)) {
            Long creTypeNumber = credentialsType.getLong("id");
            setVisibleByCreType(creTypeNumber);

            // Copied into a HashSet because the map values are immutable and description may need
            // to be added. This is the same set that setVisibleByCreType shows, so exactly the
            // visible fields are cleared. Example: switching to the passport type clears every
            // field of FIELDSET_PASSPORT plus description, then setValueWhenNew refills name,
            // gender, nationality and birthday from the candidate.
            Set<String> fieldSet = new HashSet<String>(
                CREDENTIALSTYPE_FIELDSET.getOrDefault(creTypeNumber, CREDENTIALSTYPE_FIELDSET.get(CREDENTIALS_TYPE_COMMON_ID)));
            if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(creTypeNumber)) {
                fieldSet.add("description");
            }
            for (String field : fieldSet) {
                this.getModel().setValue(field, null);
            }
            this.setValueWhenNew();
        } else {
            setVisibleByCreType(0L);
        }
    }

    /**
     * 证件照片识别
     */
    private Object ocrImage(String propertyName, String templateNumber) {
        // Shows a loading mask, reads the stored image path from the changed property, and asks
        // the OCR service to recognize it with entity hcf_cancre and the given template. It
        // returns the raw result data, or null in three cases: the path is empty, the service
        // reports a non-zero error code, or no data came back.
        this.getView().showLoading(
            ResManager.getLocaleString("OCR文本识别中，请稍候。", "InfoGroupDynViewMobilePlugin_10", "hr-hom-formplugin"));
        String relativeUrl = this.getModel().getDataEntity().getString(propertyName);
        if (HRStringUtils.isEmpty(relativeUrl)) {
            return null;
        }
        AlgoResultData algoResultData =
            IHomToCvpAppService.getInstance().distinguishOcrImage("hcf_cancre", templateNumber, relativeUrl);
        LOG.info("===algoResultData.errorCode:{}===", algoResultData.getErrorCode());
        LOG.info("===algoResultData.description:{}==", algoResultData.getDescription());
        this.getView().hideLoading();
        // Any non-zero error code counts as failure. The tip uses the service description when
        // there is one and the localized default otherwise.
        if (algoResultData.getErrorCode() != 0) {
            if (HRStringUtils.isEmpty(algoResultData.getDescription())) {
                this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "Ocrcomn_4", "hr-hom-formplugin"));
            } else {
                this.getView().showTipNotification(algoResultData.getDescription());
            }
            return null;
        }
        Object data = algoResultData.getData();
        // A zero code with null data also shows the default tip, and the null is returned so the
        // caller fills nothing.
        if (data == null) {
            this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "Ocrcomn_4", "hr-hom-formplugin"));
        }
        return data;
    }

    /**
     * OCR识别证件信息
     */
    private void ocrIdFrontImage(String propertyName, String templateNumber) {
        try {
            // A null result means ocrImage has already told the user, so no field is touched.
            Object data = ocrImage(propertyName, templateNumber);
            if (data == null) {
                return;
            }
            // The string form of the data is parsed as JSON into OcrIdCardResult. A parse failure
            // goes to the catch below.
            OcrIdCardResult ocrIdCardResult = JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
            this.getView().showSuccessNotification(
                ResManager.loadKDString("证件信息识别成功。", "CertificateUpdateEdit_5", "hr-hom-formplugin"));
            this.setFieldValueWithOcr("percardname", ocrIdCardResult.getName());
            // 性别
            String sexName = ocrIdCardResult.getSex();
            // The recognized gender text is resolved to an enabled sex base-data record. An empty
            // value leaves gender as it is.
            if (HRStringUtils.isNotEmpty(sexName)) {
                DynamicObject gender = IBaseDataDomainService.getInstance().getEnableSexInfo(sexName, null);
                this.setFieldValueWithOcr("gender", gender);
            }
            // 民族
            String nation = ocrIdCardResult.getNation();
            // The localized suffix is added to the recognized nation unless the nation equals the
            // one localized exception. The result must then match the name of an enabled hbss_flok
            // record exactly.
            String chuanQing = ResManager.loadKDString("穿青人", "OcrToBusinessUtils_0", "hr-hom-formplugin");
            if (!HRStringUtils.equals(nation, chuanQing)) {
                String zu = ResManager.loadKDString("族", "OcrToBusinessUtils_1", "hr-hom-formplugin");
                nation = ocrIdCardResult.getNation() + zu;
            }
            DynamicObject flokObj =
                HomCommonRepository.queryDynamicObject("hbss_flok", "id", new QFilter[] {new QFilter("name", "=", nation),
                    new QFilter("enable", "=", "1")});
            this.setFieldValueWithOcr("folk", flokObj);
            // 出生日期
            this.setFieldValueWithOcr("birthday", ocrIdCardResult.getBirth());
            // 户籍地址
            this.setFieldValueWithOcr("idcardaddress", ocrIdCardResult.getAddress());
            // 证件号码
            this.setFieldValueWithOcr("number", ocrIdCardResult.getIdNum());
        } catch (Exception exp) {
            this.getView().showTipNotification(exp.getMessage());
            // The user sees the message as a tip, and the exception is still thrown again, wrapped
            // in a KDException that uses this class name as error code, so the failure is not
            // lost.
            throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
        }
    }

    /**
     * OCR识别证件信息
     */
    private void ocrIdBackImage(String propertyName, String templateNumber) {
        try {
            Object data = ocrImage(propertyName, templateNumber);
            if (data == null) {
                return;
            }
            OcrIdCardResult ocrIdCardResult = JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
            this.getView().showSuccessNotification(
                ResManager.loadKDString("证件信息识别成功。", "CertificateUpdateEdit_5", "hr-hom-formplugin"));
            // 签发机关
            this.setFieldValueWithOcr("issuingauthor", new LocaleString(ocrIdCardResult.getAuthority()));
            // 签发日期
            this.setFieldValueWithOcr("issuedate", ocrIdCardResult.getIssuedate());
            // 是否长期有效
            if (ocrIdCardResult.getIsnofixedterm()) {
                // A card with no fixed term sets only the flag and leaves the expiration date
                // alone. Otherwise only the expiration date is filled.
                this.setFieldValueWithOcr("isnofixedterm", ocrIdCardResult.getIsnofixedterm());
            } else {
                // 证件信息到期日期
                this.setFieldValueWithOcr("expirationdate", ocrIdCardResult.getExpirationdate());
            }

        } catch (Exception exp) {
            LOG.error("===ocrIdBackImage===", exp);
            this.getView().showTipNotification(exp.getMessage());
            // Unlike the front-image path, this one also logs the failure before the tip and the
            // rethrow.
            throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Parent checks run first. On save, the image fields of the current type are copied back
        // into faceimage and reverseimage, so the stored record carries the images the user
        // edited.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            cretypeImageConvert(false);
        }
    }

    /**
     * 证件类型和图像字段之间转换
     *
     * @param isReadPhoto
     *            是否读取图片，true：读取图片，false：设置图片
     */
    private void cretypeImageConvert(boolean isReadPhoto) {
        // Moves images between the generic fields and the fields of each type using
        // CRETYPE_IMAGE_MAP, where each key is a generic field and each value the field shown for
        // that type. In read mode (bind), generic values go into the type fields through
        // initValue. In write mode (save), the type fields go back through setValue. Example: for
        // the ID card, bind copies faceimage into idfrontimage and reverseimage into idbackimage,
        // and save reverses both.
        DynamicObject certificateInfo = this.getModel().getDataEntity();
        DynamicObject credentialsType = certificateInfo.getDynamicObject("credentialstype");
        // When no type is selected, 0 is used as the id and goes through the same lookup.
        Long creTypeNumber = HRObjectUtils.isEmpty(credentialsType) ? 0L : credentialsType.getLong("id");

        // Ids without an entry fall back to the NUMBER_DEFAULT_ID entry. Its keys map to the same
        // names, so each field is simply written with its own value.
        Map<String, String> imageMap = CRETYPE_IMAGE_MAP.getOrDefault(creTypeNumber,
            CRETYPE_IMAGE_MAP.get(HcfCanCreConstants.NUMBER_DEFAULT_ID));
        if (CollectionUtils.isEmpty(imageMap)) {
            return;
        }

        // A type with only a face entry, like the passport, moves only that one image.
        for (Map.Entry<String, String> entry : imageMap.entrySet()) {
            if (isReadPhoto) {
                this.getModel().initValue(entry.getValue(), certificateInfo.getString(entry.getKey()));
            } else {
                this.getModel().setValue(entry.getKey(), certificateInfo.getString(entry.getValue()));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The OCR tip is hidden when OCR is off overall or the form is opened for viewing only.
        if (!IHomToCvpAppService.getInstance().isEnableOcr()
                || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"ocrtip"});
        }

        DynamicObject credentialsType = this.getModel().getDataEntity().getDynamicObject("credentialstype");
        // The id is read from the onbrdid custom parameter of the parent form, so this form
        // expects a parent view. It is set with initValue on every bind.
        Long onbrdId =
            HRJSONUtils.getLongValOfCustomParam(this.getView().getParentView().getFormShowParameter().getCustomParam("onbrdid"));
        this.getModel().initValue("onbrdid", onbrdId);

        // An existing record shows the layout of its type. With no type, the layout set earlier
        // stays.
        if (!HRObjectUtils.isEmpty(credentialsType)) {
            long creTypeNumber = credentialsType.getLong("id");
            setVisibleByCreType(creTypeNumber);
        }
        // Loads the stored generic images into the fields shown for this type.
        cretypeImageConvert(true);
        // Must come after setVisibleByCreType, which makes expirationdate visible again. Only this
        // call hides it for a certificate with no fixed term.
        this.changeWithIspermanent();
    }

    @Override
    public void afterBindData(EventObject eventObject) {

    }

    /**
     * 根据证件类型设置隐藏显示
     */
    private void setVisibleByCreType(long creType) {
        // 未选择证件类型时，只显示空白提示面板
        if (creType == 0) {
            // With no type, the photo panel, field panel, common attachment panel and main-flag
            // field are hidden and only the prompt panel shows. The per-type panels are not
            // touched in this branch.
            this.getView().setVisible(Boolean.FALSE, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL,
                ATTACHMENT_COMMON_STD, "ismajor");
            this.getView().setVisible(Boolean.TRUE, PANELKEY_SELECTBLANKPANEL);
            return;
        }

        // 先隐藏各证件面板，再显示通用面板和占位
        this.getView().setVisible(Boolean.FALSE, PANELKEY_SELECTBLANKPANEL, PANELKEY_PASSPORTCARDPANEL,
            PANELKEY_IDCARDPANEL, PANELKEY_PERMANENTLIVEPANEL, PANELKEY_HKANDMCPASSPANEL, PANELKEY_TAIWANPASSPANEL,
            ATTACHMENT_COMMON_STD, CERTIFICATEPANEL);
        // Both image sides are shown again on each call, because showImage may have hidden one of
        // them for the previous type.
        this.getView().setVisible(Boolean.TRUE, FACEAP, REVERSEAP);

        // The common panels and placeholders are shown before the branches below, so the passport
        // branch can hide the placeholders again.
        this.getView().setVisible(Boolean.TRUE, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL, "ismajor");
        this.getView().setVisible(Boolean.TRUE, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB, PANELKEY_PLACEHOLDERC);
        // 先隐藏全部信息项
        this.getView().setVisible(Boolean.FALSE, FIELDSET_FIELDSPANEL.toArray(new String[0]));
        // Shown fields are the set for the type, or the common set for unknown ids, plus
        // description for every type except the ID card. This must match the clearing in
        // changeWithCredentialsType.
        Set<String> fieldSet = new HashSet<String>(
            CREDENTIALSTYPE_FIELDSET.getOrDefault(creType, CREDENTIALSTYPE_FIELDSET.get(CREDENTIALS_TYPE_COMMON_ID)));
        if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(creType)) {
            fieldSet.add("description");
        }
        this.getView().setVisible(Boolean.TRUE, fieldSet.toArray(new String[0]));
        // Tips on the expiration date are removed on every call, so the hover tip added for the ID
        // card does not stay after a switch to another type.
        DateEdit expirationDateEdit = (DateEdit)this.getView().getControl("expirationdate");
        expirationDateEdit.hideTips();

        // 身份证
        if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
            this.getView().setVisible(Boolean.TRUE, PANELKEY_IDCARDPANEL);
            Tips tips = new Tips();
            tips.setContent(new LocaleString(
                ResManager.loadKDString("若为长期有效的中国二代居民身份证，则证件到期日期默认为：2199-12-31。", "CertificateUpdateEdit_2",
                    "hr-hom-formplugin")));
            tips.setType("text");
            tips.setTriggerType("hover");
            expirationDateEdit.addTips(tips);
            // 护照
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT) {
            // The passport is the only type that hides the three placeholder panels.
            this.getView().setVisible(Boolean.TRUE, PANELKEY_PASSPORTCARDPANEL);
            // 护照，隐藏占位
            this.getView().setVisible(Boolean.FALSE, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB,
                PANELKEY_PLACEHOLDERC);

            // 永久居留证
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE) {
            this.getView().setVisible(Boolean.TRUE, PANELKEY_PERMANENTLIVEPANEL);
            // 港澳通行证
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS) {
            this.getView().setVisible(Boolean.TRUE, PANELKEY_HKANDMCPASSPANEL);
            // 台湾通行证
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS) {
            this.getView().setVisible(Boolean.TRUE, PANELKEY_TAIWANPASSPANEL);
        } else if (creType == HcfCanCreConstants.NUMBER_1080_S_ID) {// 军官证
            // Types that use the shared image area pass their own label for the face side. The
            // back side gets the default label because null is passed.
            showImage(creType, ResManager.loadKDString("内容页", "CertificateUpdateEdit_7", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1110_S_ID) { // 驾驶证
            showImage(creType, ResManager.loadKDString("驾驶证主页", "CertificateUpdateEdit_8", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1120_S_ID || creType == HcfCanCreConstants.NUMBER_1130_S_ID
            || creType == HcfCanCreConstants.NUMBER_1140_S_ID) { // 外国人工作证
            showImage(creType, ResManager.loadKDString("个人信息面", "CertificateUpdateEdit_6", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1030_S_ID || creType == HcfCanCreConstants.NUMBER_1040_S_ID
            || creType == HcfCanCreConstants.NUMBER_1090_S_ID || creType == HcfCanCreConstants.NUMBER_1100_S_ID) {// 使用默认正反面名称
            // These ids use the default labels for both sides.
            showImage(creType, null, null);
            // 其他证件
        } else {
            // Any other type shows the common attachment panel instead of an image area and makes
            // the certificate name mandatory.
            this.getView().setVisible(Boolean.TRUE, ATTACHMENT_COMMON_STD);
            TextEdit flexEdit = (TextEdit)this.getView().getControl("percardname");
            flexEdit.setMustInput(true);
        }
    }

    /**
     * 展示图片
     *
     * @param creType
     *            证件类型
     * @param faceImageName
     *            图片名称，面的名称
     * @param resImageName
     *            图片名称，反的名称
     */
    private void showImage(Long creType, String faceImageName, String resImageName) {
        // Shows the shared certificate image area, then looks up the sample image URLs of the type
        // in CertificateFieldUtils.CERTIFICATE_IMAGE_MAP. Without an entry, the area stays visible
        // with its earlier labels and images.
        this.getView().setVisible(Boolean.TRUE, CERTIFICATEPANEL);
        CertificateField certificateField =
            CertificateFieldUtils.CERTIFICATE_IMAGE_MAP.getOrDefault(creType, null);
        if (certificateField == null) {
            return;
        }

        String faceUrl = certificateField.getFaceUrl();
        String reverseUrl = certificateField.getReverseUrl();
        // A blank URL hides that side completely, so a type with one side shows one image box.
        if (StringUtils.isBlank(faceUrl)) {
            this.getView().setVisible(Boolean.FALSE, FACEAP);
        }
        if (StringUtils.isBlank(reverseUrl)) {
            this.getView().setVisible(Boolean.FALSE, REVERSEAP);
        }

        this.showDiffBackImg(faceImageName, resImageName, faceUrl, reverseUrl);
    }

    /**
     * 显示不同的图片
     */
    private void showDiffBackImg(String faceImageName, String resImgLab, String imgUrl, String resImgUrl) {
        // Empty labels fall back to the localized face and back defaults. Each non-empty URL is
        // written as bgik under item into the metadata of the faceimage or reverseimage control.
        // An empty URL leaves that control's metadata unchanged.
        if (HRStringUtils.isEmpty(faceImageName)) {
            faceImageName = ResManager.loadKDString("证件正面", "CertificateUpdateEdit_9", "hr-hom-formplugin");
        }
        Label faceLabelAp = (Label)this.getView().getControl(FACELABEL);
        faceLabelAp.setText(faceImageName);

        if (HRStringUtils.isEmpty(resImgLab)) {
            resImgLab = ResManager.loadKDString("证件反面", "CertificateUpdateEdit_10", "hr-hom-formplugin");
        }
        Label resLabelAp = (Label)this.getView().getControl(REVERSELABEL);
        resLabelAp.setText(resImgLab);

        // 证件面
        if (HRStringUtils.isNotEmpty(imgUrl)) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
            map.put("bgik", imgUrl);
            item.put(ITEM, map);
            this.getView().updateControlMetadata("faceimage", item);
        }
        // 证件反面
        if (HRStringUtils.isNotEmpty(resImgUrl)) {
            // Same structure as the face side, applied to the reverseimage control.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
            map.put("bgik", resImgUrl);
            item.put(ITEM, map);
            this.getView().updateControlMetadata("reverseimage", item);
        }

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers this form as upload listener on the common attachment panel, which
        // setVisibleByCreType shows only for types without their own image panel.
        AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl(ATTACHMENT_COMMON_STD);
        attachmentPanel.addUploadListener(this);
    }

    /**
     * 根据证件号码设置值
     */
    private void setDefaultValueByCertNumber(String certNumber) {
        // Only the ID card type uses the number. For other types it never changes other fields.
        Long certTypeId = getModel().getDataEntity().getLong("credentialstype.id");
        if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(certTypeId)) {
            return;
        }

        // An empty or blank number also clears gender and birthday, even if they came from the
        // candidate or were typed by hand.
        if (HRStringUtils.trim(certNumber).length() == 0) {
            getModel().setValue("gender", null);
            getModel().setValue("birthday", null);
            return;
        }
        // IDCardUtils parses the number, and an empty result changes nothing. Gender and birthday
        // are filled only when empty, so editing the number later does not overwrite them.
        IDCardInfo idCardInfo = IDCardUtils.parse(certNumber);
        if (!HRObjectUtils.isEmpty(idCardInfo)) {
            if (HRObjectUtils.isEmpty(getModel().getValue("gender"))) {
                // A true gender flag selects MALE and false selects FEMALE, and the enum id is
                // what gets stored.
                HbssSexEnum hbssSex = idCardInfo.getGender() ? HbssSexEnum.MALE : HbssSexEnum.FEMALE;
                getModel().setValue("gender", hbssSex.getId());
            }
            if (HRObjectUtils.isEmpty(getModel().getValue("birthday"))) {
                getModel().setValue("birthday", idCardInfo.getBirthDay());
            }
        }
    }
}

/*
 * Drives the form where a candidate's identity document is entered during onboarding information
 * collection. Picking a credential type shows that type's panels and fields and clears the old
 * values. It also sets must-input flags from the "fieldConfig" list passed in the show parameters,
 * then refills name, gender and similar fields from the candidate record. Uploading an ID card
 * front or back image can run OCR or an AI recognition path that fills fields from the picture.
 * Lists of fields exempt from must-input checks are kept as JSON in the page cache, and lazily
 * loaded configuration is held in instance fields for the life of the plugin. On bind, each type's
 * image fields are filled from the generic faceimage/reverseimage fields, and on save they are
 * copied back.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.utils.CertificateFieldUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.CertificateField;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.entity.InfoGroupCertEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.OcrIdCardResult;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.HbssSexEnum;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * @Description 手动录入证件
 */
public final class CollectCertificateEdit extends HRDataBaseEdit implements BeforeF7SelectListener, UploadListener, Serializable {

    /**
     * Logs property changes, recognition results and recognition failures.
     */
    private static final Log LOG = LogFactory.getLog(CollectCertificateEdit.class);

    /**
     * 公共 panel
     */
    private static final String PANELKEY_CREPHOTOPANELAP = "crephotopanelap";
    /**
     * 身份证 panel
     */
    private static final String PANELKEY_IDCARDPANEL = "idcardpanel";
    /**
     * 中国外国人永住证 panel
     */
    private static final String PANELKEY_PERMANENTLIVEPANEL = "permanentlivepanel";
    /**
     * 中国港澳居民来往内地通行证 panel
     */
    private static final String PANELKEY_HKANDMCPASSPANEL = "hkandmcpasspanel";
    /**
     * 中国台湾居民来往内地通行证 panel
     */
    private static final String PANELKEY_TAIWANPASSPANEL = "taiwanpasspanel";
    /**
     * 护照
     */
    private static final String PANELKEY_PASSPORTCARDPANEL = "passportcardpanel";

    /**
     * 证件各个字段的 panel
     */
    private static final String PANELKEY_FIELDSPANEL = "fs_baseinfo";
    /**
     * 空界面承载
     */
    private static final String PANELKEY_SELECTBLANKPANEL = "selectblankpanel";
    /**
     * 通用的附件上传 panel
     */
    private static final String ATTACHMENT_COMMON_STD = "attachmentpanelap_std";
    /**
     * 通用的附件上传 panel 及只读
     */
    private static final String ATTACHMENT_COMMON_STDAP = "attachmentpanelap_stdap";
    /**
     * 占位panel:classSpacingA
     */
    private static final String PANELKEY_PLACEHOLDERA = "placeholderapanel";
    /**
     * 占位panel:classSpacingB
     */
    private static final String PANELKEY_PLACEHOLDERB = "placeholderbpanel";

    /**
     * 占位panel:classSpacingC
     */
    private static final String PANELKEY_PLACEHOLDERC = "placeholdercpanel";
    /**
     * Appended to a field key to get the key of the container that wraps it, e.g. "expirationdate"
     * becomes "expirationdateap"; visibility is switched on these containers rather than on the
     * fields themselves.
     */
    private static final String FIELD_SUFFIX = "ap";

    /**
     * Key in certConfigMap whose field set getCertConfigByType uses when the selected credential
     * type has no entry of its own.
     */
    private static final Long CREDENTIALS_TYPE_COMMON_ID = 9999L;

    /**
     * 证件类型对应必录字段 Set
     */
    private Map<Long, Set<String>> certConfigMap;
    /**
     * 证件信息采集取证件类型集合
     **/
    private Set<Long> infoGroupCertConfig;

    /**
     * 字段集合
     */
    private Set<String> fieldSet;


    /**
     * For each credential type id, maps the generic image field (faceimage/reverseimage) to the
     * picture field that type shows. convertCerTypeImage copies values along these pairs in both
     * directions. The passport entry has only a face pair, so its reverse image is never copied.
     * Types missing from the map fall back to the NUMBER_DEFAULT_ID entry, which maps each generic
     * field onto itself, so the copy changes nothing.
     */
    private static Map<Long, Map<String, String>> CRETYPE_IMAGE_MAP = ImmutableMap.<Long, Map<String, String>>builder()
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD,
                    ImmutableMap.<String, String>builder()
                            .put("faceimage", "idfrontimage")
                            .put("reverseimage", "idbackimage")
                            .build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT,
                    ImmutableMap.<String, String>builder()
                            .put("faceimage", "passportfrontimage")
                            .build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE,
                    ImmutableMap.<String, String>builder()
                            .put("faceimage", "permanentlivefrontimage")
                            .put("reverseimage", "permanentlivebackimage")
                            .build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS,
                    ImmutableMap.<String, String>builder()
                            .put("faceimage", "hkandmcpassfrontimage")
                            .put("reverseimage", "hkandmcpassimage")
                            .build())
            .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS,
                    ImmutableMap.<String, String>builder()
                            .put("faceimage", "taiwanpassfrontimage")
                            .put("reverseimage", "taiwanpassbackimage")
                            .build())
            //通用证件
            .put(HcfCanCreConstants.NUMBER_DEFAULT_ID,
                    ImmutableMap.<String, String>builder().put("faceimage", "faceimage").put("reverseimage", "reverseimage")
                            .build())
            .build();

    private static final long serialVersionUID = 5494970780249547023L;
    /**
     * Keys of the sample-image panel, its front/back containers and labels, and the metadata key
     * that showImage and showDiffBackImg update.
     */
    private static final String CERTIFICATEPANEL = "certificatepanel";
    private static final String FACEAP = "faceap";
    private static final String REVERSEAP = "reverseap";
    private static final String ITEM = "item";
    private static final String REVERSELABEL = "reverselabel";
    private static final String FACELABEL = "facelabel";

    /**
     * Loads the candidate ("hcf_candidate") by the form's candidate id and copies name, gender,
     * nationality, birthday and folk, each only into a field that is still empty, so values typed
     * or recognised earlier survive. changeWithCredentialsType calls it right after clearing the
     * type's fields, so those fields get the candidate's values again. It returns without change
     * when no candidate record is found.
     */
    private void setValueWhenNew() {
        Long candidateId = this.getModel().getDataEntity().getLong("candidate.id");
        DynamicObject canBaseInfo = IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId, "hcf_candidate");
        if (HRObjectUtils.isEmpty(canBaseInfo)) {
            return;
        }
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "percardname", canBaseInfo.get("name"));
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "gender", canBaseInfo.get("gender"));
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "nationality", canBaseInfo.get("nationality"));
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "birthday", canBaseInfo.get("birthday"));
        HOMObjectUtils.setFieldValueIfEmpty(this.getModel(), "folk", canBaseInfo.get("folk"));
    }

    /**
     * Bounds are computed once, from the current date at bind time: birthday at most yesterday,
     * issue date at most today, expiration date at least today.
     */
    private void initScopeForDateControl() {
        Date today = new Date();

        DateEdit birthDateEdit = this.getView().getControl("birthday");
        // 出生日期小于今天
        birthDateEdit.setMaxDate(HRDateTimeUtils.addDay(today, -1L));

        DateEdit issueDateEdit = this.getView().getControl("issuedate");
        // 签发日期小于等于今天
        issueDateEdit.setMaxDate(today);

        DateEdit expirationDateEdit = this.getView().getControl("expirationdate");
        // 证件失效日期大于等于今天
        expirationDateEdit.setMinDate(today);

    }

    /**
     * Only the first change row's new value is read; each handled field routes to its own
     * reaction, and all other fields are ignored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        Object newValue = args.getChangeSet()[0].getNewValue();
        LOG.info("propertyChanged: {}===={}", propertyName, newValue);
        switch (propertyName) {
            case "credentialstype":
                changeWithCredentialsType();
                break;
            case "idfrontimage":
                // 身份证正面图片识别
                if (HRObjectUtils.isEmpty(newValue)) {
                    // An empty value means the front image was removed, so the cached recognition
                    // data kept under the "idCardPortrait" type is dropped and no recognition
                    // runs.
                    CertAgentRecognitionUtils.removeCacheMapByCertType(this.getView(), "idCardPortrait", true);
                    break;
                }
                // Recognition runs only if the OCR template is enabled or AI collection is on for
                // the onboarding bill; with both off nothing happens. With both on, OCR is tried
                // first and the AI path is skipped.
                if (!IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack") && !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
                    break;
                }
                LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()), IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack"));
                // The loading mask covers the synchronous recognition call below and is hidden
                // once it returns.
                this.getView().showLoading(tips);
                if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack")) {
                    this.ocrIdFrontImage(propertyName, "OPM-IdCardBack");
                } else if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                    CertAgentRecognitionUtils.dealAIDetectInfoByImage((String) newValue, this.getView(), "idCardPortrait");
                }
                this.getView().hideLoading();
                break;
            // Back image follows the same steps as the front, with the "idCardEmblem" cache type
            // and ocrIdBackImage for the issuing authority and validity fields.
            case "idbackimage":
                if (HRObjectUtils.isEmpty(newValue)) {
                    CertAgentRecognitionUtils.removeCacheMapByCertType(this.getView(), "idCardEmblem", true);
                    break;
                }
                if (!IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront") && !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
                    break;
                }
                LocaleString tipsEmb = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()), IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront"));
                this.getView().showLoading(tipsEmb);
                if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront")) {
                    this.ocrIdBackImage(propertyName, "OPM-IDCardFront");
                } else if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                    CertAgentRecognitionUtils.dealAIDetectInfoByImage((String) newValue, this.getView(), "idCardEmblem");
                }
                this.getView().hideLoading();
                break;
            case "isnofixedterm":
                changeWithIspermanent();
                break;
            case "number":
                // String.valueOf turns the new number value into text before it is checked for the
                // ID-card defaults; a cleared number arrives as "".
                setDefaultValueByCertNumber(newValue == null ? "" : String.valueOf(newValue));
                break;
            default:
                break;
        }
    }

    /**
     * When the no-fixed-term flag is on, the expiration date is cleared, its container hidden and
     * the field put into the not-validate set, so a field the user cannot see is not demanded.
     * When the flag is off, the container is shown and the field made checkable again.
     * afterBindData also calls this so a loaded record starts in the right state.
     */
    private void changeWithIspermanent() {
        boolean isPermanent = HOMObjectUtils.getBooleanValOfObject(this.getModel().getValue("isnofixedterm"));
        if (isPermanent) {
            this.getModel().setValue("expirationdate", null);
            this.getView().setVisible(false, "expirationdateap");
            this.putNotValidateCache("expirationdate");
        } else {
            this.getView().setVisible(true, "expirationdateap");
            this.removeNotValidateCache("expirationdate");
        }
    }

    /**
     * Read-modify-write of the JSON set under "not_validate_must_input": each call rewrites the
     * whole set, so callers must not keep stale copies between calls.
     */
    private void removeNotValidateCache(String... field) {
        Set<String> notVisibleCache = this.getNotValidateCache();
        Arrays.asList(field).forEach(notVisibleCache::remove);
        this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
    }

    /**
     * Adds keys to the not-validate set; adding a key that is already there leaves the set
     * unchanged.
     */
    private void putNotValidateCache(String... field) {
        Set<String> notVisibleCache = this.getNotValidateCache();
        notVisibleCache.addAll(Arrays.asList(field));
        this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
    }

    /**
     * Unlike the not-validate helpers, this overwrites "not_visible" with exactly the given keys
     * instead of merging with what was stored.
     */
    private void putNotVisibleCache(String... field) {
        this.getPageCache().put("not_visible", SerializationUtils.toJsonString(Arrays.asList(field)));
    }


    /**
     * Returns a new empty set when the cache key is missing or empty, otherwise the deserialised
     * set; callers change it and write it back.
     */
    private Set<String> getNotValidateCache() {
        Set<String> notVisibleField = new HashSet<>(16);
        String changeUidSetString = this.getPageCache().get("not_validate_must_input");
        if (!HRStringUtils.isEmpty(changeUidSetString)) {
            notVisibleField = SerializationUtils.fromJsonString(changeUidSetString, Set.class);
        }
        return notVisibleField;
    }

    /**
     * With a type selected, it refreshes visibility and then clears every configured field of that
     * type. It skips the common attachment panel, ismajor and credentialstype itself, so the
     * selection just made is kept. Must-input flags are then recomputed and candidate values
     * refilled. With the type cleared, only the blank placeholder panel is shown.
     */
    private void changeWithCredentialsType() {
        DynamicObject credentialsType = this.getModel().getDataEntity().getDynamicObject("credentialstype");
        if (!HRObjectUtils.isEmpty(credentialsType)) {
            // Holds the type's id; every map and constant in this class is keyed by this id.
            long creTypeNumber = credentialsType.getLong("id");
            this.setVisibleByCreType(creTypeNumber);
            Set<String> fieldSet = this.getCertConfigByType(creTypeNumber);
            for (String field : fieldSet) {
                if (ATTACHMENT_COMMON_STD.equals(field)) {
                    continue;
                }
                if ("ismajor".equals(field) || "credentialstype".equals(field)) {
                    continue;
                }
                // The configuration may name fields this entity does not have; those are logged
                // and skipped instead of being set.
                DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
                if (!properties.containsKey(field)) {
                    LOG.warn("not exist field：{}", field);
                } else {
                    this.getModel().setValue(field, null);
                }
            }
            this.cancelNotVisibleMustInput(fieldSet, creTypeNumber);
            setValueWhenNew();
        } else {
            this.setVisibleByCreType(0L);
        }
    }

    /**
     * Builds, from the "fieldConfig" custom parameter, the container keys of all
     * certificate-related fields, e.g. field key "number" gives "numberap". "credentialstypeap" is
     * removed so setFieldPanelViByCreType never hides the type selector. The parameter must be
     * present, since its size is read directly.
     */
    private Set<String> getCertAllFieldAp() {
        if (fieldSet == null || fieldSet.size() < 1) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            //在信息采集中关联证件最大字段集合
            JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");

            fieldSet = new HashSet<>(infoGroupFieldList.size());
            for (Object infoGroupFieldObj : infoGroupFieldList) {
                InfoGroupEntity.InfoGroupField infoGroupField = TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
                fieldSet.add(infoGroupField.getFieldKey() + FIELD_SUFFIX);
            }
            fieldSet.remove("credentialstypeap");
        }
        return fieldSet;
    }

    /**
     * 通过证件类型关联的字段visible
     *
     * @param creTypeNumber
     */
    private Set<String> getCertConfigByType(Long creTypeNumber) {
        Map<Long, Set<String>> certConfigMap = this.getCertConfigMap();
        Set<String> fieldSet =
                new HashSet<>(certConfigMap.getOrDefault(creTypeNumber, certConfigMap.get(CREDENTIALS_TYPE_COMMON_ID)));
        // 除身份证外，其余证件均显示证件备注
        if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(creTypeNumber)) {
            fieldSet.add("description");
        }
        // 护照类型，显示 国籍编码
        if (HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT.equals(creTypeNumber)) {
            fieldSet.add("countrycode");
        }
        return fieldSet;
    }

    /**
     * 通过证件类型 关联非必录字段
     *
     * @param creTypeNumber
     */
    private void cancelNotVisibleMustInput(Set<String> visibleFieldSet, long creTypeNumber) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //在信息采集中关联证件最大字段集合
        JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");

        Set<String> notVisibleField = new HashSet<>(16);
        Set<String> visibleField = new HashSet<>(16);
        for (Object infoGroupFieldObj : infoGroupFieldList) {
            InfoGroupEntity.InfoGroupField infoGroupField = TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
            String fieldKey = infoGroupField.getFieldKey();
            if (!visibleFieldSet.contains(fieldKey) && infoGroupField.isFieldMustInput()) {
                setFieldMustInputAttr(fieldKey, false);
                notVisibleField.add(fieldKey);
            } else if (infoGroupField.isFieldMustInput()) {
                if (creTypeNumber == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
                    if (fieldKey.equals("faceimage")) {
                        fieldKey = "idfrontimage";
                    }
                    if (fieldKey.equals("reverseimage")) {
                        fieldKey = "idbackimage";
                    }
                } else if (creTypeNumber == HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT) {
                    if (fieldKey.equals("faceimage")) {
                        fieldKey = "passportfrontimage";
                    }
                }
                setFieldMustInputAttr(fieldKey, true);
                visibleField.add(fieldKey);
            }

        }
        // The outcome is written back to the page cache: hidden must-input fields are added to the
        // not-validate set, shown ones removed.
        this.putNotValidateCache(notVisibleField.toArray(new String[0]));
        this.removeNotValidateCache(visibleField.toArray(new String[0]));
    }

    /**
     * Sets the flag on both the control and its property metadata. Only the listed property types
     * get the property flag. When getControl yields anything other than a FieldEdit, including
     * null, nothing changes.
     */
    protected void setFieldMustInputAttr(String fieldKey, boolean mustInput) {
        Control control = this.getControl(fieldKey);
        if (control instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit) control;
            fieldEdit.setMustInput(mustInput);
            IDataEntityProperty property = fieldEdit.getProperty();
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) fieldEdit.getProperty();
                basedataProp.setMustInput(mustInput);
            } else if (property instanceof TextProp) {
                TextProp textProp = (TextProp) property;
                textProp.setMustInput(mustInput);
            } else if (property instanceof AttachmentCountProp) {
                AttachmentCountProp attachmentCountProp = (AttachmentCountProp) property;
                attachmentCountProp.setMustInput(mustInput);
            } else if (property instanceof PictureProp) {
                PictureProp pictureProp = (PictureProp) property;
                pictureProp.setMustInput(mustInput);
            } else if (property instanceof DateProp) {
                DateProp pictureProp = (DateProp) property;
                pictureProp.setMustInput(mustInput);
            }
        }
    }

    /**
     * Reads the stored relative image path from the property and sends it to the recognition
     * service for entity "hcf_cancre" with the given template. A non-zero error code shows the
     * service description, or a default prompt when it has none, and returns null. A zero code
     * with null data shows the prompt and returns null. Otherwise the raw data is returned, and
     * callers parse its toString as JSON. An empty path returns null with no prompt.
     */
    private Object ocrImage(String propertyName, String templateNumber) {
        // 图片相对路径
        String relativeUrl = this.getModel().getDataEntity().getString(propertyName);
        if (HRStringUtils.isEmpty(relativeUrl)) {
            return null;
        }

        // 调用识别服务
        AlgoResultData algoResultData =
                IHomToCvpAppService.getInstance().distinguishOcrImage("hcf_cancre", templateNumber, relativeUrl);

        // 判断识别结果
        LOG.info("===algoResultData.errorCode:{}===description:{}==", algoResultData.getErrorCode(),
                algoResultData.getDescription());
        if (algoResultData.getErrorCode() != 0) {
            if (HRStringUtils.isEmpty(algoResultData.getDescription())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "CollectCertificateEdit_4", "hr-hom-formplugin"));
            } else {
                this.getView().showTipNotification(algoResultData.getDescription());
            }
            return null;
        }

        Object data = algoResultData.getData();
        if (data == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "CollectCertificateEdit_4", "hr-hom-formplugin"));
        }

        return data;
    }

    /**
     * Empty recognised values are skipped, so a partly read card never wipes what the user already
     * entered.
     */
    public void setFieldValueWithOcr(String fieldName, Object value) {
        if (HRObjectUtils.isEmpty(value)) {
            return;
        }
        this.getModel().setValue(fieldName, value);
    }


    /**
     * Parses the recognised data as OcrIdCardResult, shows a success notice, then fills name,
     * gender, folk, birthday, address and number. Gender is looked up as enabled sex base data by
     * the recognised text and is set only when that text is non-empty.
     */
    private void ocrIdFrontImage(String propertyName, String templateNumber) {
        try {

            Object data = ocrImage(propertyName, templateNumber);
            if (data == null) {
                return;
            }

            OcrIdCardResult ocrIdCardResult = JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
            this.getView().showSuccessNotification(ResManager.loadKDString("证件信息识别成功。", "CollectCertificateEdit_5", "hr-hom-formplugin"));


            // 姓名
            setFieldValueWithOcr("percardname", ocrIdCardResult.getName());

            // 性别
            String sexName = ocrIdCardResult.getSex();
            if (HRStringUtils.isNotEmpty(sexName)) {
                DynamicObject gender = IBaseDataDomainService.getInstance().getEnableSexInfo(sexName, null);
                setFieldValueWithOcr("gender", gender);
            }

            // 民族
            String nation = ocrIdCardResult.getNation();
            // The recognised nation gets the localised suffix appended unless it equals this
            // special value, and the result is matched by exact name among enabled "hbss_flok"
            // records; no match yields null, which setFieldValueWithOcr ignores.
            String chuanQing = ResManager.loadKDString("穿青人", "CollectCertificateEdit_0", "hr-hom-formplugin");
            if (!HRStringUtils.equals(nation, chuanQing)) {
                String zu = ResManager.loadKDString("族", "CollectCertificateEdit_1", "hr-hom-formplugin");
                nation = ocrIdCardResult.getNation() + zu;
            }
            DynamicObject flokObj = HomCommonRepository.queryDynamicObject("hbss_flok", "id",
                    new QFilter[]{new QFilter("name", "=", nation), new QFilter("enable", "=", "1")});
            setFieldValueWithOcr("folk", flokObj);

            // 出生日期
            setFieldValueWithOcr("birthday", ocrIdCardResult.getBirth());

            // 地址
            setFieldValueWithOcr("idcardaddress", ocrIdCardResult.getAddress());

            // 证件号码
            setFieldValueWithOcr("number", ocrIdCardResult.getIdNum());

        } catch (Exception exp) {
            // The user sees the message first, then the error is rethrown as a KDException whose
            // code is this class name, so the change event fails.
            this.getView().showTipNotification(exp.getMessage());
            throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
        }
    }

    /**
     * Parses the back side and fills issuing authority (wrapped in a LocaleString), issue date and
     * expiration date. When the card reads as long-term, the no-fixed-term flag is set. Otherwise
     * the flag is reset if it was on, and the expiration date is written again.
     */
    private void ocrIdBackImage(String propertyName, String templateNumber) {
        try {


            Object data = ocrImage(propertyName, templateNumber);
            if (data == null) {
                return;
            }

            OcrIdCardResult ocrIdCardResult = JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
            this.getView().showSuccessNotification(ResManager.loadKDString("证件信息识别成功。", "CollectCertificateEdit_5", "hr-hom-formplugin"));


            // 签发机关
            setFieldValueWithOcr("issuingauthor", new LocaleString(ocrIdCardResult.getAuthority()));

            // 签发日期
            setFieldValueWithOcr("issuedate", ocrIdCardResult.getIssuedate());

            // 有效期至
            setFieldValueWithOcr("expirationdate", ocrIdCardResult.getExpirationdate());

            // 是否满足本次识别的内容
            if (ocrIdCardResult.getIsnofixedterm()) { // 本次识别的是 “长期”

                // 长期
                setFieldValueWithOcr("isnofixedterm", ocrIdCardResult.getIsnofixedterm());

            } else {

                // 判断当前“长期”有效期是否为 true
                boolean isPermanent = HOMObjectUtils.getBooleanValOfObject(this.getModel().getValue("isnofixedterm"));
                if (isPermanent) {
                    // 标识为 true 时有效期至字段会被隐藏，需先重置标识再回填有效期至
                    this.getModel().setValue("isnofixedterm", false);
                }

                // 有效期至
                setFieldValueWithOcr("expirationdate", ocrIdCardResult.getExpirationdate());
            }

        } catch (Exception exp) {
            LOG.error("===ocrIdBackImage===", exp);
            this.getView().showTipNotification(exp.getMessage());
            throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
        }
    }

    /**
     * Before a "save" runs, each type-specific image value is copied into its generic field, so
     * what is saved sits in faceimage/reverseimage whatever the type.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            convertCerTypeImage(false);
        }
    }

    /**
     * With isReadPhoto true, each type-specific picture field is initialised from its generic
     * field. With false, each generic field is set from the type-specific one. Example: for a
     * passport, reading puts faceimage into passportfrontimage and saving does the reverse;
     * reverseimage is left alone. With no type, the id is 0 and the default entry is used.
     */
    private void convertCerTypeImage(boolean isReadPhoto) {
        DynamicObject certificateInfo = this.getModel().getDataEntity();
        DynamicObject credentialsType = certificateInfo.getDynamicObject("credentialstype");
        //保存时把当前证件类型的图片字段值回写到通用图片字段，加载数据时再把通用图片字段值初始化到当前证件类型的图片字段
        Long creTypeNumber = HRObjectUtils.isEmpty(credentialsType) ? 0L : credentialsType.getLong("id");
        Map<String, String> imageMap =
                CRETYPE_IMAGE_MAP.getOrDefault(creTypeNumber, CRETYPE_IMAGE_MAP.get(HcfCanCreConstants.NUMBER_DEFAULT_ID));
        // Reached only if even the default entry yields no pairs.
        if (CollectionUtils.isEmpty(imageMap)) {
            return;
        }
        for (Map.Entry<String, String> entry : imageMap.entrySet()) {
            if (isReadPhoto) {
                this.getModel().initValue(entry.getValue(), certificateInfo.getString(entry.getKey()));
            } else {
                this.getModel().setValue(entry.getKey(), certificateInfo.getString(entry.getValue()));
            }
        }
    }

    /**
     * Order matters: restrict the type selector, set date bounds and start from the no-type
     * layout, then hide the OCR prompt and icon when OCR is disabled or the form is opened for
     * viewing, then fill the type's image fields. afterBindData then applies the real type's
     * layout.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        this.setCertTypeByConfig();
        this.initScopeForDateControl();
        this.setVisibleByCreType(0L);
        //未启用ocr或者是查看，则隐藏ocr提示与OCR识别图标
        if (!IHomToCvpAppService.getInstance().isEnableOcr() || OperationStatus.VIEW.equals(this.getView()
                .getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, "ocrtip");
            this.getView().setVisible(Boolean.FALSE, "labelapocr");
        }
        //为当前证件类型的图片字段设置初始值
        convertCerTypeImage(true);
    }

    /**
     * Runs after the data is bound, so the record's credential type, no-fixed-term flag and
     * approval settings decide what is shown.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObject credentialsType = this.getModel().getDataEntity().getDynamicObject("credentialstype");
        if (!HRObjectUtils.isEmpty(credentialsType)) {
            long creTypeNumber = credentialsType.getLong("id");
            this.setVisibleByCreType(creTypeNumber);
        } else {
            this.setVisibleByCreType(0L);
        }
        //根据是否长期有效控制有效期至是否显示
        changeWithIspermanent();
        //设置是否审批可见
        setShowApproveCtrNotVisible();
    }

    /**
     * 证件类型对应信息采集维护
     */
    private Set<Long> getInfoGroupCertConfig() {
        if (infoGroupCertConfig == null) {
            Long collectconfighis =
                    (Long) this.getView().getParentView().getFormShowParameter().getCustomParam("collectconfighis");
            DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectconfighis);
            InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class)
                    .transferDynToEntity(dataEntity, Long.valueOf(RequestContext.getOrCreate().getOrgId()));
            List<InfoGroupCertEntity> infoGroupCertEntityList = infoGroupConfigEntity.getInfoGroupCertEntityList();
            // Each type number is converted to a Long so it can be used in the "id in" filter on
            // the type selector.
            infoGroupCertConfig = infoGroupCertEntityList.stream().map(x -> Long.valueOf(x.getCertTypeNumber()))
                    .collect(Collectors.toSet());
        }
        return infoGroupCertConfig;

    }

    /**
     * 证件类型对应字段
     */
    private Map<Long, Set<String>> getCertConfigMap() {
        if (certConfigMap == null) {
            DynamicObjectCollection infoGroupConfigFieldCert =
                    HomConfigRepository.queryConfigEntityByBusinessKey("info_group_config_fieldCert");
            Set<Long> fieldSet = new HashSet<>(16);
            // With no config rows, a new empty map is returned and not cached, so the next call
            // queries again.
            if (CollectionUtils.isEmpty(infoGroupConfigFieldCert)) {
                return new HashMap<>(16);
            }
            infoGroupConfigFieldCert.forEach(config -> {
                String entityValue = config.getString("entityvalue");
                String[] split = entityValue.split(",");
                Set<Long> collect =
                        Arrays.stream(split).map(x -> Long.valueOf(x.substring(5))).collect(Collectors.toSet());
                fieldSet.addAll(collect);
            });
            DynamicObject[] fields = CollectConfigRepository.queryBDFields(fieldSet);
            Map<String, String> fieldMap = Arrays.stream(fields)
                    .collect(Collectors.toMap(field -> field.getString("id"),
                            field -> field.getString("fieldnumber"), (oldValue, newValue) -> newValue));
            certConfigMap = new HashMap<>(infoGroupConfigFieldCert.size());
            infoGroupConfigFieldCert.forEach(config -> {
                String entityKey = config.getString("entitykey");
                String entityValue = config.getString("entityvalue");
                String[] split = entityValue.split(",");
                Set<String> collect =
                        Arrays.stream(split).map(x -> fieldMap.get(x.substring(5))).collect(Collectors.toSet());
                certConfigMap.put(Long.valueOf(entityKey), collect);
            });
        }
        return certConfigMap;
    }

    /**
     * Limits the credential type selector to ids allowed by the collection configuration.
     */
    private void setCertTypeByConfig() {
        Set<Long> certTypeIds = getInfoGroupCertConfig();
        BasedataEdit basedataEdit = this.getView().getControl("credentialstype");
        basedataEdit.setQFilter(new QFilter("id", "in", certTypeIds));
    }

    /**
     * Type 0 means none chosen: the photo, field and attachment panels and ismajor are hidden, and
     * only the blank placeholder is shown. Otherwise every per-type panel is hidden, the shared
     * parts are shown, fields are set per type, and then one branch shows that type's layout. The
     * ID card gets an expiry tooltip, the passport hides the spacer panels, listed types get
     * sample images, and all others get the common attachment upload with name required.
     */
    private void setVisibleByCreType(long creType) {
        if (creType == 0) {
            this.getView()
                    .setVisible(false, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL,
                            ATTACHMENT_COMMON_STD, ATTACHMENT_COMMON_STDAP, "ismajorap");
            // Both attachment panels are recorded as not visible and not validated; the non-zero
            // branch below never removes them from the not-validate set.
            this.putNotVisibleCache(ATTACHMENT_COMMON_STD, ATTACHMENT_COMMON_STDAP);
            this.putNotValidateCache(ATTACHMENT_COMMON_STD, ATTACHMENT_COMMON_STDAP);
            this.getView().setVisible(true, PANELKEY_SELECTBLANKPANEL);
            return;
        }
        this.getView().setVisible(false, PANELKEY_SELECTBLANKPANEL, PANELKEY_PASSPORTCARDPANEL,
                PANELKEY_IDCARDPANEL, PANELKEY_PERMANENTLIVEPANEL, PANELKEY_HKANDMCPASSPANEL, PANELKEY_TAIWANPASSPANEL,
                ATTACHMENT_COMMON_STD, ATTACHMENT_COMMON_STDAP, CERTIFICATEPANEL);
        this.getView().setVisible(true, FACEAP, REVERSEAP);
        this.getView().setVisible(true, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL, "ismajorap");
        this.getView().setVisible(true, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB, PANELKEY_PLACEHOLDERC);
        //按证件类型控制字段显示
        this.setFieldPanelViByCreType(creType);
        // Tips are removed on every call, so switching away from the ID card drops its tooltip;
        // the ID-card branch adds it back.
        DateEdit expirationDateEdit = this.getView().getControl("expirationdate");
        // 关闭 tips
        expirationDateEdit.hideTips();
        if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
            this.getView().setVisible(true, PANELKEY_IDCARDPANEL);

            Tips tips = new Tips();
            tips.setContent(
                    new LocaleString(ResManager.loadKDString("若为长期有效的中国二代居民身份证，则证件到期日期默认为：2199-12-31。",
                            "CollectCertificateEdit_2", "hr-hom-formplugin")));
            tips.setType("text");
            tips.setTriggerType("hover");

            expirationDateEdit.addTips(tips);
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT) {
            this.getView().setVisible(true, PANELKEY_PASSPORTCARDPANEL);
            this.getView().setVisible(Boolean.FALSE, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB, PANELKEY_PLACEHOLDERC);
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE) {
            this.getView().setVisible(true, PANELKEY_PERMANENTLIVEPANEL);
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS) {
            this.getView().setVisible(true, PANELKEY_HKANDMCPASSPANEL);
        } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS) {
            this.getView().setVisible(true, PANELKEY_TAIWANPASSPANEL);
        } else if (creType == HcfCanCreConstants.NUMBER_1080_S_ID) {
            showImage(creType, ResManager.loadKDString("内容页", "CollectCertificateEdit_7", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1110_S_ID) {
            showImage(creType, ResManager.loadKDString("驾驶证主页", "CollectCertificateEdit_8", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1120_S_ID || creType == HcfCanCreConstants.NUMBER_1130_S_ID
                || creType == HcfCanCreConstants.NUMBER_1140_S_ID) {
            showImage(creType, ResManager.loadKDString("个人信息面", "CollectCertificateEdit_6", "hr-hom-formplugin"), null);
        } else if (creType == HcfCanCreConstants.NUMBER_1030_S_ID || creType == HcfCanCreConstants.NUMBER_1040_S_ID
                || creType == HcfCanCreConstants.NUMBER_1090_S_ID || creType == HcfCanCreConstants.NUMBER_1100_S_ID) {
            showImage(creType, null, null);
        } else {
            //通用的证件使用公共上传控件
            this.getView().setVisible(true, ATTACHMENT_COMMON_STD, ATTACHMENT_COMMON_STDAP);
            // Only the control's must-input flag is set here; the property metadata is not
            // changed.
            TextEdit flexEdit = (TextEdit) this.getView().getControl("percardname");
            // 姓名必填
            flexEdit.setMustInput(true);
        }

    }

    /**
     * 证件类型对应字段field级别visible
     *
     * @param creType
     */
    private void setFieldPanelViByCreType(long creType) {
        Set<String> certAllField = this.getCertAllFieldAp();
        this.getView().setVisible(false, certAllField.toArray(new String[0]));
        Set<String> field = this.getCertConfigByType(creType);
        this.cancelNotVisibleMustInput(field, creType);
        this.getView().setVisible(true,
                field.stream().map(x -> x + FIELD_SUFFIX).distinct().toArray(String[]::new));
    }

    /**
     * 根据信息项 配置 - 是否审批 控制 审批控件可见性
     */
    private void setShowApproveCtrNotVisible() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object showapprove = formShowParameter.getCustomParam("showapprove");
        Set<String> notVisible = new HashSet<>();
        if (showapprove == null) {
            return;
        }
        // 在信息采集中关联证件字段集合
        JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");

        for (Object infoGroupFieldObj : infoGroupFieldList) {
            InfoGroupEntity.InfoGroupField infoGroupField = TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
            if ((Boolean) showapprove && !infoGroupField.isFieldApprove()) {
                String fieldKey = infoGroupField.getFieldKey();
                notVisible.add(fieldKey);
            }
        }
        this.getView().setVisible(false, notVisible.toArray(new String[0]));
    }

    /**
     * 展示证件图片
     *
     * @param creType       证件类型
     * @param faceImageName 正面
     * @param resImageName  反面
     */
    private void showImage(Long creType, String faceImageName, String resImageName) {
        this.getView().setVisible(true, CERTIFICATEPANEL);
        CertificateField certificateField = CertificateFieldUtils.CERTIFICATE_IMAGE_MAP.getOrDefault(creType, null);
        if (certificateField == null) {
            return;
        }
        String faceUrl = certificateField.getFaceUrl();
        String reverseUrl = certificateField.getReverseUrl();
        if (StringUtils.isBlank(faceUrl)) {
            this.getView().setVisible(Boolean.FALSE, FACEAP);
        }
        if (StringUtils.isBlank(reverseUrl)) {
            this.getView().setVisible(Boolean.FALSE, REVERSEAP);
        }
        showDiffBackImg(faceImageName, resImageName, faceUrl, reverseUrl);
    }

    /**
     * 为圖片賦值
     */
    private void showDiffBackImg(String faceImageName, String resImgLab, String imgUrl, String resImgUrl) {
        if (HRStringUtils.isEmpty(faceImageName)) {
            faceImageName = ResManager.loadKDString("证件正面", "CollectCertificateEdit_9",
                    "hr-hom-formplugin");
        }
        Label faceLabelAp = this.getView().getControl(FACELABEL);
        faceLabelAp.setText(faceImageName);
        if (HRStringUtils.isEmpty(resImgLab)) {
            resImgLab = ResManager.loadKDString("证件反面", "CollectCertificateEdit_10",
                    "hr-hom-formplugin");
        }
        Label resLabelAp = this.getView().getControl(REVERSELABEL);
        resLabelAp.setText(resImgLab);
        if (HRStringUtils.isNotEmpty(imgUrl)) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
            map.put("bgik", imgUrl);

            item.put(ITEM, map);
            this.getView().updateControlMetadata("faceimage", item);
        }
        if (HRStringUtils.isNotEmpty(resImgUrl)) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
            map.put("bgik", resImgUrl);

            item.put(ITEM, map);
            this.getView().updateControlMetadata("reverseimage", item);
        }
    }


    /**
     * Registers this plugin as the type selector's F7 listener and as the upload listener of the
     * common attachment panel.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit edit = this.getView().getControl("credentialstype");
        edit.addBeforeF7SelectListener(this);
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENT_COMMON_STD);
        attachmentPanel.addUploadListener(this);

    }

    /**
     * The body does nothing; the type list is limited by the filter set in setCertTypeByConfig.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    /***
     * 通过身份证号码回填性别、生日
     *
     * @param certNumber
     */
    private void setDefaultValueByCertNumber(String certNumber) {
        Long certTypeId = this.getModel().getDataEntity().getLong("credentialstype.id");
        if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(certTypeId)) {
            return;
        }
        if ((HRStringUtils.trim(certNumber)).length() == 0) {
            this.getModel().setValue("gender", null);
            this.getModel().setValue("birthday", null);
            return;
        }
        IDCardInfo idCardInfo = IDCardUtils.parse(certNumber);
        if (!HRObjectUtils.isEmpty(idCardInfo)) {
            if (HRObjectUtils.isEmpty(this.getModel().getValue("gender"))) {
                // A true gender flag from the parsed number maps to MALE, false to FEMALE, and the
                // enum's id is stored.
                HbssSexEnum hbssSex = idCardInfo.getGender() ? HbssSexEnum.MALE : HbssSexEnum.FEMALE;
                this.getModel().setValue("gender", hbssSex.getId());
            }
            if (HRObjectUtils.isEmpty(this.getModel().getValue("birthday"))) {
                this.getModel().setValue("birthday", idCardInfo.getBirthDay());
            }
        }
    }
}

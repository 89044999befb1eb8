/*
 * Runs the mobile page that collects one person's identity document. The page limits the
 * selectable document types to those in the collection scheme and shows only the photo panels and
 * fields configured for the chosen type. It also keeps each field's required flag in step with
 * whether that field is visible. Fields hidden from required checks are kept as a JSON set in the
 * page cache under "not_validate_must_input". Uploading an ID front or back image shows a loading
 * tip and queues a client callback, and that callback runs OCR or AI recognition and fills the
 * form. Photos are copied from the generic faceimage/reverseimage fields into type-specific fields
 * before binding, and copied back on save.
 */
package kd.hr.hom.formplugin.mobile.collect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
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
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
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
import kd.hr.hom.formplugin.common.OcrToBusinessUtils;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.HbssSexEnum;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * 移动端人员证件采集页面插件
 */
public final class CollectCertificateMobileEditPlugin extends AbstractMobFormPlugin
    implements UploadListener, AttachmentDownloadListener {

  private static final Log LOG = LogFactory.getLog(CollectCertificateMobileEditPlugin.class);
  /**
   * Panel keys that setVisibleByCreType hides and shows as groups. Type 0 shows only the
   * blank-selection panel, and the three placeholder panels are hidden again only for passports.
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
   * Fallback key in the type-to-fields map, used by getCertConfigByType when a document type has
   * no entry of its own.
   */
  private static final Long CREDENTIALS_TYPE_COMMON_ID = 9999L;
  // 证件类型与字段的配置关系
  private Map<Long, Set<String>> certConfigMap;

  // 采集方案中的证件类型
  private Set<Long> infoGroupCertConfig;
  /**
   * 所有证件ap字段集合
   */
  private Set<String> fieldSet;

  /**--- 图片对应相关 ---**/
  private static final String ID_FRONT_IMAGE = "idfrontimage";
  /**
   * Type-specific picture fields. Each document type with a dedicated panel shows its own front
   * and back pair, and every pair is reset to not required before a type is applied.
   */
  private static final String ID_BACK_IMAGE = "idbackimage";
  private static final String PASS_PORT_FRONT_IMAGE = "passportfrontimage";
  private static final String PERMANENT_LIVE_FRONT_IMAGE = "permanentlivefrontimage";
  private static final String PERMANENT_LIVE_BACK_IMAGE = "permanentlivebackimage";
  private static final String HK_AND_MC_PASS_FRONT_IMAGE = "hkandmcpassfrontimage";
  private static final String HK_AND_MC_PASS_IMAGE = "hkandmcpassimage";
  private static final String TAIWAN_PASS_FRONT_IMAGE = "taiwanpassfrontimage";
  private static final String TAIWAN_PASS_BACK_IMAGE = "taiwanpassbackimage";

  /**
   * Maps a document type id to pairs of generic stored field (faceimage/reverseimage) and the
   * picture field shown for that type. The passport entry has only a front side. Any type not
   * listed falls back to the NUMBER_DEFAULT_ID entry, which maps each generic field to itself, so
   * the copy leaves the values unchanged. Example: for an ID card, the stored faceimage value is
   * loaded into idfrontimage, and on save idfrontimage is written back into faceimage.
   */
  private static final Map<Long, Map<String, String>>
      CRETYPE_IMAGE_MAP = ImmutableMap.<Long, Map<String, String>>builder()
      .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD, ImmutableMap.<String, String>builder()
          .put("faceimage", ID_FRONT_IMAGE)
          .put("reverseimage", ID_BACK_IMAGE).build())
      .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT, ImmutableMap.<String, String>builder()
          .put("faceimage", PASS_PORT_FRONT_IMAGE).build())
      .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE,
          ImmutableMap.<String, String>builder().put("faceimage",
              PERMANENT_LIVE_FRONT_IMAGE)
              .put("reverseimage", PERMANENT_LIVE_BACK_IMAGE).build())
      .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS,
          ImmutableMap.<String, String>builder().put("faceimage",
              HK_AND_MC_PASS_FRONT_IMAGE)
              .put("reverseimage", HK_AND_MC_PASS_IMAGE).build())
      .put(HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS,
          ImmutableMap.<String, String>builder().put("faceimage",
              TAIWAN_PASS_FRONT_IMAGE)
              .put("reverseimage", TAIWAN_PASS_BACK_IMAGE).build())
      .put(HcfCanCreConstants.NUMBER_DEFAULT_ID,
          ImmutableMap.<String, String>builder().put("faceimage",
              "faceimage")
              .put("reverseimage", "reverseimage")
              .build())
      .build();

  /**
   * Keys of the generic certificate image area used by showImage. FACEAP and REVERSEAP are hidden
   * when the type has no background image for that side.
   */
  private static final String CERTIFICATEPANEL = "certificatepanel";
  private static final String FACEAP = "faceap";
  private static final String REVERSEAP = "reverseap";
  private static final String ITEM = "item";
  private static final String REVERSELABEL = "reverselabel";
  private static final String FACELABEL = "facelabel";

  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    // Only the upload listener is attached, and only to the common attachment panel, which is the
    // panel shown for document types without a dedicated photo panel.
    AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENT_COMMON_STD);
    attachmentPanel.addUploadListener(this);
  }

  /**
   * 获取基础信息采集方案中维护的采集证件类型
   */
  private Set<Long> getInfoGroupCertConfig() {
    // Loaded once per plugin instance. The scheme history id comes from the parent view's show
    // parameter, so this page must be opened from a parent that passes "collectconfighis". The
    // scheme is converted with the current request's org id.
    if (infoGroupCertConfig == null) {
      // 采集方案历史版本
      Long collectconfighis = (Long) this.getView().getParentView().getFormShowParameter()
          .getCustomParam("collectconfighis");
      DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("",
          collectconfighis);
      ICollectService collectService = ServiceFactory.getService(ICollectService.class);
      // 获取信息采集方案的采集证件字段
      InfoGroupConfigEntity infoGroupConfigEntity = collectService.transferDynToEntity(dataEntity,
          RequestContext.getOrCreate().getOrgId());
      List<InfoGroupCertEntity> infoGroupCertEntityList =
          infoGroupConfigEntity.getInfoGroupCertEntityList();
      // 采集方案中的证件
      infoGroupCertConfig =
          infoGroupCertEntityList.stream().map(x -> Long.valueOf(x.getCertTypeNumber())).collect(Collectors.toSet());
      
    }
    return infoGroupCertConfig;
  }

  private void setCertTypeByConfig() {
    // 采集方案中的证件类型
    Set<Long> certTypeIds = getInfoGroupCertConfig();
    BasedataEdit basedataEdit = this.getView().getControl("credentialstype");
    // Restricts the document type picker to ids that appear in the collection scheme.
    basedataEdit.setQFilter(new QFilter("id", "in", certTypeIds));
  }
  
  private void initScopeForDateControl() {
    // Birthday may be at most yesterday, issue date at most today, and expiration date no earlier
    // than today; all bounds are computed from the server clock at bind time.
    Date today = new Date();
    DateEdit birthDateEdit = this.getView().getControl("birthday");
    birthDateEdit.setMaxDate(HRDateTimeUtils.addDay(today, -1));
    
    DateEdit issueDateEdit = this.getView().getControl("issuedate");
    issueDateEdit.setMaxDate(today);
    DateEdit expirationDateEdit = this.getView().getControl("expirationdate");
    expirationDateEdit.setMinDate(today);
  }


  @Override
  public void beforeBindData(EventObject eventObject) {
    // The order is: filter the type picker, set the date bounds, toggle the OCR and AI tips, then
    // copy stored photos into the type-specific fields. The copy must happen before binding so
    // that the shown panel displays the saved images.
    super.beforeBindData(eventObject);
    // 设置采集证件类型基础资料过滤
    setCertTypeByConfig();
    
    //设置日期控件的可选区间
    initScopeForDateControl();
    
    boolean enableOCR = OcrToBusinessUtils.getEnableOCR(this.getView());
    // The OCR tip is hidden both when OCR is switched off and when the page is opened read-only,
    // since nothing can be uploaded in view mode.
    if (!enableOCR || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
      this.getView().setVisible(false, "ocrtip");
    }
    // 是否开启证件AI识别
    if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
      LOG.info("CertAgentRecognitionUtils====enableHomAICollect");
      this.getView().setVisible(true, "tipsflex");
    }
    // Read direction: values move from the generic fields into the type-specific picture fields of
    // the current document type.
    convertCerTypeImage(true);
  }

  /**
   * 转换证件类型和图片字段 isReadPhoto 是否读取图片，这影响到getValue和setValue
   */
  private void convertCerTypeImage(boolean isReadPhoto) {
    DynamicObject certificateInfo = this.getModel().getDataEntity();
    DynamicObject credentialsType = certificateInfo.getDynamicObject("credentialstype");
    // No type selected yields key 0, which is not in the map, so the default identity pairs are
    // used.
    Long creTypeNumber = HRObjectUtils.isEmpty(credentialsType) ? 0L
        : credentialsType.getLong("id");
    Map<String, String> imageMap = CRETYPE_IMAGE_MAP.getOrDefault(creTypeNumber,
        CRETYPE_IMAGE_MAP.get(HcfCanCreConstants.NUMBER_DEFAULT_ID));
    if (CollectionUtils.isEmpty(imageMap)) {
      return;
    }
    // On read, each type-specific field is initialised from its generic field. On write, each
    // generic field is set from its type-specific field, so whichever picture panel the user saw
    // decides what is stored.
    for (Map.Entry<String, String> entry : imageMap.entrySet()) {
      if (isReadPhoto) {
        this.getModel().initValue(entry.getValue(), certificateInfo.getString(entry.getKey()));
      } else {
        this.getModel().setValue(entry.getKey(), certificateInfo.getString(entry.getValue()));
      }
    }
  }

  @Override
  public void afterBindData(EventObject eventObject) {
    // Starts from the all-hidden state of type 0, then applies the bound document type, so a
    // record without a type shows only the blank-selection panel. The permanent flag is applied
    // last because it hides expirationdate, which the type pass may have made visible.
    super.afterBindData(eventObject);
    // 先全部隐藏，再按证件类型显示
    setVisibleByCreType(0L);
    DynamicObject credentialsType =
        (DynamicObject) this.getModel().getDataEntity().get("credentialstype");
    if (!HRObjectUtils.isEmpty(credentialsType)) {
      long creTypeNumber = credentialsType.getLong("id");
      setVisibleByCreType(creTypeNumber);
    }
    // 初始化是否长期有效
    changeWithIspermanent();
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate operate = (FormOperate) args.getSource();
    // Before a save, images from the visible type-specific fields are copied back into
    // faceimage/reverseimage, the fields that are stored.
    if ("save".equals(operate.getOperateKey())) {
      convertCerTypeImage(false);
    }
  }

  @Override
  public void propertyChanged(PropertyChangedArgs args) {
    // 字段变更事件
    String propertyName = args.getProperty().getName();
    // Only the first change row is read, which assumes a single-row change on this header form.
    Object newValue = args.getChangeSet()[0].getNewValue();
    LOG.info("propertyChanged: {}====" + "{}", propertyName, newValue);
    switch (propertyName) {
      case "credentialstype":
        changeWithCredentialsType();
        break;
      case "idfrontimage":
        // A cleared front image drops the cached AI result for the portrait side and stops, so no
        // recognition is queued.
        if (HRObjectUtils.isEmpty(newValue)) {
          CertAgentRecognitionUtils.removeCacheMapByCertType(getView(), "idCardPortrait",
              true);
          return;
        }
        // Recognition is queued when either OCR for the template checked here or AI collection is
        // on. The image URL goes into the page cache because the client callback arrives in a
        // later request with no access to this event's values.
        if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack")
            || CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
          LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()),
                                                                IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack"));
          this.getView().showLoading(tips, 0, false);
          this.getView().getPageCache().put("cert_front_image_url", (String) newValue);
          // The delay of 0 makes the client call straight back into clientCallBack with
          // "cert_ocr_front", after the loading tip has been drawn.
          this.getView().addClientCallBack("cert_ocr_front", 0);
        }
        break;
      case "idbackimage":
        // A cleared back image drops the cached AI result for the emblem side, mirroring the
        // front-image case.
        if (HRObjectUtils.isEmpty(args.getChangeSet()[0].getNewValue())) {
          CertAgentRecognitionUtils.removeCacheMapByCertType(getView(), "idCardEmblem",
              true);
          return;
        }
        if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront")
            || CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
          LocaleString tipsEmb = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()),
                                                                   IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront"));
          this.getView().showLoading(tipsEmb, 0, false);
          this.getView().getPageCache().put("cert_back_image_url", (String) newValue);
          this.getView().addClientCallBack("cert_ocr_back", 0);
        }

        break;
      case "isnofixedterm":
        // 是否长期有效
        changeWithIspermanent();
        break;
      case "number":
        // 证件号码
        setDefaultValueByCertNumber(newValue == null ? "" : String.valueOf(newValue));
        break;
      // Passport images need no follow-up, so this case only keeps them out of the default branch.
      case "passportfrontimage":
        break;
      default:
    }
  }

  @Override
  public void clientCallBack(ClientCallBackEvent event) {
    super.clientCallBack(event);
    String callBackName = event.getName();
    // Runs after the loading tip from propertyChanged. OCR takes priority over AI when both are
    // on. The AI path reads the URL cached at upload time, while the OCR path reads the image URL
    // from the model.
    switch (callBackName) {
      case "cert_ocr_front":
        if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IdCardBack")) {
          ocrIdFrontImage("idfrontimage", "OPM-IdCardBack");
        } else if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
          String frontUrl = this.getView().getPageCache().get("cert_front_image_url");
          CertAgentRecognitionUtils.dealAIDetectInfoByImage(frontUrl, getView(), "idCardPortrait");
        }
        // The loading tip is hidden after the recognition call returns; an exception thrown by the
        // OCR path leaves this line unreached.
        this.getView().hideLoading(false);
        break;
      case "cert_ocr_back":
        if (IHomToCvpAppService.getInstance().isEnableOcr(this.getView(), "OPM-IDCardFront")) {
          ocrIdBackImage("idbackimage", "OPM-IDCardFront");
        } else if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())) {
          String backUrl = this.getView().getPageCache().get("cert_back_image_url");
          CertAgentRecognitionUtils.dealAIDetectInfoByImage(backUrl, getView(), "idCardEmblem");
        }
        this.getView().hideLoading(false);
        break;
      default:
        break;
    }
  }

  /**
   * Only an ID card number is parsed. A blank number clears gender and birthday, and a parsed
   * number fills them only when they are still empty, so user choices are kept.
   */
  private void setDefaultValueByCertNumber(String certNumber) {
    Long certTypeId = (Long) this.getModel().getDataEntity().getLong("credentialstype.id");
    // 判断是否为居民身份证
    if (!(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(certTypeId))) {
      return;
    }
    if (HRStringUtils.trim(certNumber).length() == 0) {
      this.getModel().setValue("gender", null);
      this.getModel().setValue("birthday", null);
      return;
    }

    // An empty parse result means the number could not be read, and both fields are left
    // untouched.
    IDCardInfo idCardInfo = IDCardUtils.parse(certNumber);
    if (!HRObjectUtils.isEmpty(idCardInfo)) {
      if (HRObjectUtils.isEmpty(this.getModel().getValue("gender"))) {
        // A true gender flag from the parser maps to male and false to female; the enum's id is
        // what gets stored.
        HbssSexEnum hbssSex = idCardInfo.getGender() ? HbssSexEnum.MALE : HbssSexEnum.FEMALE;
        this.getModel().setValue("gender", hbssSex.getId());
      }
      if (HRObjectUtils.isEmpty(this.getModel().getValue("birthday"))) {
        this.getModel().setValue("birthday", idCardInfo.getBirthDay());
      }
    }
  }

  /**
   * 身份证背面Ocr
   */
  private void ocrIdBackImage(String propertyName, String templateNumber) {
    try {
      // A null result means ocrImage has already shown a notice to the user, so the method returns
      // quietly.
      Object data = ocrImage(propertyName, templateNumber);
      if (data == null) {
        return;
      }
      // The raw OCR data is re-serialised through toString and bound to OcrIdCardResult by
      // fastjson.
      OcrIdCardResult ocrIdCardResult =
          JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
      this.getView().showSuccessNotification(ResManager.loadKDString("证件信息识别成功。",
          "CollectCertificateMobileEditPlugin_0", "hr-hom-formplugin", new Object[0]));
      // setFieldValueWithOcr skips empty values, so a field the OCR missed keeps what the user
      // entered.
      setFieldValueWithOcr("issuingauthor", new LocaleString(ocrIdCardResult.getAuthority()));
      setFieldValueWithOcr("issuedate", ocrIdCardResult.getIssuedate());
      setFieldValueWithOcr("expirationdate", ocrIdCardResult.getExpirationdate());
      // When OCR reports a permanent card, only the flag is set. Otherwise any permanent flag
      // already set is cleared first, since the card shows an end date, and then the expiration
      // date is filled.
      if (ocrIdCardResult.getIsnofixedterm()) {
        setFieldValueWithOcr("isnofixedterm", ocrIdCardResult.getIsnofixedterm());
      } else {
        boolean isPermanent = HOMObjectUtils.getBooleanValOfObject(getModel().getValue("isnofixedterm"));
        if(isPermanent){
            this.getModel().setValue("isnofixedterm", false);
        }
        setFieldValueWithOcr("expirationdate", ocrIdCardResult.getExpirationdate());
      }
    } catch (Exception exp) {
      // Every failure is logged, shown as a tip, and rethrown as a KDException whose error code is
      // this class name.
      LOG.error("===ocrIdBackImage===", exp);
      this.getView().showTipNotification(exp.getMessage());
      throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
    }
  }

  /**
   * 身份证正面Ocr
   */
  private void ocrIdFrontImage(String propertyName, String templateNumber) {
    try {
      Object data = ocrImage(propertyName, templateNumber);
      if (data == null) {
        return;
      }
      OcrIdCardResult ocrIdCardResult =
          JSONObject.parseObject(data.toString(), OcrIdCardResult.class);
      this.getView().showSuccessNotification(ResManager.loadKDString("证件信息识别成功。",
          "CollectCertificateMobileEditPlugin_0", "hr-hom-formplugin", new Object[0]));
      // Fills name, gender, nation, birthday, address and number from the front side. Empty values
      // are skipped by setFieldValueWithOcr.
      setFieldValueWithOcr("percardname", ocrIdCardResult.getName());

      // 性别
      String sexName = ocrIdCardResult.getSex();
      if (HRStringUtils.isNotEmpty(sexName)) {
        // The recognised sex name is resolved to an enabled gender base-data row; no lookup is
        // made when OCR returns no sex.
        DynamicObject gender =
            IBaseDataDomainService.getInstance().getEnableSexInfo(sexName, null);
        setFieldValueWithOcr("gender", gender);
      }
      // 民族
      String nation = ocrIdCardResult.getNation();
      String chuanQing = ResManager.loadKDString("穿青人", "CollectCertificateMobileEditPlugin_1",
          "hr-hom-formplugin", new Object[0]);
      // OCR returns a nation without its suffix, so "族" is appended before the name lookup; for
      // example "汉" becomes "汉族". The 穿青人 entry is matched as is, without the suffix.
      if (!HRStringUtils.equals(nation, chuanQing)) {
        String zu =
            ResManager.loadKDString("族", "CollectCertificateMobileEditPlugin_2", "hr-hom-formplugin",
                new Object[0]);
        nation = ocrIdCardResult.getNation() + zu;
      }
      // 按名称查询启用的民族基础资料
      DynamicObject flokObj = HomCommonRepository.queryDynamicObject("hbss_flok", "id",
          new QFilter[] {new QFilter("name", "=", nation), new QFilter("enable", "=", "1")});
      setFieldValueWithOcr("folk", flokObj);
      setFieldValueWithOcr("birthday", ocrIdCardResult.getBirth());
      setFieldValueWithOcr("idcardaddress", ocrIdCardResult.getAddress());
      setFieldValueWithOcr("number", ocrIdCardResult.getIdNum());
    } catch (Exception exp) {
      this.getView().showTipNotification(exp.getMessage());
      throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
    }
  }

  /**
   * 证件信息识别
   */
  private Object ocrImage(String propertyName, String templateNumber) {
    // The image URL is read from the model property, not from the change event, so the callback
    // always uses the value currently bound to the field.
    String relativeUrl = this.getModel().getDataEntity().getString(propertyName);
    if (HRStringUtils.isEmpty(relativeUrl)) {
      return null;
    }
    // The recognition runs against the "hcf_cancre" form with the given OCR template number.
    AlgoResultData algoResultData = IHomToCvpAppService.getInstance().distinguishOcrImage(
        "hcf_cancre", templateNumber, relativeUrl);
    LOG.info("===algoResultData.errorCode:{}===", algoResultData.getErrorCode());
    LOG.info("===algoResultData.description:{}==", algoResultData.getDescription());
    // Any non-zero error code stops here. The service's description is shown when present, and a
    // generic "not recognised" notice is shown otherwise.
    if (algoResultData.getErrorCode() != 0) {
      if (HRStringUtils.isEmpty(algoResultData.getDescription())) {
        this.getView().showTipNotification(ResManager.loadKDString(
            "未识别到文本信息，请重新上传或手动输入。", "CollectCertificateMobileEditPlugin_4",
            "hr-hom-formplugin", new Object[0]));
      } else {
        this.getView().showTipNotification(algoResultData.getDescription());
      }
      return null;
    }
    Object data = algoResultData.getData();
    // A successful call with no data shows the same notice, and the null is returned so callers
    // stop.
    if (data == null) {
      this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
          "CollectCertificateMobileEditPlugin_4", "hr-hom-formplugin", new Object[0]));

    }
    return data;
  }


  /**
   * Assigns only non-empty values, so partial OCR output never blanks a field.
   */
  public void setFieldValueWithOcr(String fieldName, Object value) {
    if (!HRObjectUtils.isEmpty(value)) {
      this.getModel().setValue(fieldName, value);
    }
  }

  /**
   * 证件类型变更引发的页面变动
   */
  private void changeWithCredentialsType() {
    // A new document type clears the previous type's field values, then re-applies required flags
    // and visibility and prefills from the candidate. A cleared type goes back to the all-hidden
    // state.
    DynamicObject credentialsType =
        (DynamicObject) this.getModel().getDataEntity().get("credentialstype");

    if (!HRObjectUtils.isEmpty(credentialsType)) {
      long creTypeNumber = credentialsType.getLong("id");
      Set<String> fieldSet = getCertConfigByType(creTypeNumber);
      // 证件字段置空
      for (String field : fieldSet) {
        // The configured set can contain keys that are not model properties, and only real
        // properties are cleared.
        if (!this.getModel().getDataEntity().containsProperty(field)) {
          continue;
        }
        // The attachment panel, the major flag and the type field itself are kept. Clearing
        // credentialstype would undo the change that triggered this method.
        if (ATTACHMENT_COMMON_STD.equals(field)) {
          continue;
        }
        if ("ismajor".equals(field)) {
          continue;
        }
        if ("credentialstype".equals(field)) {
          continue;
        }
        this.getModel().setValue(field, null);
      }
      // 设置隐藏就不用校验非空了
      cancelNotVisibleMustInput(fieldSet);
      // 设置AP可见
      setVisibleByCreType(creTypeNumber);
      // Runs after the clearing, so candidate data can refill the fields that were just emptied.
      setValueWhenNew();

    } else {
      // 全隐藏
      setVisibleByCreType(0);
    }
  }

  /**
   * 证件类型变更时，新增时回显部分基本信息到证件
   */
  private void setValueWhenNew() {
    // Reads the candidate row by the candidate id on this record; a missing row leaves every field
    // as it is.
    Long candidateId = this.getModel().getDataEntity().getLong("candidate.id");
    // 查询候选人
    DynamicObject canBaseInfo = IHomToHcfAppService.getInstance()
        .getSingleRowEntity(candidateId, "hcf_candidate");
    if (HRObjectUtils.isEmpty(canBaseInfo)) {
      return;
    }

    // Name, gender, nationality, birthday and folk are each copied from the candidate through
    // setFieldValueIfEmpty.
    HOMObjectUtils.setFieldValueIfEmpty(getModel(), "percardname", canBaseInfo.get("name"));
    // 性别
    HOMObjectUtils.setFieldValueIfEmpty(getModel(), "gender", canBaseInfo.get("gender"));
    // 国籍
    HOMObjectUtils.setFieldValueIfEmpty(getModel(), "nationality", canBaseInfo.get("nationality"));
    // 出生日期
    HOMObjectUtils.setFieldValueIfEmpty(getModel(), "birthday", canBaseInfo.get("birthday"));
    // 民族
    HOMObjectUtils.setFieldValueIfEmpty(getModel(), "folk", canBaseInfo.get("folk"));
  }

  /**
   * 长期有效变更影响页面
   */
  private void changeWithIspermanent() {
    // A permanent document has no end date, so the date is cleared, hidden and listed as not to be
    // checked for required input. Unticking the flag shows the date again and removes it from that
    // list.
    boolean isPermanent = HOMObjectUtils.getBooleanValOfObject(getModel().getValue("isnofixedterm"));
    if (isPermanent) {
      this.getModel().setValue("expirationdate", null);
      this.getView().setVisible(false, "expirationdate");
      putNotVisibleCache("expirationdate");
    } else {
      this.getView().setVisible(true, "expirationdate");
      removeNotVisibleCache("expirationdate");
    }
  }

  /**
   * Read-modify-write of the cached JSON set. The key is deleted once the set is empty. Example:
   * cache {a,b}, removing a rewrites {b}; removing b then deletes the key.
   */
  private void removeNotVisibleCache(String... field) {
    Set<String> notVisibleCache = getNotVisibleCache();
    Arrays.asList(field).forEach(notVisibleCache::remove);
    if (notVisibleCache.isEmpty()) {
      this.getPageCache().remove("not_validate_must_input");
    } else {
      this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
    }
  }

  /**
   * Adds the keys to the cached set and rewrites it; because it is a set, a key added twice is
   * stored once.
   */
  private void putNotVisibleCache(String... field) {
    Set<String> notVisibleCache = getNotVisibleCache();
    notVisibleCache.addAll(Arrays.asList(field));
    this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
  }

  private Set<String> getNotVisibleCache() {
    // An absent or empty cache entry yields a fresh empty set, so callers can always add to or
    // remove from the result.
    Set<String> notVisibleField = new HashSet<>(16);
    String changeUidSetString = this.getPageCache().get("not_validate_must_input");
    if (!HRStringUtils.isEmpty(changeUidSetString)) {
      notVisibleField = SerializationUtils.fromJsonString(changeUidSetString, Set.class);
    }
    return notVisibleField;
  }

  /**
   * 按证件类型，通过visible展示有用字段
   * creType
   */
  private void setVisibleByCreType(long creType) {
    // 1、首先隐藏所有ap，再显示对应ap
    if (creType == 0) {
      // Type 0 means no document type is selected. Every photo and field panel and the major flag
      // are hidden, the attachment panel is excluded from required checks, and only the
      // blank-selection panel stays.
      this.getView().setVisible(false, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL,
          ATTACHMENT_COMMON_STD, "ismajor");
      putNotVisibleCache(ATTACHMENT_COMMON_STD);
      this.getView().setVisible(true, PANELKEY_SELECTBLANKPANEL);
      return;
    }
    // For a real type, every type panel and the generic image area are hidden and every picture
    // field is made not required. This keeps a previous type's panels and required flags from
    // carrying over to the new type.
    this.getView().setVisible(false, PANELKEY_SELECTBLANKPANEL, PANELKEY_PASSPORTCARDPANEL,
        PANELKEY_IDCARDPANEL, PANELKEY_PERMANENTLIVEPANEL, PANELKEY_HKANDMCPASSPANEL,
        PANELKEY_TAIWANPASSPANEL, ATTACHMENT_COMMON_STD, CERTIFICATEPANEL);
    setFieldMustInputAttr(false, ID_FRONT_IMAGE, ID_BACK_IMAGE, PASS_PORT_FRONT_IMAGE,
        PERMANENT_LIVE_FRONT_IMAGE, PERMANENT_LIVE_BACK_IMAGE, HK_AND_MC_PASS_FRONT_IMAGE,
        HK_AND_MC_PASS_IMAGE, TAIWAN_PASS_FRONT_IMAGE, TAIWAN_PASS_BACK_IMAGE,
        "faceimage", "reverseimage");
    getView().setVisible(true, FACEAP, REVERSEAP);

    // The shared photo and field panels and the placeholders are shown for every real type; the
    // branches below hide or add what differs.
    this.getView().setVisible(true, PANELKEY_CREPHOTOPANELAP, PANELKEY_FIELDSPANEL, "ismajor");
    this.getView().setVisible(true, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB,
        PANELKEY_PLACEHOLDERC);
    // 按证件类型显示字段
    setFieldPanelViByCreType(creType);
    // 日期控件提示
    DateEdit expirationDateEdit = (DateEdit) this.getView().getControl("expirationdate");
    // Earlier tips are removed so the ID card expiry tip appears only for ID cards and is not
    // added twice when the type is chosen again.
    expirationDateEdit.hideTips();
    // 采集方案配置的必录字段
    List<String> configMustInput  = getConfigMustInput();
    // 通用证件图片默认不必录
    setFieldMustInputAttr(false, "faceimage",
        "reverseimage");
    // The generic face and reverse images start out not required and excluded from checks.
    // showImage turns required back on for the types that use the generic image area.
    putNotVisibleCache("faceimage");
    putNotVisibleCache("reverseimage");
    // Each dedicated-panel branch shows its panel and pictures, and makes a picture required only
    // when the scheme's fieldConfig marks it as required.
    if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
      getView().setVisible(true, PANELKEY_IDCARDPANEL);
      Tips tips = new Tips();
      tips.setContent(
          new LocaleString(
              ResManager.loadKDString(
                  "若为长期有效的中国二代居民身份证，则证件到期日期默认为：2199-12-31。",
                  "CollectCertificateMobileEditPlugin_5", "hr-hom-formplugin",
                  new Object[0])));
      tips.setType("text");
      tips.setTriggerType("hover");
      expirationDateEdit.addTips(tips);
      // The ID card's expiry tip appears on hover over the date field.
      getView().setVisible(true, ID_FRONT_IMAGE, ID_BACK_IMAGE);
      // 配置必录字段处理
      if(configMustInput.contains(ID_FRONT_IMAGE)){
        setFieldMustInputAttr(true, ID_FRONT_IMAGE);
      }
      if(configMustInput.contains(ID_BACK_IMAGE)){
        setFieldMustInputAttr(true, ID_BACK_IMAGE);
      }
    } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT) {
      // The passport panel has only one picture, so the placeholder panels used to balance a
      // two-image layout are hidden.
      getView().setVisible(true, PANELKEY_PASSPORTCARDPANEL, PASS_PORT_FRONT_IMAGE);
      this.getView().setVisible(false, PANELKEY_PLACEHOLDERA, PANELKEY_PLACEHOLDERB,
          PANELKEY_PLACEHOLDERC);
      // 配置必录字段处理
      if(configMustInput.contains(PASS_PORT_FRONT_IMAGE)){
        setFieldMustInputAttr(true, PASS_PORT_FRONT_IMAGE);
      }
    } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE) {
      getView().setVisible(true, PANELKEY_PERMANENTLIVEPANEL, PERMANENT_LIVE_FRONT_IMAGE,
          PERMANENT_LIVE_BACK_IMAGE);
      // 配置必录字段处理
      if(configMustInput.contains(PERMANENT_LIVE_FRONT_IMAGE)){
        setFieldMustInputAttr(true, PERMANENT_LIVE_FRONT_IMAGE);
      }
      if(configMustInput.contains(PERMANENT_LIVE_BACK_IMAGE)){
        setFieldMustInputAttr(true, PERMANENT_LIVE_BACK_IMAGE);
      }
    } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS) {
      getView().setVisible(true, PANELKEY_HKANDMCPASSPANEL, HK_AND_MC_PASS_FRONT_IMAGE,
          HK_AND_MC_PASS_IMAGE);
      // 配置必录字段处理
      if(configMustInput.contains(HK_AND_MC_PASS_FRONT_IMAGE)){
        setFieldMustInputAttr(true, HK_AND_MC_PASS_FRONT_IMAGE);
      }
      if(configMustInput.contains(HK_AND_MC_PASS_IMAGE)){
        setFieldMustInputAttr(true, HK_AND_MC_PASS_IMAGE);
      }
    } else if (creType == HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS) {
      getView().setVisible(true, PANELKEY_TAIWANPASSPANEL, TAIWAN_PASS_FRONT_IMAGE,
          TAIWAN_PASS_BACK_IMAGE);
      // 配置必录字段处理
      if(configMustInput.contains(TAIWAN_PASS_FRONT_IMAGE)){
        setFieldMustInputAttr(true, TAIWAN_PASS_FRONT_IMAGE);
      }
      if(configMustInput.contains(TAIWAN_PASS_BACK_IMAGE)){
        setFieldMustInputAttr(true, TAIWAN_PASS_BACK_IMAGE);
      }
    } else if (creType == HcfCanCreConstants.NUMBER_1080_S_ID) {
      // These types use the generic image area with a custom front caption and the default back
      // caption.
      showImage(creType,
          ResManager.loadKDString("内容页", "CollectCertificateMobileEditPlugin_6",
              "hr-hom-formplugin", new Object[0]),
          null);
    } else if (creType == HcfCanCreConstants.NUMBER_1110_S_ID) {
      showImage(creType,
          ResManager.loadKDString("驾驶证主页", "CollectCertificateMobileEditPlugin_7",
              "hr-hom-formplugin", new Object[0]),
          null);
    } else if (creType == HcfCanCreConstants.NUMBER_1120_S_ID
               || creType == HcfCanCreConstants.NUMBER_1130_S_ID
               || creType == HcfCanCreConstants.NUMBER_1140_S_ID) {
      showImage(creType,
          ResManager.loadKDString("个人信息面", "CollectCertificateMobileEditPlugin_8",
              "hr-hom-formplugin", new Object[0]),
          null);
    } else if (creType == HcfCanCreConstants.NUMBER_1030_S_ID
             || creType == HcfCanCreConstants.NUMBER_1040_S_ID
             || creType == HcfCanCreConstants.NUMBER_1090_S_ID
             || creType == HcfCanCreConstants.NUMBER_1100_S_ID) {
      // Null captions leave the default labels in place, because updateFieldName ignores empty
      // names.
      showImage(creType, null, null);
    } else {
      // 其他证件显示通用附件
      getView().setVisible(true, ATTACHMENT_COMMON_STD);
      // 配置必录字段处理
      if(configMustInput.contains("percardname")){
        TextEdit flexEdit = this.getView().getControl("percardname");
        flexEdit.setMustInput(true);
      }
    }
  }

  /**
   * 获取证件配置的字段必录属性
   */
  private List<String> getConfigMustInput() {
    // Collects the keys the scheme marks as required from this form's "fieldConfig" parameter. The
    // parameter must be present, since iterating a null array throws NullPointerException.
    List<String> mustInputList = new ArrayList<>(16);
    // 采集方案的证件字段
    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");
    // 信息采集方案设置的字段
    for (Object infoGroupFieldObj : infoGroupFieldList) {
      InfoGroupEntity.InfoGroupField infoGroupField =
          TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
      if (infoGroupField.isFieldMustInput()) {
        mustInputList.add(infoGroupField.getFieldKey());
      }
      
    }
    return mustInputList;
    
  }

  /**
   * 动态改变字段的visible
   * @param creType 证件类型
   */
  private void setFieldPanelViByCreType(long creType) {
    // 所有证件的apKey
    Set<String> certAllField = getCertAllFieldAp();
    // 隐藏所有
    this.getView().setVisible(false, certAllField.toArray(new String[0]));
    // 得到指定证件的字段，获取基础信息通用字段+信息采集方案字段
    Set<String> field = getCertConfigByType(creType);
    // All configured field keys are hidden first, then the required flags are synchronised with
    // the new type's fields, and only those fields are shown again.
    cancelNotVisibleMustInput(field);
    this.getView().setVisible(true, field.stream().distinct().toArray(String[]::new));
  }

  /**
   * Only fields the scheme marks as required are touched. Those outside the visible set lose
   * required and are cached as not to be checked, while those inside regain required and leave the
   * cache. Example: required number and description with visible set {number} makes number
   * required and caches description.
   */
  private void cancelNotVisibleMustInput(Set<String> visibleFieldSet) {
    // 采集方案的证件字段
    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");

    // 信息采集方案设置的字段
    Set<String> notVisibleField = new HashSet<>(16);
    Set<String> visibleField = new HashSet<>(16);
    for (Object infoGroupFieldObj : infoGroupFieldList) {
      InfoGroupEntity.InfoGroupField infoGroupField =
          TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
      String fieldKey = infoGroupField.getFieldKey();
      if (!visibleFieldSet.contains(fieldKey) && infoGroupField.isFieldMustInput()) {
        setFieldMustInputAttr(false, fieldKey);
        notVisibleField.add(fieldKey);
      } else if(infoGroupField.isFieldMustInput()) {
        setFieldMustInputAttr(true, fieldKey);
        visibleField.add(fieldKey);
      }
    }
    // 缓存不需校验必录的字段
    putNotVisibleCache(notVisibleField.toArray(new String[0]));
    removeNotVisibleCache(visibleField.toArray(new String[0]));
  }


  /**
   * Sets the flag on the edit control and also on the entity property for basedata, text,
   * attachment-count, picture and date properties. Keys with no FieldEdit control, including keys
   * that are not on the form, are skipped.
   */
  protected void setFieldMustInputAttr(boolean mustInput, String... fieldKeys) {
    for (String fieldKey : fieldKeys) {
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
  }


  private Set<String> getCertConfigByType(Long creTypeNumber) {
    Map<Long, Set<String>> certConfigMap = getCertConfigMap();
    // Copies the configured set so that the additions below never change the cached map. Types
    // without their own entry use the 9999 fallback entry.
    Set<String> fieldSet = new HashSet<>(
        certConfigMap.getOrDefault(creTypeNumber, certConfigMap.get(CREDENTIALS_TYPE_COMMON_ID)));
    // 非身份证增加描述字段
    if (!HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.equals(creTypeNumber)) {
      fieldSet.add("description");
    }
    if (HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT.equals(creTypeNumber)) {
      fieldSet.add("countrycode");
    }
    return fieldSet;
  }

  private Map<Long, Set<String>> getCertConfigMap() {
    // Built once from the "info_group_config_fieldCert" config rows. Each row maps a document type
    // id (entitykey) to comma-separated "field<id>" tokens (entityvalue). With no rows, an empty
    // map is returned and not cached, so the next call queries again.
    if (this.certConfigMap == null) {
      // 基础字段存储方案
      DynamicObjectCollection infoGroupConfigFieldCert =
          HomConfigRepository.queryConfigEntityByBusinessKey("info_group_config_fieldCert");
      Set<Long> fieldSet = new HashSet<>(16);
      if (CollectionUtils.isEmpty(infoGroupConfigFieldCert)) {
        return new HashMap<>(16);
      }
      // 获取方案中的所有字段
      infoGroupConfigFieldCert.forEach(config -> {
        String entityValue = config.getString("entityvalue");
        String[] split = entityValue.split(",");
        // The first pass collects the numeric ids of every row, so all base-data fields are
        // fetched in one query.
        Set<Long> collect = Arrays.stream(split)
            .map(x -> Long.valueOf(x.substring("field".length())))
            .collect(Collectors.toSet());
        fieldSet.addAll(collect);
      });
      // 基础字段
      DynamicObject[] fields = CollectConfigRepository.queryBDFields(fieldSet);
      // 构造一个Map，key为id，value为FieldNumber
      Map<String, String> fieldMap = Arrays.stream(fields).collect(Collectors.toMap(
          (DynamicObject field) -> field.getString("id"),
          (DynamicObject field) -> field.getString("fieldnumber"), (oldValue, newValue) -> newValue));
      // 存储证件与字段的配置关系
      this.certConfigMap = new HashMap<>(infoGroupConfigFieldCert.size());
      infoGroupConfigFieldCert.forEach(config -> {
        String entityKey = config.getString("entitykey");
        String entityValue = config.getString("entityvalue");
        String[] split = entityValue.split(",");
        // The second pass turns each row's tokens into field numbers through the id map, giving
        // the field keys shown for that type.
        Set<String> collect = Arrays.stream(split)
            .map(x -> fieldMap.get(x.substring("field".length()))).collect(Collectors.toSet());
        certConfigMap.put(Long.valueOf(entityKey), collect);
      });
    }
    return certConfigMap;
  }

  private Set<String> getCertAllFieldAp() {
    // Cached once the set is non-empty and rebuilt while it is empty. The type field is removed so
    // that hiding all certificate fields never hides the type picker.
    if (fieldSet == null || fieldSet.size() < 1) {
      JSONArray infoGroupFieldList = (JSONArray) this.getView().getFormShowParameter()
          .getCustomParam("fieldConfig");
      fieldSet = new HashSet<>(infoGroupFieldList.size());
      for (Object infoGroupFieldObj : infoGroupFieldList) {
        InfoGroupEntity.InfoGroupField infoGroupField = TypeUtils.castToJavaBean(
            infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
        fieldSet.add(infoGroupField.getFieldKey());
      }
      fieldSet.remove("credentialstype");
    }
    return fieldSet;
  }

  /**
   * 显示证件图片区域
   * 
   * @param creType 证件类型
   * @param faceImageName 正面图片名称
   * @param resImageName 反面图片名称
   */
  private void showImage(Long creType, String faceImageName, String resImageName) {
    String imgUrl;
    String resImgUrl;
    // Shows the generic image area and makes both generic images required before looking up the
    // type's image settings. A type with no CertificateField entry keeps the default backgrounds
    // and captions.
    this.getView().setVisible(true, CERTIFICATEPANEL);
    this.setFieldMustInputAttr(true, "faceimage",
        "reverseimage");
    CertificateField certificateField = CertificateFieldUtils.CERTIFICATE_IMAGE_MAP.getOrDefault(creType, null);
    if (certificateField == null) {
      return;
    }
    imgUrl = certificateField.getFaceUrl();
    resImgUrl = certificateField.getReverseUrl();
    // A side with no background URL is hidden, so a single-sided document shows only its front.
    if (StringUtils.isBlank(imgUrl)) {
      this.getView().setVisible(false, FACEAP);
    }
    if (StringUtils.isBlank(resImgUrl)) {
      this.getView().setVisible(false, REVERSEAP);
    }
    showDiffBackImg(faceImageName, resImageName, imgUrl, resImgUrl);
  }

  /**
   * 设置图片控件背景图，更改名称。
   */
  private void showDiffBackImg(String faceImageName, String resImgLab, String imgUrl,
      String resImgUrl) {
    // 更新控件名称
    updateFieldName("faceimage", faceImageName);
    updateFieldName("reverseimage", resImgLab);
    // A background image is applied by sending {"item": {"bgik": url}} as control metadata. A side
    // without a URL keeps its existing background.
    if (HRStringUtils.isNotEmpty(imgUrl)) {
      Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
      Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
      map.put("bgik", imgUrl);
      item.put("item", map);
      this.getView().updateControlMetadata("faceimage", item);
    }
    if (HRStringUtils.isNotEmpty(resImgUrl)) {
      Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
      Map<String, Object> item = Maps.newHashMapWithExpectedSize(1);
      map.put("bgik", resImgUrl);
      item.put("item", map);
      this.getView().updateControlMetadata("reverseimage", item);
    }
  }

  /**
   * A missing control or an empty name changes nothing, which is how null captions keep their
   * defaults. Otherwise the edit's text and the caption metadata are both set to the new name.
   */
  private void updateFieldName(String key, String name) {
    Control control = getControl(key);
    if (control == null || HRStringUtils.isEmpty(name)) {
      return;
    }
    if (control instanceof FieldEdit) {
      FieldEdit fictureEdit = (FieldEdit) control;
      fictureEdit.setText(name);
    }
    Map<String, Object> props = new HashMap<>(1);
    props.put("caption", new LocaleString(name));
    this.getView().updateControlMetadata(key, props);
  }
}

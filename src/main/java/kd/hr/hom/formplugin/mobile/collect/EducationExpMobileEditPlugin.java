/*
 * Runs a mobile form for one education-experience record whose "expcert" entry holds one row per
 * certificate type, each with an attachment field. Choosing a college country rebuilds those rows,
 * and the admission and graduation dates limit each other's pickers. A new upload stamps the row's
 * uploader and time, and for two certificate types it starts recognition. That recognition is
 * deferred: ocrWithAttachmentfield parks the file urls and attachment rows in a static map, stores
 * the map key in the page cache and requests a client callback, and clientCallBack then takes the
 * payload back out and runs OCR or AI agent recognition.
 */
package kd.hr.hom.formplugin.mobile.collect;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.BaseDataConstants;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.CertificateOfDegreeResult;
import kd.hr.hom.common.entity.ocr.DiplomaResult;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.formplugin.common.OcrToBusinessUtils;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;
import kd.sdk.hr.hpfs.business.internal.utils.ObjectUtils;

public final class EducationExpMobileEditPlugin extends AbstractMobFormPlugin implements UploadListener, AttachmentDownloadListener {
    private static final Log LOGGER = LogFactory.getLog(EducationExpMobileEditPlugin.class);
    private static final String BAR_SAVE = "bar_save";
    private static final String ENTRY_EXPCERT = "expcert";
    /**
     * Page cache key holding the OCR_DATA_CACHE key of this page's pending recognition; a newer
     * upload overwrites it, and the older map entry is left for cleanExpiredOcrCache to drop.
     */
    private static final String PAGE_CACHE_OCR_CACHE_KEY = "edu_ocr_cacheKey";
    // Pending OCR data per cache key: {urls, attachments, put time, row index}
    private static final ConcurrentHashMap<String, Object[]> OCR_DATA_CACHE = new ConcurrentHashMap();
    /**
     * Age limit for parked payloads.
     */
    private static final long OCR_CACHE_TTL_MS = 60000L;

    public EducationExpMobileEditPlugin() {
    }

    /**
     * The entry rows are rebuilt from the current college country on every new record; in view
     * status the save button is hidden first.
     */
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String status = formShowParameter.getStatus().name();
        if (HRStringUtils.equals(status, OperationStatus.VIEW.name())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
        }

        this.updateViewWithCountry();
    }

    /**
     * Applies the date-picker bounds for the loaded dates, then clears the changed flag so that
     * opening the form alone is not reported as an unsaved edit.
     */
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        this.setEduDate(this.getModel().getDataEntity());
        this.getModel().setDataChanged(false);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long onbrdId = (Long)formShowParameter.getCustomParam("onbrdid");
            // A missing onbrdid is only logged; the save still proceeds, just without the
            // "onbrdid" option variable.
            if (onbrdId == null) {
                LOGGER.error("data error onbrdId is null ");
            } else {
                option.setVariableValue("onbrdid", String.valueOf(onbrdId));
            }

            // Every expcert row is marked dirty, business-changed and push-changed, so the save
            // operation treats all rows as modified whether or not the user edited them.
            DynamicObjectCollection expCertDyCol = this.getModel().getDataEntity(true).getDynamicObjectCollection("expcert");
            expCertDyCol.forEach((expCertDy) -> {
                expCertDy.getDataEntityState().setBizChanged(true);
                expCertDy.getDataEntityState().setDirty(true);
                expCertDy.getDataEntityState().setPushChanged(true);
            });
        }

    }

    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        DynamicObject dyo = this.getModel().getDataEntity();
        switch(name) {
            // Init mode wraps the rebuild so the row deletions and new rows are applied as
            // initialisation rather than as user edits.
            case "collegecountry":
                this.getModel().beginInit();
                this.updateViewWithCountry();
                this.getModel().endInit();
                break;
            case "admissiondate":
            // Either date changing re-applies both bounds from the current header values.
            case "gradutiondate":
                this.setEduDate(dyo);
                break;
            case "attachmentfield":
                ChangeData[] changeDatas = evt.getChangeSet();
                if (HRArrayUtils.isEmpty(changeDatas)) {
                    return;
                }

                // Only the first change entry is examined; its row index identifies the expcert
                // row whose attachments changed, and that row's certificate type decides the
                // recognition kind.
                int rowIndex = changeDatas[0].getRowIndex();
                DynamicObject certType = (DynamicObject)this.getModel().getValue("certtype", rowIndex);
                DynamicObjectCollection newObjects = (DynamicObjectCollection)changeDatas[0].getNewValue();
                this.refreshEntryRow(rowIndex, newObjects);
                DynamicObjectCollection oldObjects = (DynamicObjectCollection)changeDatas[0].getOldValue();
                // Uids present before the change; a new file counts as uploaded only if its uid is
                // not here. Example: old {A,B}, new {A,B,C} gives ocrFlashDys = {C}; old {A,B},
                // new {A} gives an empty set.
                Set<String> oldUidSet = (Set)oldObjects.stream().filter((oldObject) -> {
                    return oldObject.getDynamicObject("fbasedataid") != null;
                }).map((oldObject) -> {
                    return oldObject.getDynamicObject("fbasedataid").getString("uid");
                }).collect(Collectors.toSet());
                DynamicObjectCollection ocrFlashDys = new DynamicObjectCollection();

                for (DynamicObject newObject : newObjects) {
                    DynamicObject basedata = newObject.getDynamicObject("fbasedataid");
                    if (!HRObjectUtils.isEmpty(basedata) && !oldUidSet.contains(basedata.getString("uid"))) {
                        ocrFlashDys.add(newObject);
                    }
                }

                // Prunes the AI recognition cache to uids still present in any row, with delDB
                // true and no tips refresh, before any new recognition is started.
                this.removeCacheMapByNewUid(false, true);
                if (ocrFlashDys.size() > 0) {
                    this.ocrWithAttachmentfield(certType, ocrFlashDys, rowIndex);
                } else {
                    // No newly added file (for example a deletion), so only the AI tips area is
                    // refreshed.
                    CertAgentRecognitionUtils.handleAiCertTipsInfo(this.getView());
                }
                break;
            default:
                break;
        }

    }

    public void clientCallBack(ClientCallBackEvent event) {
        super.clientCallBack(event);
        Object[] cachedUrls = null;
        DynamicObjectCollection cachedOcrFlashDys = null;
        String cacheKey = this.getPageCache().get("edu_ocr_cacheKey");
        int rowIndex = -1;
        if (!HRStringUtils.isEmpty(cacheKey)) {
            // remove makes each payload single-use: a second callback for the same key finds
            // nothing and only hides the loading tip.
            Object[] cacheData = OCR_DATA_CACHE.remove(cacheKey);
            if (cacheData != null) {
                cachedUrls = (Object[])cacheData[0];
                cachedOcrFlashDys = (DynamicObjectCollection)cacheData[1];
                rowIndex = (Integer)cacheData[3];
            }

            // The page cache key is cleared even when the map entry had already expired or been
            // purged.
            this.getPageCache().remove("edu_ocr_cacheKey");
        }

        // The map is static and shared by every page, so each callback also purges stale payloads
        // left by other pages.
        cleanExpiredOcrCache();
        // No payload (expired, purged or never stored), so all that remains is to close the
        // loading tip shown by ocrWithAttachmentfield.
        if (cachedOcrFlashDys == null) {
            this.getView().hideLoading(false);
        } else {
            String opmKey = null;
            String aiCertType = null;
            // The callback name picks the OCR service key and AI certificate type; these names
            // must match the ones registered in ocrWithAttachmentfield.
            switch(event.getName()) {
                case "edu_ocr_diploma":
                    opmKey = "OPM-Diploma";
                    aiCertType = "diploma";
                    break;
                case "edu_ocr_degree":
                    opmKey = "OPM-CertificateOfDegree";
                    aiCertType = "degreeCertificate";
                    break;
                default:
                    return;
            }

            // OCR wins when it is enabled for this service key; otherwise AI agent recognition
            // runs if the onboarding bill enables it, and with neither enabled only the loading
            // tip is closed.
            if (HRStringUtils.isNotEmpty(opmKey) && OcrToBusinessUtils.getEnableOCR(this.getView(), opmKey)) {
                List<AlgoResultData> algoList = IHomToCvpAppService.getInstance().attachmentToDistinguishOcr(cachedUrls, "hcf_caneduexp", opmKey);
                List<Object> resultData = IHomToCvpAppService.getInstance().getResultData(algoList, opmKey, this.getView());
                if ("OPM-Diploma".equals(opmKey)) {
                    this.setDiplomaResult(resultData, rowIndex);
                } else {
                    this.setDegreeResult(resultData, rowIndex);
                }
            } else if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                CertAgentRecognitionUtils.dealAIDetectInfoAttachmentField(cachedOcrFlashDys, this.getView(), aiCertType, rowIndex);
            }

            this.getView().hideLoading(false);
        }
    }

    /**
     * Each result is turned into a CertificateOfDegreeResult through a fastjson round trip.
     * Education, degree and school are matched by exact name against enabled records in
     * hbss_diploma, hbss_degree and hbss_college, and each is written only when a match exists.
     * With several results, later ones overwrite earlier values.
     */
    private void setDegreeResult(List<Object> results, int rowIndex) {
        for (Object object : results) {
            CertificateOfDegreeResult certificateOfDegreeResult = JSON.parseObject(JSON.toJSONString(object), CertificateOfDegreeResult.class);
            if (certificateOfDegreeResult != null) {
                String degreeCertificationId = certificateOfDegreeResult.getDegreeCertificationId();
                // The certificate number goes to the row index parked with the upload.
                this.setFieldValueWithOcr("certnumber", degreeCertificationId, rowIndex);

                String education = certificateOfDegreeResult.getEducation();
                DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id", new QFilter[]{new QFilter("name", "=", education), new QFilter("enable", "=", "1")});
                if (diplomaObject != null) {
                    this.setFieldValueWithOcr("education", diplomaObject.getLong("id"));
                }

                String discipline = certificateOfDegreeResult.getDiscipline();
                this.setFieldValueWithOcr("major", discipline);
                String degree = certificateOfDegreeResult.getDegree();
                DynamicObject degreeObject = HomCommonRepository.queryDynamicObject("hbss_degree", "id", new QFilter[]{new QFilter("name", "=", degree), new QFilter("enable", "=", "1")});
                if (degreeObject != null) {
                    this.setFieldValueWithOcr("degree", degreeObject.getLong("id"));
                }

                String school = certificateOfDegreeResult.getSchool();
                DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id", new QFilter[]{new QFilter("name", "=", school), new QFilter("enable", "=", "1")});
                if (schoolObject != null) {
                    this.setFieldValueWithOcr("graduateschool", schoolObject.getLong("id"));
                }
            }
        }

    }

    /**
     * Same flow as setDegreeResult for diplomas, plus the start and end years, which
     * DateUtils.parseDate turns into the admission and graduation dates; empty or unparsed values
     * are skipped by setFieldValueWithOcr.
     */
    private void setDiplomaResult(List<Object> results, int rowIndex) {
        for (Object object : results) {
            DiplomaResult diplomaResult = JSON.parseObject(JSON.toJSONString(object), DiplomaResult.class);
            if (diplomaResult != null) {
                String diplomaId = diplomaResult.getDiplomaId();
                this.setFieldValueWithOcr("certnumber", diplomaId, rowIndex);

                String startYear = diplomaResult.getStartYear();
                this.setFieldValueWithOcr("admissiondate", DateUtils.parseDate(startYear));
                String endYear = diplomaResult.getEndYear();
                this.setFieldValueWithOcr("gradutiondate", DateUtils.parseDate(endYear));
                String discipline = diplomaResult.getDiscipline();
                this.setFieldValueWithOcr("major", discipline);
                String education = diplomaResult.getEducation();
                DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id", new QFilter[]{new QFilter("name", "=", education), new QFilter("enable", "=", "1")});
                if (diplomaObject != null) {
                    this.setFieldValueWithOcr("education", diplomaObject.getLong("id"));
                }

                String school = diplomaResult.getSchool();
                DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id", new QFilter[]{new QFilter("name", "=", school), new QFilter("enable", "=", "1")});
                if (schoolObject != null) {
                    this.setFieldValueWithOcr("graduateschool", schoolObject.getLong("id"));
                }
            }
        }

    }

    /**
     * Clears the business-changed flag for uploadtime and uploaduser on every row, so values
     * stamped automatically by refreshEntryRow are not counted as business changes when the form
     * closes.
     */
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        DynamicObject dyo = this.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dyo.getDynamicObjectCollection("expcert");
        if (!ObjectUtils.isEmpty(dynamicObjectCollection)) {
            for (DynamicObject dyc : dynamicObjectCollection) {
                DataEntityState dycState = dyc.getDataEntityState();
                DataEntityPropertyCollection props = dyc.getDataEntityType().getProperties();

                for (IDataEntityProperty prop : props) {
                    if (prop.getName().equals("uploadtime") || prop.getName().equals("uploaduser")) {
                        dycState.setBizChanged(prop.getOrdinal(), false);
                    }
                }
            }
        }

    }

    /**
     * Admission may be at most one day before graduation, and graduation at least one day after
     * admission. For example, graduation on the 10th caps admission at the 9th. A null date leaves
     * the other picker's bound unchanged.
     */
    private void setEduDate(DynamicObject obj) {
        Date admissionDate = obj.getDate("admissiondate");
        Date gradutionDate = obj.getDate("gradutiondate");
        DateEdit admissionDateEdit = (DateEdit)this.getView().getControl("admissiondate");
        DateEdit gradutionDateEdit = (DateEdit)this.getView().getControl("gradutiondate");
        if (gradutionDate != null) {
            admissionDateEdit.setMaxDate(DateUtils.selDay(gradutionDate, -1));
        }

        if (admissionDate != null) {
            gradutionDateEdit.setMinDate(DateUtils.selDay(admissionDate, 1));
        }

    }

    /**
     * An empty country leaves the existing rows untouched.
     */
    private void updateViewWithCountry() {
        DynamicObject collegeCountry = this.getModel().getDataEntity().getDynamicObject("collegecountry");
        if (!HRObjectUtils.isEmpty(collegeCountry)) {
            Long countryId = collegeCountry.getLong("id");
            this.updateEntry(countryId);
        }
    }

    /**
     * All rows are deleted first, so attachments already in the entry are discarded on a country
     * change. The China country id yields three rows in the order 1010, 1020, 1040; 1030 is
     * fetched but not given a row there. Any other country yields rows 1050 then 1030.
     */
    private void updateEntry(Long countryId) {
        IDataModel dataModel = this.getModel();
        AbstractFormDataModel model = (AbstractFormDataModel)dataModel;
        model.deleteEntryData("expcert");
        // Built with no field list; fields are added by name through the set calls in
        // setTableValue.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        Set certtypeNumSet;
        Map certtypeMap;
        if (BaseDataConstants.BD_COUNTRY_ID_CHINA.equals(countryId)) {
            certtypeNumSet = ImmutableSet.of(BaseDataIdConstants.HBSS_EDUCERTTYPE_1010, BaseDataIdConstants.HBSS_EDUCERTTYPE_1020, BaseDataIdConstants.HBSS_EDUCERTTYPE_1040, BaseDataIdConstants.HBSS_EDUCERTTYPE_1030);
            certtypeMap = IBaseDataDomainService.getInstance().getBaseDataInfoByIds("hbss_educerttype", certtypeNumSet, (String)null);
            this.setTableValue(vs, 0, (DynamicObject)certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1010), (DynamicObject)null);
            this.setTableValue(vs, 1, (DynamicObject)certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1020), (DynamicObject)null);
            this.setTableValue(vs, 2, (DynamicObject)certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1040), (DynamicObject)null);
        } else {
            certtypeNumSet = ImmutableSet.of(BaseDataIdConstants.HBSS_EDUCERTTYPE_1050, BaseDataIdConstants.HBSS_EDUCERTTYPE_1030);
            certtypeMap = IBaseDataDomainService.getInstance().getBaseDataInfoByIds("hbss_educerttype", certtypeNumSet, (String)null);
            this.setTableValue(vs, 0, (DynamicObject)certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1050), (DynamicObject)null);
            this.setTableValue(vs, 1, (DynamicObject)certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1030), (DynamicObject)null);
        }

        // Rows are created in init mode and then the grid is refreshed explicitly, because
        // init-mode changes are not pushed to the client on their own.
        model.beginInit();
        model.batchCreateNewEntryRow("expcert", vs);
        model.endInit();
        this.getView().updateView("expcert");
    }

    /**
     * Puts the certificate type on row indexRow. An attachment row, when given, also supplies the
     * id, the files, and the first file's creator and modify time; updateEntry always passes null,
     * so only the type is set there.
     */
    private void setTableValue(TableValueSetter vs, int indexRow, DynamicObject certtype, DynamicObject attachment) {
        vs.set("certtype", certtype.getLong("id"), indexRow);
        if (!HRObjectUtils.isEmpty(attachment)) {
            vs.set("id", attachment.getLong("id"), indexRow);
            vs.set("attachmentfield", attachment.get("attachmentfield"), indexRow);
            if (attachment.getDynamicObjectCollection("attachmentfield").size() > 0) {
                vs.set("uploaduser", attachment.getDynamicObjectCollection("attachmentfield").get(0).getDynamicObject("fbasedataid").getLong("creator.id"), indexRow);
                vs.set("uploadtime", attachment.getDynamicObjectCollection("attachmentfield").get(0).getDynamicObject("fbasedataid").getDate("modifytime"), indexRow);
            }
        }

    }

    /**
     * The OCR tip stays hidden when OCR is off or the form is read-only, and the AI tips panel is
     * shown whenever AI collection is enabled for the onboarding bill.
     */
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        boolean enableOCR = OcrToBusinessUtils.getEnableOCR(this.getView());
        if (!enableOCR || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"ocrtip"});
        }

        if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"tipsflex"});
        }

    }

    /**
     * Needs both a certificate type and at least one new file. Only type ids "1010" and "1020"
     * start recognition; other types are ignored. Recognition itself runs later in clientCallBack,
     * after the loading tip has been shown to the user.
     */
    private void ocrWithAttachmentfield(DynamicObject certType, DynamicObjectCollection ocrFlashDys, int rowIndex) {
        if (!HRObjectUtils.isEmpty(certType) && !CollectionUtils.isEmpty(ocrFlashDys)) {
            Object[] urls = ocrFlashDys.stream().map((ocrFlashDy) -> {
                return ocrFlashDy.getDynamicObject("fbasedataid").getString("url");
            }).toArray();
            IFormView view = this.getView();
            String diplomaCacheKey;
            String degreeCacheKey;
            switch(certType.getString("id")) {
                case "1010":
                    if (OcrToBusinessUtils.getEnableOCR(view, "OPM-Diploma") || CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                        LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()), OcrToBusinessUtils.getEnableOCR(view, "OPM-Diploma"));
                        view.showLoading(tips, 0, false);
                        diplomaCacheKey = this.buildOcrCacheKey();
                        // Payload layout: [0] urls, [1] new attachment rows, [2] put time in ms,
                        // [3] entry row index; clientCallBack and cleanExpiredOcrCache read these
                        // positions.
                        OCR_DATA_CACHE.put(diplomaCacheKey, new Object[]{urls, ocrFlashDys, System.currentTimeMillis(), rowIndex});
                        this.getPageCache().put("edu_ocr_cacheKey", diplomaCacheKey);
                        view.addClientCallBack("edu_ocr_diploma", 0);
                    }
                    break;
                case "1020":
                    if (OcrToBusinessUtils.getEnableOCR(view, "OPM-CertificateOfDegree") || CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                        LocaleString tipsDegree = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()), OcrToBusinessUtils.getEnableOCR(view, "OPM-CertificateOfDegree"));
                        view.showLoading(tipsDegree, 0, false);
                        degreeCacheKey = this.buildOcrCacheKey();
                        OCR_DATA_CACHE.put(degreeCacheKey, new Object[]{urls, ocrFlashDys, System.currentTimeMillis(), rowIndex});
                        this.getPageCache().put("edu_ocr_cacheKey", degreeCacheKey);
                        view.addClientCallBack("edu_ocr_degree", 0);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * After an expcert row is deleted, the AI cache is pruned to the remaining uids and the tips
     * view is updated, without the delDB flag.
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        if (HRStringUtils.equals("expcert", e.getEntryProp().getName())) {
            this.removeCacheMapByNewUid(true, false);
        }

    }

    /**
     * Gathers the uids of every file in every row, skipping entries without basedata, and hands
     * the full list to CertAgentRecognitionUtils; duplicates across rows are kept because a list
     * is used.
     */
    private void removeCacheMapByNewUid(boolean updateAiTipsView, boolean delDB) {
        List<String> allEntryUidList = new ArrayList();
        DynamicObjectCollection allEntryCol = this.getModel().getDataEntity(true).getDynamicObjectCollection("expcert");

        for (DynamicObject entry : allEntryCol) {
            DynamicObjectCollection mulField = entry.getDynamicObjectCollection("attachmentfield");
            List<String> entryUidList = (List)mulField.stream().filter((attacheField) -> {
                return attacheField.getDynamicObject("fbasedataid") != null;
            }).map((oldObject) -> {
                return oldObject.getDynamicObject("fbasedataid").getString("uid");
            }).collect(Collectors.toList());
            allEntryUidList.addAll(entryUidList);
        }

        CertAgentRecognitionUtils.removeCacheMapByNewUid(this.getView(), allEntryUidList, updateAiTipsView, delDB);
    }

    /**
     * An emptied attachment field clears the uploader and time. Otherwise both come from the first
     * file's basedata; a missing creator leaves the previous uploader in place.
     */
    private void refreshEntryRow(int rowIndex, DynamicObjectCollection newAttachDys) {
        if (CollectionUtils.isEmpty(newAttachDys)) {
            this.getModel().setValue("uploaduser", (Object)null, rowIndex);
            this.getModel().setValue("uploadtime", (Object)null, rowIndex);
        } else {
            DynamicObject creatorObj = newAttachDys.get(0).getDynamicObject("fbasedataid").getDynamicObject("creator");
            if (!HRObjectUtils.isEmpty(creatorObj)) {
                this.getModel().setValue("uploaduser", creatorObj.getLong("id"), rowIndex);
            }

            this.getModel().setValue("uploadtime", newAttachDys.get(0).getDynamicObject("fbasedataid").getDate("modifytime"), rowIndex);
        }

    }

    /**
     * Empty recognition values are skipped, so a blank result never erases what the user entered.
     */
    private void setFieldValueWithOcr(String fieldName, Object value) {
        if (!HRObjectUtils.isEmpty(value)) {
            this.getModel().setValue(fieldName, value);
        }

    }

    private void setFieldValueWithOcr(String fieldName, Object value, int rowIndex) {
        if (!HRObjectUtils.isEmpty(value)) {
            this.getModel().setValue(fieldName, value, rowIndex);
        }

    }

    /**
     * Page id plus current milliseconds; two keys built on the same page in the same millisecond
     * are equal, and the later put replaces the earlier payload.
     */
    private String buildOcrCacheKey() {
        return this.getView().getPageId() + "_" + System.currentTimeMillis();
    }

    /**
     * Drops entries that are null, shorter than three slots, lack a Long time, or are more than
     * 60000 ms old; for example, an entry put at t is removed by a sweep at t+60001.
     */
    private static void cleanExpiredOcrCache() {
        long now = System.currentTimeMillis();
        OCR_DATA_CACHE.entrySet().removeIf((entry) -> {
            Object[] data = entry.getValue();
            return data == null || data.length < 3 || !(data[2] instanceof Long) || now - (Long)data[2] > OCR_CACHE_TTL_MS;
        });
    }

    /**
     * Removes the given field names from the set stored under "not_validate_must_input" and
     * deletes the key entirely once the set is empty.
     */
    private void removeNotVisibleCache(String... field) {
        Set<String> notVisibleCache = this.getNotVisibleCache();
        Arrays.asList(field).forEach(notVisibleCache::remove);
        if (notVisibleCache.isEmpty()) {
            this.getPageCache().remove("not_validate_must_input");
        } else {
            this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
        }

    }

    /**
     * Adds the field names to the stored set and writes it back as JSON; duplicates collapse
     * because it is a set.
     */
    private void putNotVisibleCache(String... field) {
        Set<String> notVisibleCache = this.getNotVisibleCache();
        notVisibleCache.addAll(Arrays.asList(field));
        this.getPageCache().put("not_validate_must_input", SerializationUtils.toJsonString(notVisibleCache));
    }

    /**
     * Returns a set read from page cache JSON, or a new empty one when the key is absent; callers
     * must write their changes back, as the two methods above do.
     */
    private Set<String> getNotVisibleCache() {
        Set<String> notVisibleField = new HashSet(16);
        String changeUidSetString = this.getPageCache().get("not_validate_must_input");
        if (!HRStringUtils.isEmpty(changeUidSetString)) {
            notVisibleField = SerializationUtils.fromJsonString(changeUidSetString, Set.class);
        }

        return (Set)notVisibleField;
    }
}

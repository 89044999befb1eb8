/*
 * Drives an education-experience edit form whose entry grid holds one row per certificate type,
 * each row carrying its own attachments. Choosing a college country rebuilds the grid with a fixed
 * set of certificate-type rows: one set for the China id constant and another for every other
 * country. Uploading new attachments to a row starts OCR and, when enabled, AI recognition. OCR
 * results come back through clientCallBack and fill the header fields and the selected rows'
 * certificate number, and cached recognition data is rebuilt from the uids still attached. Before
 * save, the onboarding id and candidate are read from the show parameters and every entry row is
 * forced dirty; after a successful edit-save of a highest-degree record, the grandparent view is
 * refreshed.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.BaseDataConstants;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.entity.ocr.CertificateOfDegreeResult;
import kd.hr.hom.common.entity.ocr.DiplomaResult;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.formplugin.common.OcrToBusinessUtils;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * Holds no instance state of its own. Each handler re-reads what it needs from the model, the
 * view, its parent views or the page cache, so handlers can run in any order without sharing
 * fields.
 */
public final class EducationExpEditPlugin extends HRDataBaseEdit implements UploadListener, AttachmentDownloadListener {

    /**
     * Key of the save toolbar item, hidden when the form opens in VIEW status.
     */
    private static final String BAR_SAVE = "bar_save";
    /**
     * Key of the certificate entry used by the rebuild, save marking, cache pruning and row-delete
     * handling; the OCR fill methods look up the same grid by the literal "expcert".
     */
    private static final String ENTRY_EXPCERT = "expcert";

    @Override
    public void afterCreateNewData(EventObject eventObject) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The status enum is compared by its name as text; only VIEW hides the save button, and
        // every other status keeps it.
        String status = formShowParameter.getStatus().name();
        if (HRStringUtils.equals(status, "VIEW")) {
            this.getView().setVisible(Boolean.FALSE, BAR_SAVE);
        }

        // With a preset country the certificate rows are built at once; with no country
        // updateViewWithCountry returns and the entry stays as created.
        updateViewWithCountry();
        // The candidate id comes from the "candidate" custom parameter, converted to a long by the
        // JSON helper.
        this.getModel().setValue("candidate",
                HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidate")));
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 国家字段值如果为空，则按分录行的证书类型显示对应面板
        DynamicObject collegeCountry = this.getModel().getDataEntity().getDynamicObject("collegecountry");
        // Panels are toggled only when no country is set; with a country the rows already match
        // the country-built layout.
        if (HRObjectUtils.isEmpty(collegeCountry)) {
            DynamicObjectCollection expCertDyCol = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_EXPCERT);
            if (HRCollUtil.isEmpty(expCertDyCol)) {
                return;
            }

            List<String> panelApList = new ArrayList<>(expCertDyCol.size());
            expCertDyCol.forEach(expCertDy -> {
                // 证书类型ID
                long certTypeId = expCertDy.getLong("certtype.id");
                // Builds the panel key from the row's certificate type id, e.g. id 42 gives
                // "panelap42".
                String panelAp = "panelap" + certTypeId;
                panelApList.add(panelAp);
            });

            // Only shows panels and never hides any, so panels for types absent from the entry
            // keep the visibility the form defines.
            this.getView().setVisible(Boolean.TRUE, panelApList.toArray(new String[0]));
        }
        // Clears the changed flag after binding and panel toggling, so a freshly bound record is
        // not reported as modified.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // Applies the date bounds on load, so a reopened record already limits admission to before
        // graduation.
        setEduDate(this.getModel().getDataEntity());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();

        // Only the save operation is prepared here; other operations pass through after the base
        // class.
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            String formId = this.getView().getFormShowParameter().getFormId();

            String onbrdId = "";
            Long candidateId = 0L;
            // In hom_caneduexp_c the onboarding id is on this form's own parameters and the
            // candidate is read from the parent's "candidate". Any other form reads both from the
            // parent view, with the candidate under "candidateid".
            if (HRStringUtils.equals(formId, "hom_caneduexp_c")) {
                onbrdId = this.getView().getFormShowParameter().getCustomParam("onbrdid").toString();
                candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getParentView().getFormShowParameter()
                        .getCustomParam("candidate"));
            } else {

                onbrdId = this.getView().getParentView().getFormShowParameter().getCustomParam("onbrdid").toString();
                candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getParentView().getFormShowParameter()
                        .getCustomParam("candidateid"));
            }

            // Passed as an operation variable so the save operation receives the onboarding id.
            option.setVariableValue("onbrdid", onbrdId);
            this.getModel().setValue("candidate", candidateId);

            // Every row, including ones the user never touched, gets all three state flags set.
            DynamicObjectCollection expCertDyCol = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_EXPCERT);
            expCertDyCol.forEach(expCertDy -> {
                // 强制将分录行标记为已修改，使其随单据一起保存
                expCertDy.getDataEntityState().setBizChanged(true);
                expCertDy.getDataEntityState().setDirty(true);
                expCertDy.getDataEntityState().setPushChanged(true);
            });

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // 学历资料变化监听事件
        String name = evt.getProperty().getName();
        DynamicObject dyo = this.getModel().getDataEntity();
        switch (name) {
            case "collegecountry":
                // 院校所在国家字段变化，重建学历资料
                this.getModel().beginInit();
                updateViewWithCountry();
                this.getModel().endInit();
                break;
            case "admissiondate":
            // A change to either date re-tightens the other picker's bound.
            case "gradutiondate":
                setEduDate(dyo);
                break;
            case "attachmentfield": {
                ChangeData[] changeDatas = evt.getChangeSet();
                // An empty change set returns without refreshing the row or the tips.
                if (HRArrayUtils.isEmpty(changeDatas)) {
                    return;
                }
                // Only the first change record is used, and its row index identifies the
                // certificate row whose attachments changed.
                int rowIndex = changeDatas[0].getRowIndex();
                // The certificate type is read before the row is refreshed; it later selects the
                // OCR service.
                DynamicObject certType =  (DynamicObject) this.getModel().getValue("certtype", rowIndex);
                DynamicObjectCollection newObjects = (DynamicObjectCollection) changeDatas[0].getNewValue();
                refreshEntryRow(rowIndex, newObjects);

                DynamicObjectCollection oldObjects = (DynamicObjectCollection) changeDatas[0].getOldValue();
                // Uids of the attachments before the change; entries with no base-data object
                // contribute nothing.
                Set<String> oldUidSet = oldObjects.stream().filter(oldObject -> oldObject.getDynamicObject("fbasedataid") != null)
                        .map(oldObject -> oldObject.getDynamicObject("fbasedataid")
                                .getString("uid")).collect(Collectors.toSet());

                DynamicObjectCollection ocrFlashDys = new DynamicObjectCollection();
                // 新增的附件放入 ocrFlashDys
                for (DynamicObject newObject : newObjects) {
                    DynamicObject basedata = newObject.getDynamicObject("fbasedataid");
                    // An attachment counts as new only if its uid was not in the old set. E.g. old
                    // {a,b} and new {b,c} put only c into ocrFlashDys, so a deletion alone never
                    // re-runs OCR.
                    if (HRObjectUtils.isEmpty(basedata) || oldUidSet.contains(basedata.getString("uid"))) {
                        continue;
                    }
                    ocrFlashDys.add(newObject);
                }

                // 按当前所有附件uid 清理缓存数据
                removeCacheMapByNewUid(false, true);
                // 仅在 新增附件重新调用OCR
                if (ocrFlashDys.size() > 0) {
                    ocrWithAttachmentfield(certType, ocrFlashDys, rowIndex);
                    // Breaking here means handleAiCertTipsInfo below runs only when nothing was
                    // added, e.g. after an attachment was removed.
                    break;
                }
                // 新增附件为空时
                CertAgentRecognitionUtils.handleAiCertTipsInfo(getView());
                break;
            }
            default:
                break;
        }
    }



    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only deletions from the certificate entry rebuild the cache; deletions in other entries
        // are ignored.
        if (HRStringUtils.equals(ENTRY_EXPCERT, e.getEntryProp().getName())) {
            // 删除分录行后清理对应的缓存数据
            removeCacheMapByNewUid(true, false);
        }
    }

    /**
     * Gathers the uid of every attachment on every certificate row into one list and hands it,
     * with both flags unchanged, to CertAgentRecognitionUtils.removeCacheMapByNewUid. The list
     * reflects the model's current state, so callers run it after the change has been applied.
     */
    private void removeCacheMapByNewUid(boolean updateAiTipsView, boolean delDB){

        List<String> allEntryUidList = new ArrayList<>();
        DynamicObjectCollection allEntryCol = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_EXPCERT);
        for (DynamicObject entry : allEntryCol) {
            DynamicObjectCollection mulField = entry.getDynamicObjectCollection("attachmentfield");
            // Attachments without base data give no uid; an empty row yields an empty list, not an
            // error.
            List<String> entryUidList = mulField.stream()
                    .filter(attacheField -> attacheField.getDynamicObject("fbasedataid") != null)
                    .map(oldObject -> oldObject
                            .getDynamicObject("fbasedataid").getString("uid"))
                    .collect(Collectors.toList());
            // 所有附件uid 放入
            allEntryUidList.addAll(entryUidList);
        }

        // 按当前所有附件uid 清理缓存数据
        CertAgentRecognitionUtils.removeCacheMapByNewUid(this.getView(), allEntryUidList, updateAiTipsView, delDB);
    }

    public void clientCallBack(ClientCallBackEvent event) {
        // Results are fetched for every callback with "PC" as the client kind, before the callback
        // name is checked.
        List<Object> results = IHomToCvpAppService.getInstance().getOcrResult(event, this.getView(), "PC");
        switch (event.getName()) {
            // 学位证书结果
            case "OPM-CertificateOfDegree":
                setDegreeResult(results);
                break;
            // 学历证书结果
            case "OPM-Diploma":
                setDiplomaResult(results);
                break;
            default:
                break;
        }
    }

    /**
     * 自定义组件返回值（学位证书）
     */
    private void setDegreeResult(List<Object> results){
        // Each result is re-serialized to JSON and parsed as CertificateOfDegreeResult, and null
        // parses are skipped. With several results, later ones overwrite the header fields set by
        // earlier ones.
        for (Object object : results) {
            CertificateOfDegreeResult certificateOfDegreeResult = JSON.parseObject(JSON.toJSONString(object), CertificateOfDegreeResult.class);
            if (certificateOfDegreeResult == null) {
                continue;
            }

            // 填写学位证书校验规则：即使OCR识别到不合法，也需要填充数据到界面上
            // 证书编号
            String degreeCertificationId = certificateOfDegreeResult.getDegreeCertificationId();
            EntryGrid entryGrid = this.getControl("expcert");
            // The certificate number is written to every selected grid row; with no selection no
            // row gets it, while the header fields below are still filled.
            int[] selectRows = entryGrid.getSelectRows();
            for (int selectRow : selectRows) {
                setFieldValueWithOcr("certnumber", degreeCertificationId, selectRow);
            }

            // 学历
            String education = certificateOfDegreeResult.getEducation();
            // Recognized text is matched by exact name among enabled records; if no record
            // matches, the field keeps its current value.
            DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id",
                    new QFilter[] { new QFilter("name", "=", education), new QFilter("enable", "=", "1") });
            if (diplomaObject != null) {
                setFieldValueWithOcr("education", diplomaObject.getLong("id"));
            }

            // 专业
            String discipline = certificateOfDegreeResult.getDiscipline();
            // Major is free text and is written as recognized whenever it is non-empty.
            setFieldValueWithOcr("major", discipline);

            // 学位
            String degree = certificateOfDegreeResult.getDegree();
            // Degree is resolved against hbss_degree in the same exact-name, enabled-only way.
            DynamicObject degreeObject = HomCommonRepository.queryDynamicObject("hbss_degree", "id",
                    new QFilter[] { new QFilter("name", "=", degree), new QFilter("enable", "=", "1") });
            if (degreeObject != null) {
                setFieldValueWithOcr("degree", degreeObject.getLong("id"));
            }

            // 毕业院校
            String school = certificateOfDegreeResult.getSchool();
            DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id",
                    new QFilter[] { new QFilter("name", "=", school), new QFilter("enable", "=", "1") });
            if (schoolObject != null) {
                setFieldValueWithOcr("graduateschool", schoolObject.getLong("id"));
            }

        }
    }

    /**
     * 自定义组件返回值（学历证书）
     */
    private void setDiplomaResult(List<Object> results){
        for (Object object : results) {
            // Uses the same conversion and null skip as the degree path.
            DiplomaResult diplomaResult = JSON.parseObject(JSON.toJSONString(object), DiplomaResult.class);
            if (diplomaResult == null) {
                continue;
            }

            // 证书号
            String diplomaId = diplomaResult.getDiplomaId() ;
            EntryGrid entryGrid = this.getControl("expcert");
            int[] selectRows = entryGrid.getSelectRows();
            for (int selectRow : selectRows) {
                setFieldValueWithOcr("certnumber", diplomaId, selectRow);
            }

            // 入学时间
            String startYear = diplomaResult.getStartYear();
            // Year strings are parsed by DateUtils.parseDate; an empty parse result leaves the
            // date unchanged.
            setFieldValueWithOcr("admissiondate", DateUtils.parseDate(startYear));

            // 毕业时间
            String endYear = diplomaResult.getEndYear();
            setFieldValueWithOcr("gradutiondate", DateUtils.parseDate(endYear));

            // 专业
            String discipline = diplomaResult.getDiscipline();
            setFieldValueWithOcr("major", discipline);

            // 学历
            String education = diplomaResult.getEducation();
            // Education and school are resolved by the same exact-name, enabled-only lookups as in
            // the degree path.
            DynamicObject diplomaObject = HomCommonRepository.queryDynamicObject("hbss_diploma", "id",
                    new QFilter[] { new QFilter("name", "=", education), new QFilter("enable", "=", "1") });
            if (diplomaObject != null) {
                setFieldValueWithOcr("education", diplomaObject.getLong("id"));
            }

            // 毕业院校
            String school = diplomaResult.getSchool();
            DynamicObject schoolObject = HomCommonRepository.queryDynamicObject("hbss_college", "id",
                    new QFilter[] { new QFilter("name", "=", school), new QFilter("enable", "=", "1") });
            if (schoolObject != null) {
                setFieldValueWithOcr("graduateschool", schoolObject.getLong("id"));
            }
        }
    }

    /**
     * 设置入学时间和毕业时间的可输入范围
     */
    private void setEduDate(DynamicObject obj) {
        Date admissionDate = obj.getDate("admissiondate");
        Date gradutionDate = obj.getDate("gradutiondate");
        DateEdit admissionDateEdit = this.getView().getControl("admissiondate");
        DateEdit gradutionDateEdit = this.getView().getControl("gradutiondate");
        // Admission must fall at least a day before graduation: graduation on day D caps admission
        // at D-1, and admission on day A floors graduation at A+1. A null date leaves the other
        // picker's earlier bound in place.
        if (gradutionDate != null) {
            admissionDateEdit.setMaxDate(DateUtils.selDay(gradutionDate, -1));
        }
        if (admissionDate != null) {
            gradutionDateEdit.setMinDate(DateUtils.selDay(admissionDate, 1));
        }
    }

    /**
     * 更新界面学历资料
     */
    private void updateViewWithCountry() {
        DynamicObject collegeCountry = this.getModel().getDataEntity().getDynamicObject("collegecountry");
        // With no country there is no rebuild, and the existing rows are kept.
        if (HRObjectUtils.isEmpty(collegeCountry)) {
            return;
        }
        Long countryId = collegeCountry.getLong("id");
        updateEntry(countryId);
    }

    /**
     * 更新学历资料单据体
     */
    private void updateEntry(Long countryId) {
        IDataModel dataModel = this.getModel();
        AbstractFormDataModel model = ((AbstractFormDataModel)dataModel);
        // Existing rows are always deleted first, so any attachments already in the entry are
        // dropped whenever the rebuild runs.
        model.deleteEntryData(ENTRY_EXPCERT);
        TableValueSetter vs = new TableValueSetter();

        // 获取证件类型
        Set<Long> certtypeNumSet;
        Map<Long, DynamicObject> certtypeMap;

        // The country is compared with the China id constant: that branch builds three rows
        // (indices 0 to 2), and any other country builds two (indices 0 and 1).
        if (BaseDataConstants.BD_COUNTRY_ID_CHINA.equals(countryId)) {
            // 国内学历资料
            certtypeNumSet =
                    ImmutableSet.of(BaseDataIdConstants.HBSS_EDUCERTTYPE_1010, BaseDataIdConstants.HBSS_EDUCERTTYPE_1020,
                            BaseDataIdConstants.HBSS_EDUCERTTYPE_1040, BaseDataIdConstants.HBSS_EDUCERTTYPE_1030);
            // Types are fetched by id from hbss_educerttype; each type passed on must be present,
            // because setTableValue reads its id.
            certtypeMap = IBaseDataDomainService.getInstance()
                    .getBaseDataInfoByIds("hbss_educerttype", certtypeNumSet, null);
            // 学历证书
            setTableValue(vs, 0, certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1010), null);
            // 学位证书
            setTableValue(vs, 1, certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1020), null);
            // 学信网资料
            setTableValue(vs, 2, certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1040), null);
        } else {
            // 国外学历资料
            certtypeNumSet = ImmutableSet.of(BaseDataIdConstants.HBSS_EDUCERTTYPE_1050, BaseDataIdConstants.HBSS_EDUCERTTYPE_1030);
            certtypeMap = IBaseDataDomainService.getInstance()
                    .getBaseDataInfoByIds("hbss_educerttype", certtypeNumSet, null);
            // 毕业证书
            setTableValue(vs, 0, certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1050), null);
            // 学位证书
            setTableValue(vs, 1, certtypeMap.get(BaseDataIdConstants.HBSS_EDUCERTTYPE_1030), null);
        }
        // All rows are created in one batch in init mode, and then the grid control is refreshed
        // with updateView.
        model.beginInit();
        model.batchCreateNewEntryRow(ENTRY_EXPCERT, vs);
        model.endInit();
        this.getView().updateView(ENTRY_EXPCERT);
    }

    /**
     * Writes one row's values into the setter at indexRow. The certificate type must not be null.
     * A non-empty attachment object also supplies the row id and attachments, and the uploader and
     * time come from its first attachment's base data.
     */
    private void setTableValue(TableValueSetter vs, int indexRow, DynamicObject certtype, DynamicObject attachment){
        vs.set("certtype", certtype.getLong("id"), indexRow);
        if (!HRObjectUtils.isEmpty(attachment)) {
            vs.set("id", attachment.getLong("id"), indexRow);
            vs.set("attachmentfield", attachment.get("attachmentfield"), indexRow);
            if (attachment.getDynamicObjectCollection("attachmentfield").size() > 0) {
                vs.set("uploaduser", attachment.getDynamicObjectCollection("attachmentfield")
                        .get(0).getDynamicObject("fbasedataid").getLong("creator.id"), indexRow);
                vs.set("uploadtime", attachment.getDynamicObjectCollection("attachmentfield")
                        .get(0).getDynamicObject("fbasedataid").getDate("modifytime"), indexRow);
            }
        }
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 未开启OCR或处于查看状态时，隐藏AI智能识别域内容
        if (!IHomToCvpAppService.getInstance().isEnableOcr() || OperationStatus.VIEW
            .equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, "ocrtip");
            this.getView().setVisible(Boolean.FALSE, "labelapocr");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // 保存成功
        if (operationResult != null && operationResult.isSuccess()) {
            FormShowParameter showParameter = getView().getFormShowParameter();
            // The "isEdit" parameter only has to be present; its value is never read.
            if (HRStringUtils.equals("save", operateKey) && showParameter.getCustomParam("isEdit") != null) {
                // 保存成功时，是否最高学历字段值为勾选状态，刷新父视图
                boolean isHighestDegree = this.getModel().getDataEntity().getBoolean("ishighestdegree");
                if (isHighestDegree) {
                    IFormView parentView = this.getView().getParentView();
                    if (parentView != null) {
                        IFormView parentViewParentView = parentView.getParentView();
                        if (parentViewParentView != null) {
                            parentViewParentView.invokeOperation("refresh");
                            // Sends the grandparent's pending actions to the client along with
                            // this form's response.
                            this.getView().sendFormAction(parentViewParentView);
                        }
                    }
                }
            }
        }

    }

    /**
     * 修改附件字段，然后自动调用 AI 识别
     */
    private void ocrWithAttachmentfield(DynamicObject certType, DynamicObjectCollection ocrFlashDys, int rowIndex) {
        // Nothing happens without a certificate type or at least one newly added attachment.
        if (HRObjectUtils.isEmpty(certType) || CollectionUtils.isEmpty(ocrFlashDys)) {
            return;
        }

        // Collects URLs only for the newly added attachments, not for files already on the row.
        Object[] urls = ocrFlashDys.stream()
                .map(ocrFlashDy -> ocrFlashDy.getDynamicObject("fbasedataid").getString("url"))
                .toArray();
        IFormView view = this.getView();
        // 如果有子页面优先用子页面
        IPageCache pageCache = view.getPageCache();
        // When the page cache holds "att_page_id", the loading tip is shown on that child view;
        // OCR, AI collection and hideLoading still use this form's own view.
        String attPageId = pageCache.get("att_page_id");
        if (HRStringUtils.isNotEmpty(attPageId)) {
            view = view.getView(attPageId);
        }

        // The certificate type id, as a string, picks the recognition path; any other type gets no
        // recognition at all.
        switch ((certType.getString("id"))) {
            // 学历证书
            case "1010":

                // Recognition proceeds if the Diploma OCR service is enabled or AI collection is
                // enabled for the onboarding bill; with both off it returns before any loading is
                // shown.
                if ((!IHomToCvpAppService.getInstance().isEnableOcr("OPM-Diploma") &&
                        !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()))) {
                    return;
                }

                // The tip text depends on which of the two features is enabled.
                LocaleString tipsDiploma = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()),
                        IHomToCvpAppService.getInstance().isEnableOcr("OPM-Diploma"));

                // OCR is requested even when only AI collection is on; its result arrives in
                // clientCallBack under the "OPM-Diploma" name.
                OcrToBusinessUtils.ocrWithData(urls, "hcf_caneduexp", "OPM-Diploma", getView());
                // AI 识别采集
                if(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())){
                    view.showLoading(tipsDiploma);
                    // AI collection gets only the new attachments and the row index, with
                    // "diploma" as the kind.
                    CertAgentRecognitionUtils.dealAIDetectInfoAttachmentField(ocrFlashDys,getView(),"diploma",rowIndex);
                }
                // hideLoading runs on every path that reaches it, even when no loading tip was
                // shown.
                this.getView().hideLoading();
                break;
            // 学位证书
            case "1020":

                // Follows the diploma case, with the degree OCR service name and
                // "degreeCertificate" as the kind.
                if ((!IHomToCvpAppService.getInstance().isEnableOcr("OPM-CertificateOfDegree") &&
                        !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()))) {
                    return;
                }

                LocaleString tipDegree = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView()),
                        IHomToCvpAppService.getInstance().isEnableOcr("OPM-CertificateOfDegree"));
                OcrToBusinessUtils.ocrWithData(urls, "hcf_caneduexp", "OPM-CertificateOfDegree", getView());
                if(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(getView())){
                    view.showLoading(tipDegree);
                    CertAgentRecognitionUtils.dealAIDetectInfoAttachmentField(ocrFlashDys,getView(),"degreeCertificate",rowIndex);
                }
                this.getView().hideLoading();
                break;
            default:
                break;

        }
    }


    /**
     * 刷新分录行
     */
    private void refreshEntryRow(int rowIndex, DynamicObjectCollection newAttachDys) {
        // An empty list clears both the uploader and the time. Otherwise both come from the first
        // attachment (creator id and modify time), whatever the number of files.
        if (CollectionUtils.isEmpty(newAttachDys)) {
            this.getModel().setValue("uploaduser", null, rowIndex);
            this.getModel().setValue("uploadtime", null, rowIndex);
        } else {
            this.getModel().setValue("uploaduser", newAttachDys
                    .get(0).getDynamicObject("fbasedataid").getDynamicObject("creator").getLong("id"), rowIndex);

            this.getModel().setValue("uploadtime", newAttachDys
                    .get(0).getDynamicObject("fbasedataid").getDate("modifytime"), rowIndex);
        }
    }

    /**
     * @param value OCR识别出的数据，为空时不填充
     */
    private void setFieldValueWithOcr(String fieldName, Object value) {
        // Empty recognition values are skipped, so a partial OCR result never blanks a field that
        // already holds a value.
        if (!HRObjectUtils.isEmpty(value)) {
            this.getModel().setValue(fieldName, value);
        }
    }

    /**
     * @param value OCR识别出的数据，为空时不填充
     */
    private void setFieldValueWithOcr(String fieldName, Object value, int rowIndex) {
        // Row-level variant that writes only to the given entry row, with the same empty-value
        // skip.
        if (!HRObjectUtils.isEmpty(value)) {
            this.getModel().setValue(fieldName, value, rowIndex);
        }
    }


}

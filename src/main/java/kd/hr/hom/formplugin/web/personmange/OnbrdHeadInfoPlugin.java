/*
 * Fills the header of an onboarding record page from the onboarding bill whose id arrives in the
 * "id" custom parameter. afterCreateNewData looks the bill up once: when none is found only the
 * new-record panel shows, filled from the "billno" parameter, the current user and the current
 * time; otherwise the two view panels are filled from the loaded bill with labels, a QR code of
 * the bill number and a status label chosen by enrollment status. The photo field starts locked
 * for an existing bill and unlocks after the "modify" operation. Each photo change is face-checked
 * when recognition is on and is written straight back to the bill.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomFaceDetectService;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.hr.hom.formplugin.web.activity.AbstractOnbrdHeadPlugin;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * 入职档案信息实体页面
 */
public final class OnbrdHeadInfoPlugin extends AbstractOnbrdHeadPlugin {
    private static final Log LOG = LogFactory.getLog(OnbrdHeadInfoPlugin.class);
    /**
     * Keys of the three panels, switched as a group: PANEL_NEW is visible only when no bill is
     * found, and the two view panels only when one is.
     */
    private static final String PANEL_NEW = "panel_new";
    private static final String PANEL_VIEWA = "panel_viewa";
    private static final String PANEL_VIEWB = "panel_viewb";
    /**
     * Fields requested in the single bill lookup; the panel fillers read the bill only through
     * this query, so a new label reading another bill field needs its field added here.
     */
    private static final String PROPERTIES_SELECTED
            = "billno,creator,createtime,ba_em_name,onbrdtype,org,enrollstatus,gender,ba_e_laborrelstatus,phone,peremail,validuntil,starttime,b_effectivedate,processstatus,candidate.number,onbrdtype.name,picturefield,nationality,viewtype";
    /**
     * Key of the creation-time label in the new-record panel.
     */
    private static final String NEW_CREATETIME = "new_createtime";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        IFormView formView = this.getView();
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("id"));
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        String viewType = (String) formShowParameter.getCustomParam("viewtype");
        // Only the AGAIN view type sets a caption; any other value, including none, leaves
        // "viewtypename" as the form defines it.
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            setLabelText("viewtypename", ViewTypeEnum.AGAIN.getDesc());
        }
        DynamicObject onbrdBillInfo =
                IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SELECTED, new QFilter[]{qFilter});
        // An empty lookup result (no bill with this id) is the only path to the new-record panel,
        // and only that path logs the id.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            LOG.info("Can not find OnbrdBill By the PkId " + onbrdId);
            formView.setVisible(Boolean.TRUE, PANEL_NEW);
            formView.setVisible(Boolean.FALSE, PANEL_VIEWA, PANEL_VIEWB);
            setFieldValueWithPanelNew();
        } else {
            formView.setVisible(Boolean.FALSE, PANEL_NEW);
            formView.setVisible(Boolean.TRUE, PANEL_VIEWA, PANEL_VIEWB);
            setFieldValueWithPanelViewA(onbrdBillInfo);
            setFieldValueWithPanelViewB(onbrdBillInfo);
            // The photo of an existing bill stays read-only until the "modify" operation unlocks
            // it in afterDoOperation.
            formView.setEnable(Boolean.FALSE, "picturefield");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("modify".equals(afterDoOperationEventArgs.getOperateKey())) {
            getView().setEnable(Boolean.TRUE, "picturefield");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (StringUtils.equals(name, "picturefield")) {
            String relativeUrl = this.getModel().getDataEntity().getString("picturefield");
            // A cleared photo skips the face check but still reaches the save below, so clearing
            // is persisted as well.
            if (HRStringUtils.isNotEmpty(relativeUrl)) {
                String imageUrl = FileServiceUtils.getImageFullUrl(relativeUrl);
                // The face check runs only when the recognition service reports it is enabled; a
                // photo without a face gets a tip but is still saved.
                if (IHomToCvpAppService.getInstance().ocrIsEnable()) {
                    FaceDetectResult faceDetectResult = IHomFaceDetectService.getInstance().detectFaceImage(imageUrl);
                    LOG.info("===faceDetectResult.errorCode:{}===", faceDetectResult.getErrorCode());
                    LOG.info("===faceDetectResult.description:{}==", faceDetectResult.getDescription());
                    if (!faceDetectResult.isRightFacePhoto()) {
                        this.getView().showTipNotification(
                            ResManager.loadKDString("未识别到人像内容，请上传人像图片。", "OnbrdInfoEdit_7", "hr-hom-formplugin",
                                new Object[0]));
                    }
                }
            }
            // Persists only the photo column: an object is built for the bill id from the show
            // parameter, given the id and the first change's new value, and saved through the
            // domain service, so no separate save operation is needed; with an empty change set
            // nothing is written.
            if (args.getChangeSet().length > 0) {
                Object newValue = args.getChangeSet()[0].getNewValue();
                Object id = this.getView().getFormShowParameter().getCustomParams().get("id");
                DynamicObject dyo = new OnbrdBillRepository().generateDynamicObject(id, "picturefield");
                dyo.set("id", id);
                dyo.set("picturefield", newValue);
                IOnbrdBillDomainService.getInstance().saveOnbrdBillInfo(dyo);
            }
        }
    }

    /**
     * New-record panel: bill number comes from the "billno" show parameter, creator from the
     * current request's user, and creation time is now, formatted with the format of the
     * createtime field of hom_onbrdinfo.
     */
    private void setFieldValueWithPanelNew() {
        setLabelText("new_billno", (String) getView().getFormShowParameter().getCustomParam("billno"));
        setLabelText("new_creator", RequestContext.get().getUserName());
        setLabelText(NEW_CREATETIME, HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "createtime", new Date()));
    }

    /**
     * First view panel: photo, shortened name, bill number, organization, creator, creation time,
     * QR code, enrollment status and view type, all read from the loaded bill.
     */
    private void setFieldValueWithPanelViewA(DynamicObject onbrdBillInfo) {
        this.getModel().beginInit();
        this.getModel().setValue("picturefield", onbrdBillInfo.getString("picturefield"));
        this.getModel().endInit();
        String name = onbrdBillInfo.getString("ba_em_name");
        // Names longer than 50 characters are cut to 50 and followed by "...", so a 60-character
        // name shows as 53 characters; 50 or fewer show unchanged, and the same rule is applied in
        // the second panel.
        if (HRStringUtils.isNotEmpty(name) && name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        setLabelText("view_name", name);
        String billNo = onbrdBillInfo.getString("billno");
        setLabelText("view_billno", billNo);
        setLabelText("view_org", onbrdBillInfo.getString("org.name"));
        setLabelText("view_creator", onbrdBillInfo.getString("creator.name"));
        Date createTime = onbrdBillInfo.getDate("createtime");
        // A missing creation time gives an empty label instead of being passed to the formatter.
        setLabelText("view_createtime",
                createTime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "createtime", createTime) : "");
        // 设置二维码
        QRCode code = (QRCode) this.getView().getControl("barcode");
        code.setUrl(billNo);
        code.setValue(billNo);

        // setLabelStyle shows exactly one of the three status labels and returns its key, so the
        // status text is written into the visible one.
        String key = setLabelStyle(onbrdBillInfo.getString("enrollstatus"));
        setLabelText(key,
                ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "enrollstatus",
                        onbrdBillInfo.getString("enrollstatus")));

        // The stored view-type code is shown as its dropdown display name from hom_onbrdbilltpl.
        String viewType = onbrdBillInfo.getString("viewtype");
        String dropdownListNameByCode = ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "viewtype", viewType);
        setLabelText("viewtype", dropdownListNameByCode);
    }

    /**
     * Second view panel: for each optional field, a blank value hides its row, while the label is
     * still set, so absent data leaves no empty rows.
     */
    private void setFieldValueWithPanelViewB(DynamicObject onbrdBillInfo) {
        String name = onbrdBillInfo.getString("ba_em_name");
        if (HRStringUtils.isNotEmpty(name) && name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        setLabelText("name", name);
        setLabelText("candidatenumber", onbrdBillInfo.getString("candidate.number"));
        if (StringUtils.isBlank(onbrdBillInfo.getString("candidate.number"))) {
            getView().setVisible(Boolean.FALSE, "flexpanelap211");
        }
        if (StringUtils.isBlank(onbrdBillInfo.getString("gender.name"))) {
            getView().setVisible(Boolean.FALSE, "genderpanelap");
        }
        setLabelText("gender", onbrdBillInfo.getString("gender.name"));

        // For the onboarding type the label control itself is hidden, not a surrounding panel.
        if (StringUtils.isBlank(onbrdBillInfo.getString("onbrdtype.name"))) {
            getView().setVisible(Boolean.FALSE, "onbrdtypename");
        }
        setLabelText("onbrdtypename", onbrdBillInfo.getString("onbrdtype.name"));
        if (StringUtils.isBlank(onbrdBillInfo.getString("phone"))) {
            getView().setVisible(Boolean.FALSE, "phonepanelap");
        }
        // Phone and email go into model fields rather than labels; email is read from peremail.
        this.getModel().setValue("phone", onbrdBillInfo.getString("phone"));
        this.getModel().setValue("email", onbrdBillInfo.getString("peremail"));
        if (HRStringUtils.isEmpty(onbrdBillInfo.getString("peremail"))) {
            getView().setVisible(Boolean.FALSE, "emailpanelap");
        }
        // Nationality is a reference object; when present its name is shown in the current locale.
        DynamicObject nationality = onbrdBillInfo.getDynamicObject("nationality");
        if (HRObjectUtils.isEmpty(nationality)) {
            getView().setVisible(Boolean.FALSE, "nationalitypanelap");
        } else {
            setLabelText("nationality", nationality.getLocaleString("name").getLocaleValue());
        }
        // Dates follow one pattern: formatted with their own field's format, or an empty string
        // plus a hidden row when null (validuntil hides flexpanelap21, starttime flexpanelap22,
        // b_effectivedate flexpanelap23).
        Date validtime = onbrdBillInfo.getDate("validuntil");
        setLabelText("validtime",
                validtime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "validuntil", validtime) : "");
        if (validtime == null) {
            getView().setVisible(Boolean.FALSE, "flexpanelap21");
        }
        Date starttime = onbrdBillInfo.getDate("starttime");
        setLabelText("starttime",
                starttime != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "starttime", starttime) : "");
        if (starttime == null) {
            getView().setVisible(Boolean.FALSE, "flexpanelap22");
        }
        setLabelText("processstatus",
                ComboPropValueUtils.getDropdownListNameByCode("hom_onbrdbilltpl", "processstatus",
                        onbrdBillInfo.getString("processstatus")));
        Date effectdate = onbrdBillInfo.getDate("b_effectivedate");
        setLabelText("effectdate",
                effectdate != null ? HRInteDateTimeUtil.formatDate("hom_onbrdinfo", "b_effectivedate", effectdate) : "");
        if (effectdate == null) {
            getView().setVisible(Boolean.FALSE, "flexpanelap23");
        }
    }

    /**
     * Looks the key up as a control and casts it to Label; a key with no control on the form is
     * ignored, so the fillers can set labels that only one layout contains.
     */
    private void setLabelText(String key, String value) {
        Label label = (Label) this.getView().getControl(key);
        if (label != null) {
            label.setText(value);
        }
    }

    /**
     * Maps an enrollment status code to one of view_has, view_break or view_enrollstatus, hides
     * the other two and view_exception, and returns the shown key; for example the HAS_ONBRD code
     * shows view_has and returns "view_has", while every code other than HAS_ONBRD and BREAK_UP
     * falls through to view_enrollstatus.
     */
    private String setLabelStyle(String key) {
        if (key.equals(OnbrdStatusEnum.HAS_ONBRD.toString())) {
            getView().setVisible(Boolean.FALSE, new String[]{"view_enrollstatus"});
            getView().setVisible(Boolean.FALSE, new String[]{"view_break", "view_exception"});
            getView().setVisible(Boolean.TRUE, new String[]{"view_has"});
            return "view_has";
        }
        if (key.equals(OnbrdStatusEnum.BREAK_UP.toString())) {
            getView().setVisible(Boolean.FALSE, new String[]{"view_has", "view_exception"});
            getView().setVisible(Boolean.FALSE, new String[]{"view_enrollstatus"});
            getView().setVisible(Boolean.TRUE, new String[]{"view_break"});
            return "view_break";
        }
        getView().setVisible(Boolean.FALSE, new String[]{"view_break"});
        getView().setVisible(Boolean.FALSE, new String[]{"view_has", "view_exception"});

        getView().setVisible(Boolean.TRUE, new String[]{"view_enrollstatus"});
        return "view_enrollstatus";
    }
}

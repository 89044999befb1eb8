/*
 * A mobile bill form that shows and handles one onboarding activity. preOpenForm builds the
 * caption from the cooperation record. afterBindData loads the activity detail, fills the header
 * card and status label, checks the activity instance with init, and then tries to take a data
 * lock on the activity. If the lock or the task status forbids handling, the form becomes
 * view-only and the consent and transfer buttons are hidden. afterDoOperation closes the form
 * after a successful consent or transfer, and beforeClosed releases the lock taken while binding.
 */
package kd.hr.hom.formplugin.web.activity.mob;

import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.common.enums.LabelStyleEnum;
import kd.hr.hom.common.util.CreateLabelApUtils;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

public final class HandleDetailMobPlugin extends AbstractMobBillPlugIn {
    private static final Log LOG = LogFactory.getLog(HandleDetailMobPlugin.class);
    private static final String REMARKS = "remarks";
    private static final String REMARKS_STRING = "_";
    //转交
    private static final String TRANSFER = "transfer";
    //同意
    private static final String CONSENT = "consent";
    static final String ATTACHMENT_PANEL = "attachmentpanel";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // 增加对标题-入职人员姓名的处理
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The form is assumed to be opened as a bill, so its primary key is the cooperation record
        // id.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(((BillShowParameter)formShowParameter).getPkId());
        DynamicObject onbrdDyObj = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activity.name",pkId);
        // When no cooperation record matches, the caption passed in by the caller is kept.
        if (onbrdDyObj != null) {
            //修改标题
            MobileBaseShowParameter fsp = (MobileBaseShowParameter)e.getFormShowParameter();
            // The caption is the activity name and the onboarding person's name joined by a dash,
            // for example "A-B".
            fsp.setCaption(MessageFormat.format(ResManager.loadKDString("{0}-{1}",
                            "ActivityCommonInfoServiceImpl_7", "hr-hom-business", new Object[0]),
                    onbrdDyObj.getString("activity.name"),
                    onbrdDyObj.getString("onbrdid.ba_em_name")));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The same activity id is used to read the detail here, to take the lock below and to
        // release it in beforeClosed.
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        DynamicObject activityDetail = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);
        // The header card and status label are filled only for an existing detail; a null detail
        // is reported by init just after.
        if (Objects.nonNull(activityDetail)) {
            buildMobileHeadCard(activityDetail);
            setActivityStatus(activityDetail);
        }
        // init returns false when the detail or its activity instance is missing, and then no lock
        // is attempted.
        if (!init(activityDetail)) {
            return;
        }
        // The lock is keyed by the activity id and the "transfer" action under
        // KEY_DATAMUTEX_ACTIVITY on hom_activebase; false means it could not be obtained.
        boolean locked = CommonService.tryRequireLockWithOnbrdBill(entryId, "transfer", "KEY_DATAMUTEX_ACTIVITY", this.getView(), "hom_activebase");
        LOG.info("HandleDetailPlugin_afterBindData_flag:{}", locked);
        if (!locked) {
            // Without the lock the form is view-only: consent and transfer are hidden, and
            // attachments and remarks are disabled.
            getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(Boolean.FALSE, new String[]{"transfer", "consent"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"attachmentpanel", "remarks"});
        }
        // The setValue calls made while binding (enrollstatus, remarks) would otherwise leave the
        // model marked as changed.
        getView().getModel().setDataChanged(false);
    }

    private void buildMobileHeadCard(DynamicObject activityDetail) {
        // The activity detail is expected to always carry an onboarding bill; there is no null
        // check here.
        DynamicObject onboard = activityDetail.getDynamicObject("onbrdid");
        String ondStatus = onboard.getString("enrollstatus");
        // 设置入职申请单的状态字段
        this.getView().getModel().setValue("enrollstatus", ondStatus);

        //填充图片
        try {
            // A failure while loading the picture is only logged, so the text labels below are
            // still filled.
            Image handlerPictureField = (Image)this.getView().getControl("imageap");
            String pictureFieldUrl = onboard.getString("picturefield");
            String imgUrl = HRImageUrlUtil.getImageFullUrl(pictureFieldUrl);
            handlerPictureField.setUrl(imgUrl);
        } catch (Exception exception) {
            LOG.error("fillBillInfo_pictureFieldImage_error:", exception);
        }
        // 填充文字信息
        this.setLabelText(onboard, "ba_em_name", "name_lab");
        // Each label is hidden when its field is empty, except the position label, which falls
        // back to the job name.
        this.setLabelText(onboard, "candidate.number", "empnumber_lab");
        this.setLabelText(onboard, "acompany.name", "company_lab");
        this.setLabelText(onboard, "ba_po_adminorg.name", "adminorg_lab");
        this.setLabelText(onboard, "ba_po_position.name", "pos_lab");
    }

    private void setLabelText(DynamicObject onboard, String filedName, String labelName) {
        String labelText = onboard.getString(filedName);
        Label label = (Label)this.getView().getControl(labelName);
        if (HRStringUtils.isNotEmpty(labelText)) {
            label.setText(labelText);
        } else {
            // 标签没有值时，判断是岗位，如果岗位为空，则取职务，如果两者都为空，则不显示
            if ("ba_po_position.name".equals(filedName)) {
                String jobText = onboard.getString("ba_po_job.name");
                if (HRStringUtils.isNotEmpty(jobText)) {
                    label.setText(jobText);
                } else {
                    // With neither position nor job, "shulab" is hidden together with the position
                    // label.
                    this.getView().setVisible(false, new String[]{labelName, "shulab"});
                }

            } else {
                this.getView().setVisible(false, new String[]{labelName});
            }
        }
    }

    private boolean init(DynamicObject activityDetail) {
        if (Objects.isNull(activityDetail)) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据库中找不到对应记录。", "HandleDetailPlugin_0", "hr-hom-formplugin", new Object[0]));
            return false;
        }
        // 现在的状态
        DynamicObject activityIns = activityDetail.getDynamicObject("activityins");
        if (Objects.isNull(activityIns)) {
            this.getView().showErrorNotification(ResManager.loadKDString("未找到对应的活动实例记录。", "HandleDetailPlugin_1", "hr-hom-formplugin", new Object[0]));
            return false;
        }

        String taskStatus = activityIns.getString("taskstatus");
        // The task status is kept in the page cache under "taskstatus" for later requests of this
        // view.
        this.getView().getPageCache().put("taskstatus", taskStatus);
        // 非处理中、已驳回状态时，备注置灰并隐藏同意、转交按钮
        if (!Arrays.asList(new String[]{ActivityStatusEnum.PROCESSING.getValue(), ActivityStatusEnum.REJECTED.getValue()}).contains(taskStatus)) {
            // Only processing and rejected activities stay editable; for example, a completed one
            // gets read-only remarks and no consent or transfer button.
            String remark = activityDetail.getString("remarks");
            if (HRStringUtils.isEmpty(remark)) {
                // An empty remark is shown as "_" so the disabled field is not blank.
                remark = "_";
            }

            this.getView().getModel().setValue("remarks", remark);
            this.getView().setEnable(Boolean.FALSE, new String[]{"remarks"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"consent",TRANSFER});
        }

        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // Each operation branch acts only when an operation result exists and reports success; a
        // failed operation leaves the form open.
        if ("consent".equals(operateKey) && !HRObjectUtils.isEmpty(opResult)) {
            if (opResult.isSuccess()) {
                // When SSCCommonUtil reports the show parameter's app id as hstc, the parent first
                // receives {opkey=consent, success=true}; otherwise the form just closes.
                boolean hstcApp = SSCCommonUtil.showParameterAppIdIsHstc(getView());
                if (hstcApp) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("opkey", "consent");
                    result.put("success", "true");
                    getView().returnDataToParent(result);
                    getView().close();
                    return;
                }
                getView().close();
            }
        }
        if (TRANSFER.equals(operateKey) && !HRObjectUtils.isEmpty(opResult)) {
            if (opResult.isSuccess()) {
                this.getView().close();
            }
        }
        if ("save".equals(operateKey) && !HRObjectUtils.isEmpty(opResult)) {
            if (opResult.isSuccess()) {
                // A successful save refreshes the form instead of closing it.
                this.getView().updateView();
            }
        }
    }

    private void setActivityStatus(DynamicObject activityDetail) {
        // The task status is read through the activityins reference of the detail.
        String activityStatus = activityDetail.getString("activityins.taskstatus");// 任务状态
        if (activityStatus == null) {
            return;
        }
        LabelStyleEnum statusNumber;

        // 活动已完成或已终止时，置为查看状态并隐藏按钮
        if (ActivityStatusEnum.COMPLETED.getValue().equals(activityStatus) || ActivityStatusEnum.TERMINATED.getValue()
                .equals(activityStatus)) {
            // Completed or terminated activities become view-only, and the whole mobile toolbar is
            // hidden.
            getView().setStatus(OperationStatus.VIEW);
            getView().setVisible(false, "mtoolbarap");
            getView().setEnable(Boolean.valueOf(false), new String[]{"attachmentpanel", "remarks"});
        }
        //设置Label动态样式
        statusNumber = LabelStyleEnum.getEnumByStatusNumber(ActivityNum.STATUS_NUMBER_MAP.get(activityStatus));
        // The label style comes from mapping the status through ActivityNum.STATUS_NUMBER_MAP into
        // LabelStyleEnum, and the text comes from STATUS_MAP; a status missing from STATUS_MAP
        // yields a null text.
        CreateLabelApUtils.createLabelAp(getView(), "activitystatus_lab", statusNumber, STATUS_MAP.get(activityStatus));
    }

    // 各活动状态的显示名称
    public Map<String, String> STATUS_MAP = new ConcurrentHashMap<String, String>(new ImmutableMap.Builder()
            .put(ActivityStatusEnum.TOASSIGN.getValue(),
                    ResManager.loadKDString("待分配", "ActivityNum_0", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.PROCESSING.getValue(),
                    ResManager.loadKDString("处理中", "ActivityNum_1", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.COMPLETED.getValue(),
                    ResManager.loadKDString("已完成", "ActivityNum_2", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.REJECTED.getValue(),
                    ResManager.loadKDString("已驳回", "ActivityNum_3", "hr-hom-business", new Object[0]))
            .put(ActivityStatusEnum.TERMINATED.getValue(),
                    ResManager.loadKDString("已终止", "ActivityNum_4", "hr-hom-business", new Object[0]))
            .build());

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // The changed flag is cleared before closing, so the remarks and attachment edits are not
        // treated as unsaved.
        getView().getModel().setDataChanged(false);
        // 防并发锁的释放
        Long id = IActivityCommonInfoService.getInstance().getActivityId(getView());
        // This releases the lock from afterBindData, using the same id, lock key, entity and
        // "transfer" action.
        CommonService.releaseLockWithOnbrdBill(id, "KEY_DATAMUTEX_ACTIVITY", "hom_activebase", TRANSFER, getView());
    }
}

/*
 * Fills the read-only header card of an onboarding activity page with the onboarding bill's
 * personal details and the activity's handlers, timing and deadline. afterCreateNewData loads the
 * bill by the id custom parameter and the activity overview filtered by that bill.
 * setHeadInfoValue then writes the bill labels first, and the flow labels only when an overview
 * exists. The activity to show comes from the activity.id custom parameter, which selects the
 * matching row of the overview's entry entity. Timing comes from SSC SLA data when the activity
 * instance carries an SSC task id; otherwise it is computed locally.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.LabelStyleEnum;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.hr.hom.common.util.CreateLabelApUtils;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 提示卡片信息
 */
public final class OnbrdActivityHeadPlugin extends AbstractOnbrdHeadPlugin {

    private static final Log LOG = LogFactory.getLog(OnbrdActivityHeadPlugin.class);

    /**
     * Panel keys toggled in pairs. The deadline and remaining-time pair shows only while the task
     * is neither completed nor terminated, and the handle-time pair shows only once it is
     * completed.
     */
    private static final String LATESTDEADLINEAP = "latestdeadlineap";

    private static final String REMAININGTIMEAP = "remainingtimeap";

    private static final String HANDLETIMEAP = "handletimeap";

    private static final String ACTIVITYTIMEAP = "activitytimeap";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        // 入职单信息(不含checkinfo字段)
        DynamicObject onbrdObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById(
        		/* formatter:off */
        		"ba_em_name,billno,barcode,org.name,creator.name,createtime,picturefield," +
                "resumeno,gender,phone,peremail,validuntil,starttime,b_effectivedate,enrollstatus," +
                "ba_e_laborrelstatus,ba_po_position.name,acompany.name,ba_po_adminorg.name," +
                "checkinstatus,candidate.number,onbrdtype.name,picturefield," +
                "processstatus," +
    			"handler.picturefield," + "handler.name," + "handler.number," + "ba_po_job.name," +"viewtype",
    			/* formatter:on */
                onbrdId);
        //流程
        QFilter onbrdFilter = new QFilter("onbrd", "=", onbrdId);
        // The overview is found by onboarding bill, not by activity. The activity row is picked
        // later from its entry entity, and a missing overview is handled in setHeadInfoValue.
        DynamicObject activityOverviewDy =
            IActivityDomainService.getInstance().findActivityInfo(
                "id,activityscheme,entryentity.activity,entryentity.activityins,"
                    + "entryentity.createtime,entryentity.latestdeadline,entryentity.bindbizbillid,taskstatus",
                onbrdFilter);
        setHeadInfoValue(this.getView(), onbrdObj,activityOverviewDy);
    }

    private void setHeadInfoValue(IFormView view, DynamicObject onbrdObj,DynamicObject activityOverviewDy) {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // activity.id must be a Long in the custom parameters. It drives both the displayed
        // activity name and the entry-row lookup.
        Long activityId = (Long)customParams.get("activity.id");
        // Bill details are filled even when no overview exists, so the personal part of the card
        // still shows without flow data.
        fillBillInfo(view, onbrdObj, customParams, activityId);
        if(activityOverviewDy == null){
            LOG.warn("activityOverviewDy is null activityId:{}",activityId);
            return;
        }
        fillFlowInfo(view,activityOverviewDy,activityId);
    }

    private void fillFlowInfo(IFormView view, DynamicObject activityOverviewDy,Long activityId){
        //流程信息
            DynamicObjectCollection entryEntityDys = activityOverviewDy.getDynamicObjectCollection("entryentity");
            // Rows are matched on activity.id; if several match, only the first is used.
            List<DynamicObject> activityNameList =
                entryEntityDys.stream().filter(dy -> activityId.equals(dy.getLong("activity.id")))
                    .collect(Collectors.toList());
            // With no matching row, or no activity instance below, the flow labels keep their
            // defaults and only a warning is logged.
            if (CollectionUtils.isEmpty(activityNameList)) {
                LOG.warn("activityNameList is null activityId:{}",activityId);
                return;
            }
            DynamicObject activityDetailDy = activityNameList.get(0);
            DynamicObject activityins = activityDetailDy.getDynamicObject("activityins");
            if(ObjectUtils.isEmpty(activityins)){
                LOG.warn("activityins is null activityId:{}",activityId);
                return;
            }
            Label handlerLabel =
                (Label)view.getControl("handlers");
            StringBuilder str = new StringBuilder();
            // Handler names are joined with semicolons and the trailing one is removed, e.g.
            // handlers A and B give "A;B;" then "A;B". Entries without base data are skipped, and
            // the label is left untouched when no names are found.
            DynamicObjectCollection handlersDys = activityins.getDynamicObjectCollection("handlers");
            if (!CollectionUtils.isEmpty(handlersDys)) {
                for (DynamicObject handlersDy : handlersDys) {
                    if (handlersDy.getDynamicObject("fbasedataid") != null) {
                        str.append(handlersDy.getDynamicObject("fbasedataid").getString("name")).append(';');
                    }
                }
            }
            if (StringUtils.isNotBlank(str)) {
                str.deleteCharAt(str.length() - 1);
                handlerLabel.setText(str.toString());
            }
            Date createTime = activityins.getDate("createtime");
            Date handleTime = activityins.getDate("handletime");
            Date latestDeadline = activityDetailDy.getDate("latestdeadline");
            // Local SLA values measure consumed time from instance creation to handling, and
            // remaining time from now to the latest deadline, both formatted by
            // DateUtils.getDayAndHour.
            SLATimeInfoDTO slaTimeInfoDto = new SLATimeInfoDTO();
            slaTimeInfoDto.setCreateTime(createTime);
            slaTimeInfoDto.setRealFinishTime(handleTime);
            slaTimeInfoDto.setLatestdFinishTime(latestDeadline);
            slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(createTime, handleTime));
            slaTimeInfoDto.setRemainingDays(DateUtils.getDayAndHour(new Date(), latestDeadline));
            long sscTaskId = activityDetailDy.getLong("activityins.ssctaskid");
            // When the instance has an SSC task, the SSC SLA record replaces the local one. Its
            // real finish time and consumed time are still reset from this instance's handle time.
            // If SSC returns no record for the task, the local values stay.
            if (!HOMObjectUtils.isEmptyWithDynamicObjectField(sscTaskId)) {
                Map<Long, SLATimeInfoDTO> slaInfoMap =
                    SSCSLAServiceHelper.getSLAInfoByIds(Collections.singletonList(sscTaskId));
                SLATimeInfoDTO slaTimeInfo = slaInfoMap.get(sscTaskId);
                if (!HRObjectUtils.isEmpty(slaTimeInfo)) {
                    slaTimeInfoDto = slaTimeInfo;
                    slaTimeInfoDto.setRealFinishTime(handleTime);
                    slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(slaTimeInfo.getCreateTime(), handleTime));
                }
            }
            Label startDateLabel = (Label)view.getControl("createtime");
            // Each date is formatted against the entity and field it came from, so the label
            // follows that field's configured format; a null date becomes empty text.
            startDateLabel.setText(createTime == null ? "" : HRInteDateTimeUtil.formatDate(activityins.getDataEntityType().getName(),
                    "createtime", createTime));
            String taskStatus = activityins.getString("taskstatus");
            // A completed activity shows its handle time and consumed time; any other status shows
            // the deadline and remaining time instead.
            if(ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)){
                getView().setVisible(Boolean.TRUE, HANDLETIMEAP, ACTIVITYTIMEAP);
                Label handleTimeLabel = (Label)view.getControl("handletime");
                handleTimeLabel.setText(handleTime == null ? "" : HRInteDateTimeUtil.formatDate(activityins.getDataEntityType().getName(),
                        "handletime", handleTime));
                Label activityTimeLabel = (Label)view.getControl("activitytime");
                activityTimeLabel.setText(slaTimeInfoDto.getConsumingDays());
            }else{
                getView().setVisible(Boolean.FALSE, HANDLETIMEAP, ACTIVITYTIMEAP);
                Label latestDeadlineLabel = (Label)view.getControl("latestdeadline");
                // The deadline is formatted with the overview entity's name because latestdeadline
                // is read from its entry row, not from the activity instance.
                latestDeadlineLabel.setText(latestDeadline == null ? "" : HRInteDateTimeUtil.formatDate(activityOverviewDy.getDataEntityType().getName(),
                        "latestdeadline", latestDeadline));
                Label remainingTimeLabel = (Label)view.getControl("dayremaining");
                String dateStr = slaTimeInfoDto.getRemainingDays();
                remainingTimeLabel.setText(dateStr);
            }
            // The deadline and remaining-time panels are hidden for both completed and terminated
            // tasks. A terminated task therefore shows neither timing pair, even though the else
            // branch above has filled the deadline labels.
            getView().setVisible(
                !Arrays.asList(ActivityStatusEnum.COMPLETED.getValue(), ActivityStatusEnum.TERMINATED.getValue())
                    .contains(taskStatus),
                LATESTDEADLINEAP, REMAININGTIMEAP);

    }


    private void fillBillInfo(IFormView view, DynamicObject onbrdObj, Map<String, Object> customParams,Long activityId) {
        // Avatar errors are caught and logged, so a bad image URL does not stop the rest of the
        // card from being filled.
        try {
            String pictureField = onbrdObj.getString("picturefield");
            if (StringUtils.isNotBlank(pictureField)) {
                // 头像
                Image pictureFieldImage = (Image)view.getControl("picturefield");
                pictureFieldImage.setUrl(HRImageUrlUtil.getImageFullUrl(onbrdObj.getString("picturefield")));
            }

        } catch (Exception exception) {
            LOG.error("fillBillInfo_pictureFieldImage_error:", exception);
        }
         // 活动名称
        Label activityNameLabel = (Label)view.getControl("activityname");
        activityNameLabel.setText(getActivityName(activityId));
        // Adds the coloured status label only when the opener supplied a status description.
        setActivityStatus(customParams);
        // 基本信息
        setTextValue(view, onbrdObj, "name1", "ba_em_name");
        setTextValue(view, onbrdObj, "candidatenumber", "candidate.number");
        LOG.info("============================= candidate.number:{}, onbrdId:{} =============================",
            onbrdObj.getString("candidate.number"), onbrdObj.getString("id"));
        // Each optional item below follows the same rule: set the text, and hide its panel when
        // the source value is blank so no empty row shows.
        if (StringUtils.isBlank(onbrdObj.getString("candidate.number"))) {
            getView().setVisible(Boolean.FALSE, "flexpanelap14");
        }
        // 性别
        if (StringUtils.isBlank(onbrdObj.getString("gender.name"))) {
            getView().setVisible(Boolean.FALSE, "gender");
        }
        setTextValue(view, onbrdObj, "gender", "gender.name");
        // 人员类型
        setNameByPositionType(onbrdObj, "apositionname");
        // 入职类型
        if (StringUtils.isBlank(onbrdObj.getString("onbrdtype.name"))) {
            getView().setVisible(Boolean.FALSE, "onbrdtypename");
        }
        setTextValue(view, onbrdObj, "onbrdtypename", "onbrdtype.name");
        // 个人手机
        if (StringUtils.isBlank(onbrdObj.getString("phone"))) {
            getView().setVisible(Boolean.FALSE, "phonepanelap");
        }
        this.getModel().setValue("phone", onbrdObj.getString("phone"));
        // 个人邮箱
        if (StringUtils.isBlank(onbrdObj.getString("peremail"))) {
            getView().setVisible(Boolean.FALSE, "peremailpanelap");
        }
        this.getModel().setValue("peremail", onbrdObj.getString("peremail"));
        // 入职状态
        Label enrollStatus = (Label)view.getControl("enrollstatus");
        String formId = "hom_onbrdbilltpl";
        Map<String, String> enrollStatusComboPropValueMap = ComboPropValueUtils.comboPropValue(formId, "enrollstatus");
        // enrollstatus stores a code that the bill template's combo display map turns into text.
        // The label is hidden when the code has no display entry.
        enrollStatus.setText(enrollStatusComboPropValueMap.get(onbrdObj.getString("enrollstatus")));

        if (HRStringUtils.isEmpty(enrollStatusComboPropValueMap.get(onbrdObj.getString("enrollstatus")))) {
            this.getView().setVisible(Boolean.FALSE, "enrollstatus");
        }
        // 入职日期
        setTextValue(view, onbrdObj, "b_effectivedate", "b_effectivedate");
        if (StringUtils.isBlank(onbrdObj.getString("b_effectivedate"))) {
            getView().setVisible(Boolean.FALSE, "flexpanelap22");
        }
        // The raw value written by setTextValue above is replaced here with the date formatted by
        // the bill base entity's field format.
        Label effectDateLabel = (Label)view.getControl("b_effectivedate");
        Date effectDate = onbrdObj.getDate("b_effectivedate");
        effectDateLabel.setText(effectDate == null ? "" : HRInteDateTimeUtil.formatDate("hom_onbrdbillbase", "b_effectivedate", effectDate));
        // 合同实体
        setTextValue(view, onbrdObj, "acompany", "acompany.name");
        if (StringUtils.isBlank(onbrdObj.getString("acompany.name"))) {
            getView().setVisible(Boolean.FALSE, "flexpanelap23");
        }
        // 任职单位
        setTextValue(view, onbrdObj, "ba_po_adminorg", "ba_po_adminorg.name");
        if (StringUtils.isBlank(onbrdObj.getString("ba_po_adminorg.name"))) {
            getView().setVisible(Boolean.FALSE, "flexpanelap231");
        }
        // 负责人
        DynamicObject handler = onbrdObj.getDynamicObject("handler");
        // With no handler the whole handler panel is hidden. Otherwise the label reads the name
        // and number joined by a comma, e.g. "Name,1001".
        if (handler == null) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
        } else {
            // 负责人头像
            Image handlerPictureField = (Image)view.getControl("handlerpicturefield");
            handlerPictureField.setUrl(HRImageUrlUtil.getImageFullUrl(handler.getString("picturefield")));
            // 负责人名称
            Label handlername = (Label)view.getControl("handlername");
            String name = handler.getString("name");
            String number = handler.getString("number");
            handlername.setText(name + "," + number);
        }

        //登记方式
        String viewType = onbrdObj.getString("viewtype");
        // viewtype is also a code. It is resolved to its dropdown name on the same template, and
        // the label is hidden when that name is empty.
        String dropdownListNameByCode = ComboPropValueUtils.getDropdownListNameByCode(formId, "viewtype", viewType);
        Label viewTypeLabel = (Label)view.getControl("viewtype");
        viewTypeLabel.setText(dropdownListNameByCode);
        if (HRStringUtils.isEmpty(dropdownListNameByCode)) {
            this.getView().setVisible(Boolean.FALSE, "viewtype");
        }
    }


    /**
     * Copies one bill field unchanged into the label with the given key; that label must exist on
     * the form.
     */
    private void setTextValue(IFormView view, DynamicObject onbrdObj, String keyIdentify, String keyField) {
        Label label = (Label)view.getControl(keyIdentify);
        label.setText(onbrdObj.getString(keyField));
    }

    /**
     * The status label is built only when a description is passed. statusNumber selects the style
     * that CreateLabelApUtils applies to the activitystatus label.
     */
    private void setActivityStatus(Map<String, Object> customParams) {
        String text = (String)customParams.get("activitystatusdesc");
        if (StringUtils.isBlank(text)) {
            return;
        }
        LabelStyleEnum statusNumber = LabelStyleEnum.getEnumByStatusNumber((String)customParams.get("statusNumber"));
        CreateLabelApUtils.createLabelAp(getView(), "activitystatus", statusNumber, text);
    }

    /**
     * Preset activities take their name from ActivityNumberEnum. Any other id is read from the
     * hrcs_activity record with that primary key.
     */
    private String getActivityName(Long activityId) {
        if(!HRObjectUtils.isEmpty(ActivityNumberEnum.getEnumById(activityId))){
            return ActivityNumberEnum.getEnumById(activityId).getDesc();
        }
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hrcs_activity","id",activityId);
        return dynamicObject.getString("name");
    }
}

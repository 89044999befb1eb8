/*
 * When the appointment dispatch number changes on a form whose viewtype is "2", and only if
 * OnbrdInfoInitService reports SIHC enabled, this looks up the employee's single matching
 * appointment record and links it through the appremoverel field. If the
 * confirm_appointment_written configuration is on, linking waits for an OK/Cancel dialog. While
 * the dialog is pending, a page-cache flag cancels the next save, submit or submiteffect. The
 * confirm callback reads the record id cached with the flag, sets or clears appremoverel, and
 * drops the flag. The order of calls is propertyChanged, then appDispatchNumChange, then the query
 * and config check, then showConfirm, then confirmCallBack.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.hrpi.HrpiRepository;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * Description: 干部录用登记表
 *
 */
public final class OnboardCadreInfoEdit extends HRDataBaseEdit {

    /**
     * 页面缓存标识：任命发文文号变更后等待确认时，拦截一次保存/提交操作
     */
    private static final String APP_DISPATCH_NUM_CHANGE = "prop_change_save";

    private static final Log logger = LogFactory.getLog(OnboardCadreInfoEdit.class);


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only these three operation keys are intercepted; other operations run even while the
        // confirmation is pending.
        if(HRStringUtils.equals("save",operateKey) || HRStringUtils.equals("submit",operateKey)||
           HRStringUtils.equals("submiteffect",operateKey)){
            String appNumChange = this.getPageCache().get(APP_DISPATCH_NUM_CHANGE);
            // The flag blocks exactly one attempt and is removed here. A second save while the
            // dialog is still open is therefore not cancelled.
            if(HRStringUtils.isNotEmpty(appNumChange)){
                args.setCancel(true);
                this.getPageCache().remove(APP_DISPATCH_NUM_CHANGE);
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if(HRStringUtils.equals(name,"appdispatchnum")){
            OnbrdInfoInitService onbrdInfoInitService = new OnbrdInfoInitService();
            boolean isDeploy = onbrdInfoInitService.enableSihc();
            // With SIHC disabled, appremoverel is left untouched whatever the new number is.
            if(!isDeploy){
                return;
            }
            String viewType = getModel().getDataEntity().getString("viewtype");
            // Other view types skip the lookup entirely, so an existing appremoverel value stays
            // as it was.
            if(HRStringUtils.equals(viewType,"2")){
                // Only the first entry of the change set is handled.
                appDispatchNumChange(e.getChangeSet()[0]);

            }
        }
    }

    /**
     * 任命发文文号变更时处理
     */
    private void appDispatchNumChange(ChangeData changeData){
        // 1.获取任命发文文号
        String newDispatchNum = (String)changeData.getNewValue();
        // A null or empty number clears the link in the final else branch instead of querying.
        if(HRStringUtils.isNotEmpty(newDispatchNum)){
            DynamicObject dataEntity = getModel().getDataEntity();
            long employeeId = dataEntity.getLong("bb_em_tid.id");
            String appDispatchNum = dataEntity.getString("appdispatchnum");
            // 2.根据任命发文文号和员工ID查询任命信息
            DynamicObject appointRemoveRelObj = getAppointRemoveRelObj(appDispatchNum, employeeId);
            // A null result covers both no match and more than one match, so an ambiguous number
            // clears the link rather than picking one.
            if(appointRemoveRelObj!=null){
                // 21.跳出询问提示
                long appRemRelId = appointRemoveRelObj.getLong("id");
                // 判断是否需要确认任职情况
                if(needConfirmAppointmentWritten()){
                    // 需要确认：标记拦截保存，待确认后再设置值到表单
                    this.getPageCache().put(APP_DISPATCH_NUM_CHANGE,"1");
                    // 缓存任命信息ID，供确认回调使用
                    this.getPageCache().put("appremoverel",String.valueOf(appRemRelId));
                    // The callback id "appremoverel" must equal the id that confirmCallBack
                    // compares against, or the answer is ignored and the flag stays until the next
                    // save is cancelled.
                    String tipContent = getAppDispatchNumChangeTip(appointRemoveRelObj,dataEntity);
                    ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("appremoverel",this);
                    getView().showConfirm(tipContent, MessageBoxOptions.OKCancel,confirmCallBack);
                }else{
                    // 设置任命信息关联关系
                    getModel().setValue("appremoverel",appRemRelId);

                }
            }else{
                // 22.不带出信息
                getModel().setValue("appremoverel",null);
            }
        }else{
            getModel().setValue("appremoverel",null);
        }
    }

    /**
     * Builds the dialog text as a localized sentence with the employee name and number, then CRLF,
     * a label, and the company, admin org and position names joined by "/". Empty names are
     * skipped, so company "A", no org and position "P" gives "A/P".
     */
    private String getAppDispatchNumChangeTip(DynamicObject appointRemoveRelObj,
                                             DynamicObject dataEntity){
        StringBuilder tipContent = new StringBuilder();
        String personName = dataEntity.getString("bb_em_tid.name");
        String appDispatchNum = dataEntity.getString("appdispatchnum");
        // 提示内容：系统检测到员工已有基于该发文文号的任命信息，是否确认进行入职申请？任命信息：公司/行政组织/岗位
        tipContent.append(ResManager.loadKDString("系统检测到员工(姓名：{0}）已有基于发文文号“{1}”的任命信息，是否确认根据该任命信息进行入职申请？",
                "OnboardCadreInfoEdit_0", "hr-hom-formplugin",
                new Object[]{personName, appDispatchNum}));
        tipContent.append("\r\n");
        tipContent.append(ResManager.loadKDString("任命信息：","OnboardCadreInfoEdit_1", "hr-hom-formplugin",new Object[]{}));
        List<String> appointRemoveInfoList = Lists.newArrayListWithExpectedSize(3);
        // 公司名
        String companyName = appointRemoveRelObj.getString("company.name");
        if(HRStringUtils.isNotEmpty(companyName)){
            appointRemoveInfoList.add(companyName);
        }
        // 任职行政组织
        String adminOrgName = appointRemoveRelObj.getString("adminorgvid.name");
        if(HRStringUtils.isNotEmpty(adminOrgName)){
            appointRemoveInfoList.add(adminOrgName);
        }
        // 岗位
        String positionName = appointRemoveRelObj.getString("positionvid.name");
        if(HRStringUtils.isNotEmpty(positionName)){
            appointRemoveInfoList.add(positionName);
        }
        tipContent.append(String.join("/",appointRemoveInfoList));
        return tipContent.toString();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if(HRStringUtils.equals("appremoverel",messageBoxClosedEvent.getCallBackId())){
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            // Any answer other than Yes, including Cancel, clears the link.
            if(MessageBoxResult.Yes == result){
                // 设置值
                String appRemRelIdStr = this.getPageCache().get("appremoverel");
                // The id was cached together with the flag in appDispatchNumChange just before the
                // dialog opened, so it is available for this callback id.
                long appRemRelId = Long.parseLong(appRemRelIdStr);
                getModel().setValue("appremoverel",appRemRelId);
            }else{
                // 清空
                getModel().setValue("appremoverel",null);
            }
            // The flag is removed on both answers, which unblocks saving once the user has
            // decided.
            this.getPageCache().remove(APP_DISPATCH_NUM_CHANGE);
        }
    }

    /**
     * 根据任命发文文号和员工ID查询任命信息
     * @param appDispatchNum 任命发文文号
     * @param employeeId 员工ID
     * @return 唯一匹配的任命信息，无匹配或多条匹配时返回null
     */
    private DynamicObject getAppointRemoveRelObj(String appDispatchNum, long employeeId){
        String selectFields = "company,adminorgvid,positionvid,empposrel,jobvid";
        // Matches the employee and the number, and also requires posstatus id 1010L, isdeleted
        // false and appointtypestatus "1". The field name appointdispatchnymber is used as it
        // stands.
        QFilter qFilters = new QFilter("employee.id", "=", employeeId)
                .and(new QFilter("appointdispatchnymber", "=", appDispatchNum))
                .and(new QFilter("posstatus.id", "=", 1010L))
                .and(new QFilter("isdeleted", "=", Boolean.FALSE))
                .and(new QFilter("appointtypestatus", "=", "1"));
        DynamicObject[] dynamicObjects = HrpiRepository.queryHrpiAttachedData("hrpi_appointremoverel", selectFields,
                new QFilter[]{qFilters});
        if(HRArrayUtils.isEmpty(dynamicObjects)){
           return null;
        }
        if(dynamicObjects.length > 1){
            return null;
        }
        return dynamicObjects[0];
    }

    /**
     * 是否需要确认任命信息
     *
     * @return true 需要
     */
    private static boolean needConfirmAppointmentWritten() {
        // The result is dereferenced directly, so the configuration entry for this business key is
        // expected to exist.
        DynamicObject paramConfig = DevParamConfigRepository.queryConfigByBusinessKey("confirm_appointment_written");
        return paramConfig.getBoolean("businessvalue");
    }

}

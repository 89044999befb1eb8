/*
 * Form plugin for editing a candidate's contact information inside an onboarding detail page.
 * Before a save, it copies the onboarding id from the form's custom parameters into the operation
 * options. After a successful save, it reloads the parent page's header area, in read-only mode,
 * through refreshHeadPage.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 联系方式
 */
public final class ContactInfoPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(ContactInfoPlugin.class);


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is cast to FormOperate to reach both its operation key and its option
        // set.
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // 保存时，将自定义参数入职申请id传入操作参数
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            // The value is passed as a string variable named onbrdid, so the save operation can
            // read it from its options.
            option.setVariableValue("onbrdid",
                    this.getView().getFormShowParameter().getCustomParam("onbrdid").toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        OperationResult operationResult = e.getOperationResult();
        // Without a result there is no success flag to check, so no refresh happens.
        if (operationResult == null) {
            return;
        }
        if (HRStringUtils.equals(operateKey, "save") && operationResult.isSuccess()) {
            // The refresh id comes from the custom parameter "id", not the "onbrdid" used for
            // saving.
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            // 成功保存后刷新父页面头部信息
            refreshHeadPage("hom_onbrddetailhead", "persononbrdhead", onbrdId, "");
        }
    }

    /**
     * 刷新详情页头部
     *
     * @param pageNumber 更新表单id
     * @param targetKey  控件id
     * @param onbrdId    入职id
     * @param billNo     入职申请单号
     */
    private void refreshHeadPage(String pageNumber, String targetKey, Long onbrdId, String billNo) {
        // A new show parameter opens the header form inside the parent's container, replacing what
        // it showed. billno is passed as an empty string.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 父容器id
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("billno", billNo);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setStatus(OperationStatus.VIEW);
        // The form is shown through the parent view because the target container belongs to the
        // parent's layout.
        IFormView parentView = this.getView().getParentView();
        parentView.showForm(formShowParameter);
        this.getView().sendFormAction(parentView);
    }

}

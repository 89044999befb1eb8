/*
 * Backs a confirmation dialog for sending onboarding invites. beforeBindData copies five counts
 * from the opening form into labels, and click either hands the chosen data back to that form or
 * exports an Excel file. Every input is read from the FormShowParameter custom params, so the
 * opener must supply the counts, the id values, the export rows, the file name and a JSON header
 * list before showing this view. The confirm path checks a permission first and returns nothing to
 * the parent when that check fails. No state is kept in fields between calls.
 */
package kd.hr.hom.formplugin.web.invite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

public final class OnbrdInviteConfirmEdit extends HRDataBaseEdit {

  private static final Log LOG = LogFactory.getLog(OnbrdInviteConfirmEdit.class);
  private static final String BTN_CONFIRM = "btn_confirm";
  private static final String EXPORT_EXCEL = "exportexcel";
  /**
   * 流程中人员id
   */
  private static final String FLOWPERSONID = "flowpersonid";
  /**
   * 等待发送id
   */
  private static final String WAITSENDID = "waitsendid";
  /**
   * 是否排除已发
   */
  private static final String ISEXCLUDEHASSEND = "isexcludehassend";


  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);

    // Only these two keys are registered, so click never sees any other control.
    addClickListeners(BTN_CONFIRM, EXPORT_EXCEL);
  }

  @Override
  public void beforeBindData(EventObject eventObject) {
    super.beforeBindData(eventObject);

    IFormView view = this.getView();
    FormShowParameter param = view.getFormShowParameter();

    Label allPerson = (Label) view.getControl("allperson");
    // Each count is unboxed from an Integer custom param. A missing param throws
    // NullPointerException and a param of another type throws ClassCastException, both before the
    // label is set.
    int allPersonCount = (Integer)param.getCustomParam("allperson");
    allPerson.setText(String.valueOf(allPersonCount));

    Label sendPerson = (Label) view.getControl("sendperson");
    int sendPersonCount = (Integer) param.getCustomParam("sendperson");
    sendPerson.setText(String.valueOf(sendPersonCount));

    Label flowPerson = (Label) view.getControl("flowperson");
    int flowPersonCount = (Integer) param.getCustomParam("flowperson");
    flowPerson.setText(String.valueOf(flowPersonCount));

    Label endPerson = (Label) view.getControl("endperson");
    int endPersonCount = (Integer) param.getCustomParam("endperson");
    endPerson.setText(String.valueOf(endPersonCount));

    Label noFitPerson = (Label) view.getControl("nofitperson");
    int noFitPersonCount = (Integer) param.getCustomParam("nofitperson");
    noFitPerson.setText(String.valueOf(noFitPersonCount));

  }

  @Override
  public void click(EventObject evt) {
    // Events whose source is not a Control are ignored, which keeps the cast below from failing.
    if (!(evt.getSource() instanceof Control)) {
      return;
    }
    final Control control = (Control) evt.getSource();
    switch (control.getKey()) {
      case BTN_CONFIRM:
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        String formId = "hom_onbrdinvite";
        // This chooses which form the permission check below is made against. The permission item
        // id stays the same in both cases.
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
          formId = "hom_invitesendbill";
        }
        //判断是否有邀请操作权限
        if(!onbrdCommonAppService.checkPermissionAndShowTips(formId,"25S0ARLJONHL",this.getView()))
          return;
        IFormView view = this.getView();
        FormShowParameter param = view.getFormShowParameter();
        // A capacity of 6 gives a table of 8 with a threshold of 6, so the four entries go in
        // without a rehash. The ids and sendperson are passed through unchanged from the show
        // parameters, while isexcludehassend is the value currently on this form's model.
        Map<String, Object> dataMap = new HashMap<>(6);
        dataMap.put("sendperson", param.getCustomParam("sendperson"));
        dataMap.put(FLOWPERSONID, param.getCustomParam(FLOWPERSONID));
        dataMap.put(WAITSENDID, param.getCustomParam(WAITSENDID));
        dataMap.put(ISEXCLUDEHASSEND, this.getModel().getValue(ISEXCLUDEHASSEND));
        // The data is handed to the parent before close so that it goes back with the closing of
        // this view. The export branch never returns data.
        view.returnDataToParent(dataMap);
        view.close();
        break;
      case EXPORT_EXCEL:
        exportExcel();
        break;
      default:
        break;
    }
  }

  /**
   * Builds an Excel file from rows the opener passed in and pushes a download to the client. Each
   * failing step logs, shows an error and rethrows as KDException, so the click stops there.
   */
  private void exportExcel() {
    String fileName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
    List<Map<String, Object>> exportData = (List<Map<String, Object>>) this.getView()
            .getFormShowParameter().getCustomParam("exportdatalist");
    List<HRExportHeadObject> headObjectList = new ArrayList<>();
    try {
      // headdatalist is read through toString and parsed as JSON into header objects. A null param
      // throws NullPointerException here, which this IOException handler does not catch.
      headObjectList = HRJSONUtils.cast(this.getView().getFormShowParameter().getCustomParam("headdatalist").toString(),
              List.class, HRExportHeadObject.class);
    } catch (IOException e) {
      LOG.error(e);
      this.getView().showErrMessage(e.getMessage(), " Fail to cast json ! Reason: ");
      throw new KDException(e, new ErrorCode(this.getClass().getName(),
              e.getMessage()));
    }
    String url = null;
    try {
      url = HRExportDataHelper.getExportExcelUrl(fileName, exportData, headObjectList);
    } catch (IOException e) {
      LOG.error(e);
      this.getView().showErrMessage(e.getMessage(), " Fail to get export Excel url ! Reason: ");
      throw new KDException(e, new ErrorCode(this.getClass().getName(),
              e.getMessage()));
    }

    // A null or empty url leaves the view unchanged, with no message.
    if (!HRStringUtils.isEmpty(url)) {
      IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
      clientViewProxy.addAction("download", url);
    }
  }

}

/*
 * Backs a confirmation dialog that shows total, fit and not-fit counts supplied by the opening
 * form. Its click either returns the fit people's ids and count to that form or exports an Excel
 * file. Confirming first checks a permission and stops without returning data or closing when the
 * check fails. All values come from FormShowParameter custom params set by the opener, and the
 * view holds no state of its own.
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

public final class RemindLoginConfirmEdit extends HRDataBaseEdit {

  private static final Log LOG = LogFactory.getLog(RemindLoginConfirmEdit.class);
  private static final String BTN_CONFIRM = "btn_confirm";
  private static final String EXPORT_EXCEL = "exportexcel";
  /**
   * 人员id
   */
  private static final String FITPERSONID = "fitpersonid";


  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);

    // btn_confirm and exportexcel are the only keys that click acts on.
    addClickListeners(BTN_CONFIRM, EXPORT_EXCEL);
  }

  @Override
  public void beforeBindData(EventObject eventObject) {
    super.beforeBindData(eventObject);

    IFormView view = this.getView();
    FormShowParameter param = view.getFormShowParameter();


    Label allPerson = (Label) view.getControl("allperson");
    // A missing count param makes the Integer unboxing throw NullPointerException before the label
    // is set.
    int allPersonCount = (Integer)param.getCustomParam("allperson");
    allPerson.setText(String.valueOf(allPersonCount));


    Label fitPerson = (Label) view.getControl("fitperson");
    int fitPersonCount = (Integer) param.getCustomParam("fitperson");
    fitPerson.setText(String.valueOf(fitPersonCount));


    Label noFitPerson = (Label) view.getControl("nofitperson");
    int noFitPersonCount = (Integer) param.getCustomParam("nofitperson");
    noFitPerson.setText(String.valueOf(noFitPersonCount));

  }

  @Override
  public void click(EventObject evt) {
    if (!(evt.getSource() instanceof Control)) {
      return;
    }
    final Control control = (Control) evt.getSource();
    switch (control.getKey()) {
      case BTN_CONFIRM:
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        String formId = "hom_onbrdinvite";
        // In that case the permission is checked against hom_invitesendbill rather than
        // hom_onbrdinvite. The permission item id is the same for both forms.
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
          formId = "hom_invitesendbill";
        }
        //判断是否有操作权限
        if(!onbrdCommonAppService.checkPermissionAndShowTips(formId,"25S0CDISAJ8D",this.getView()))
          return;
        IFormView view = this.getView();
        FormShowParameter param = view.getFormShowParameter();
        // Two entries fit a capacity-3 map (a table of 4 with a threshold of 3) without resizing.
        // fitpersonid and the fitperson count go back exactly as the opener supplied them, so the
        // parent gets its own values back.
        Map<String, Object> dataMap = new HashMap<>(3);
        dataMap.put(FITPERSONID, param.getCustomParam(FITPERSONID));
        dataMap.put("fitperson", param.getCustomParam("fitperson"));
        // Return data is set before close so it is delivered with the closing of this view.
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
   * Follows the same export flow as the other confirmation forms: parameters go in and a download
   * url comes out. Any IOException is logged, shown and rethrown as KDException, so the click ends
   * there.
   */
  private void exportExcel() {
    String fileName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
    List<Map<String, Object>> exportData = (List<Map<String, Object>>) this.getView()
            .getFormShowParameter().getCustomParam("exportdatalist");
    List<HRExportHeadObject> headObjectList = new ArrayList<>();
    try {
      // A null headdatalist throws NullPointerException from toString, which this IOException
      // handler does not catch.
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

    // A null or empty url skips the download without any message.
    if (!HRStringUtils.isEmpty(url)) {
      IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
      clientViewProxy.addAction("download", url);
    }
  }

}

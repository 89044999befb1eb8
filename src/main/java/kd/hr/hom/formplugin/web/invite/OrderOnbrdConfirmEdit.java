/*
 * Backs an order-onboarding confirmation dialog. beforeBindData shows three counts given by the
 * opening form, and click either reports ok or cancel back to that form or exports an Excel file
 * of rows it was given. Every input is read from FormShowParameter custom params, so the opener
 * must set allperson, fitperson, nofitperson, excelname, exportdatalist and headdatalist. Unlike
 * the invite confirmations, it makes no permission check and returns no ids, only a result string.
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

public final class OrderOnbrdConfirmEdit extends HRDataBaseEdit {

  private static final Log LOG = LogFactory.getLog(OrderOnbrdConfirmEdit.class);
  private static final String BTN_OK = "btnok";
  private static final String BTN_CANCEL = "btncancel";
  private static final String EXPORT_EXCEL = "exportexcel";

  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    addClickListeners(new String[]{BTN_OK, BTN_CANCEL, EXPORT_EXCEL});
  }

  @Override
  public void beforeBindData(EventObject eventObject) {
    super.beforeBindData(eventObject);
    IFormView view = this.getView();
    FormShowParameter param = view.getFormShowParameter();

    Label allPerson = (Label) view.getControl("allperson");
    int allPersonCount = (Integer) param.getCustomParam("allperson");
    // The counts are unboxed from Integer params, so an absent one throws NullPointerException
    // while the form is binding.
    allPerson.setText(allPersonCount + "");

    Label fitPerson = (Label) view.getControl("fitperson");
    int fitPersonCount = (Integer) param.getCustomParam("fitperson");
    fitPerson.setText(fitPersonCount + "");

    Label noFitPerson = (Label) view.getControl("nofitperson");
    int noFitPersonCount = (Integer) param.getCustomParam("nofitperson");
    noFitPerson.setText(noFitPersonCount + "");

  }

  @Override
  public void click(EventObject evt) {
    if (!(evt.getSource() instanceof Control)) {
      return;
    }
    Control control = (Control) evt.getSource();
    IFormView view = this.getView();
    // One map is built per click. With capacity 3 it holds the single result entry without
    // resizing, and the export branch leaves it unused.
    Map<String, Object> dataMap = new HashMap<>(3);
    switch (control.getKey()) {
      case BTN_OK:
        dataMap.put("result", "ok");
        // The result is set for the parent before closing so it is delivered when this view
        // closes. The parent can tell ok from cancel only by the result value.
        view.returnDataToParent(dataMap);
        view.close();
        break;
      case BTN_CANCEL:
        dataMap.put("result", "cancel");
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
   * Reads the file name, row maps and JSON header list from the show parameters, turns them into a
   * download url and asks the client to download it. An IOException from either step is logged,
   * shown to the user and rethrown as KDException, with this class name as the error code.
   */
  private void exportExcel() {
    String fileName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
    List<Map<String,Object>> exportData = (List<Map<String,Object>>) this.getView().getFormShowParameter().getCustomParam("exportdatalist");
    List<HRExportHeadObject> headObjectList = new ArrayList<>();
    try {
      headObjectList = HRJSONUtils.cast(this.getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
    } catch (IOException e) {
      LOG.error(e);
      this.getView().showErrMessage(e.getMessage(), " Fail to cast json ! Reason: ");
      throw new KDException(e, new ErrorCode(this.getClass().getName(),
          e.getMessage()));
    }
    String url = null;
    try {
      url = HRExportDataHelper.getExportExcelUrl(fileName,exportData,headObjectList);
    } catch (IOException e) {
      LOG.error(e);
      this.getView().showErrMessage(e.getMessage(), " Fail to get export Excel url ! Reason: ");
      throw new KDException(e, new ErrorCode(this.getClass().getName(),
          e.getMessage()));
    }
    // No download is triggered when the helper returns an empty url.
    if (!HRStringUtils.isEmpty(url)) {
      IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
      clientViewProxy.addAction("download", url);
    }
  }
}

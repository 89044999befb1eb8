/*
 * Fills four result labels from the custom parameters the form was opened with, and turns a click
 * on the viewdetails control into an Excel download. The label keys double as the parameter keys,
 * so each label shows the parameter of the same name. Click events reach click only because
 * registerListener adds the viewdetails listener. exportExcel parses the JSON column heads, asks
 * HRExportDataHelper for a file URL and sends the client a download action. Either IOException is
 * logged and the method carries on.
 */
package kd.hr.hom.formplugin.web.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class ResultPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(ResultPlugin.class);
    /**
     * Key of the details control; used both when registering the click listener and when matching
     * the clicked control.
     */
    private static final String VIEWDETAILS = "viewdetails";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // Every value is read from custom parameters set by whoever opened the form, e.g. the
        // "failperson" parameter becomes the text of the "failperson" label.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String successPerson = (String)formShowParameter.getCustomParam("successperson");
        String successOperation = (String)formShowParameter.getCustomParam("successoperation");
        String failPerson = (String)formShowParameter.getCustomParam("failperson");
        String failOperation = (String)formShowParameter.getCustomParam("failoperation");

        Label successpersonLabel = getView().getControl("successperson");
        successpersonLabel.setText(successPerson);
        Label successOperationLabel = getView().getControl("successoperation");
        successOperationLabel.setText(successOperation);
        Label failPersonLabel = getView().getControl("failperson");
        failPersonLabel.setText(failPerson);
        Label failOperationLabel = getView().getControl("failoperation");
        failOperationLabel.setText(failOperation);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this registration, clicks on viewdetails would never reach click.
        addClickListeners(VIEWDETAILS);
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        // The event source is checked before the cast because the source is typed only as Object.
        if (source instanceof Control) {
            Control control = (Control)source;
            if (control.getKey().equals(VIEWDETAILS)) {
                exportExcel();
            }
        }
    }

    private void exportExcel() {
        String excelName = (String)getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) getView().
            getFormShowParameter().getCustomParam("exportdatalist");
        // Starts empty so that, if parsing below fails, the export still runs with an empty head
        // list.
        List<HRExportHeadObject> headDataList = new ArrayList<HRExportHeadObject>();
        try {
            // The heads arrive as JSON text; HRJSONUtils.cast parses them into a list of
            // HRExportHeadObject.
            headDataList = (List<HRExportHeadObject>) HRJSONUtils.cast(getView().getFormShowParameter().
                getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException ex) {
            LOG.error(ex);
        }
        // Stays null when the helper throws, which the emptiness check below turns into no
        // download.
        String exportExcelUrl = null;
        try {
            exportExcelUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException ex) {
            LOG.error(ex);
        }
        // The client gets a download action only when a non-empty URL came back.
        if (!HRStringUtils.isEmpty(exportExcelUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportExcelUrl);
        }
    }

}

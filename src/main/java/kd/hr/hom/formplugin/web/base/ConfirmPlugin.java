/*
 * A confirmation dialog that shows the counts and texts its caller passes as custom parameters and
 * decides whether a next step is offered. Confirm hands the caller's "parameters" object back to
 * the parent and closes. Export builds an Excel file from the header and row data also passed in
 * by the caller and starts a download.
 */
package kd.hr.hom.formplugin.web.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public final class ConfirmPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(ConfirmPlugin.class);
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String EXPORT_EXCEL = "exportexcel";
    private static final String LABEL_FINAL = "label_final";
    private static final String FLEXPANEL_CANDONEXT = "flexpanel_candonext";
    private static final String FLEXPANEL_NEEDCLOSE = "flexpanel_needclose";

    @Override
    public void afterCreateNewData(final EventObject e) {
        final FormShowParameter formShowParameter = getView().getFormShowParameter();
        // All the display values arrive as strings in custom parameters and are written to labels
        // of the same key.
        final String allPerson = (String)formShowParameter.getCustomParam("allperson");
        final String fitPerson = (String)formShowParameter.getCustomParam("fitperson");
        final String noFitPerson = (String)formShowParameter.getCustomParam("nofitperson");
        final String unit = (String)formShowParameter.getCustomParam("unit");
        final String operation = (String)formShowParameter.getCustomParam("operation");
        final String fitOperation = (String)formShowParameter.getCustomParam("fitoperation");
        final String fitCondition = (String)formShowParameter.getCustomParam("fitCondition");
        final String noFitCondition = (String)formShowParameter.getCustomParam("noFitCondition");

        setLabelData(allPerson, "allperson");
        setLabelData(fitPerson, "fitperson");
        setLabelData(noFitPerson, "nofitperson");
        setLabelData(unit, "unit");
        setLabelData(operation, "operation");
        setLabelData(fitOperation, "fitoperation");
        setLabelData(fitCondition, "fitCondition");
        setLabelData(noFitCondition, "noFitCondition");

        // fitPerson is parsed as an integer: "0" hides label_final and the next-step panel and
        // shows the close panel, while "3" keeps the next-step path and hides the close panel.
        if (Integer.valueOf(fitPerson).equals(0)) {
            // 当符合条件任务量为0时，无下一步
            getView().setVisible(Boolean.FALSE, LABEL_FINAL, FLEXPANEL_CANDONEXT);
            getView().setVisible(Boolean.TRUE, FLEXPANEL_NEEDCLOSE);
        } else {
            getView().setVisible(Boolean.FALSE, FLEXPANEL_NEEDCLOSE);
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Only these two controls raise click events into this plugin.
        this.addClickListeners(BTN_CONFIRM, EXPORT_EXCEL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            final Control control = (Control)evt.getSource();
            switch (control.getKey()) {
                case BTN_CONFIRM:
                    final IFormView formView = this.getView();
                    // The object the caller stored under "parameters" is returned to the parent
                    // unchanged.
                    final Object parameters = formView.getFormShowParameter().getCustomParam("parameters");
                    formView.returnDataToParent(parameters);
                    formView.close();
                    break;
                case EXPORT_EXCEL:
                    exportExcel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The export uses three custom parameters: excelname, exportdatalist (rows as maps) and
     * headdatalist (the header as JSON text).
     */
    private void exportExcel() {
        // 文件名
        final String excelName = (String)getView().getFormShowParameter().getCustomParam("excelname");
        // 文件信息 List<Map<String, Object>>
        final List<Map<String, Object>> exportDataList =
            (List<Map<String, Object>>)getView().getFormShowParameter().getCustomParam("exportdatalist");
        // 表头信息
        List<HRExportHeadObject> headDataLst = new ArrayList<>();
        String exportUrl;
        try {
            // The header JSON is converted into a list of HRExportHeadObject; on an IOException
            // the error is shown and a KDException stops the export.
            headDataLst = (List<HRExportHeadObject>) HRJSONUtils.cast(
                getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class,
                HRExportHeadObject.class);
            exportUrl = null;
        } catch (IOException exception) {
            LOG.error(exception);
            this.getView().showErrMessage(exception.getMessage(), " Fail to cast json ! Reason: ");
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()));
        }
        try {
            // A failure to build the file is handled the same way: the message is shown and a
            // KDException is thrown.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataLst);
        } catch (IOException exception) {
            LOG.error(exception);
            this.getView().showErrMessage(exception.getMessage(), " Fail to get export Excel url ! Reason: ");
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()));
        }
        // The client download action is sent only when the helper returned a non-empty URL.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    private void setLabelData(String data, String labelName) {
        // Empty data or a missing control leaves the label as it was designed.
        if (HRStringUtils.isNotEmpty(labelName) && HRStringUtils.isNotEmpty(data)) {
            final Label label = getView().getControl(labelName);
            if(label != null) {
				label.setText(data);
			}
        }
    }
}

/*
 * Shows the outcome of an operation on one of three result forms and offers the details as an
 * Excel download. beforeBindData chooses which labels to fill from the form id. The success form
 * gets only the success labels, the fail form only the failure labels, and any other form gets all
 * four. Each label shows the custom parameter with the same key. A click on viewdetails runs
 * exportExcel, which parses the JSON heads, asks HRExportDataHelper for a file URL and tells the
 * client to download it. Any IOException on that path is logged, shown to the user and rethrown as
 * KDException, so no download follows a failure.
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
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class ShowResultPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(ShowResultPlugin.class);
    /**
     * Key of the details control; registered in registerListener and matched in click.
     */
    private static final String VIEWDETAILS = "viewdetails";
    /**
     * These four keys name both the Label controls and the custom parameters that supply their
     * text.
     */
    private static final String LBL_SUCCESSPERSON = "successperson";
    private static final String LBL_SUCCESSOPERATION = "successoperation";
    private static final String LBL_FAILPERSON = "failperson";
    private static final String LBL_FAILOPERATION = "failoperation";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The form id picks the page layout; e.g. "hom_result_fail" fills only failperson and
        // failoperation, leaving the success labels untouched.
        String formId = formShowParameter.getFormId();
        if ("hom_result_success".equals(formId)) {
            initSuccessPage(formShowParameter);
        } else if ("hom_result_fail".equals(formId)) {
            initFailPage(formShowParameter);
        } else {
            initAllPage(formShowParameter);
        }
    }

    /**
     * Reads and sets only the success pair, so the failure controls are never looked up on this
     * form.
     */
    private void initSuccessPage(FormShowParameter formShowParameter) {
        String successPerson = (String)formShowParameter.getCustomParam(LBL_SUCCESSPERSON);
        String successOperation = (String)formShowParameter.getCustomParam(LBL_SUCCESSOPERATION);
        Label successpersonLabel = getView().getControl(LBL_SUCCESSPERSON);
        successpersonLabel.setText(successPerson);
        Label successoperationLabel = getView().getControl(LBL_SUCCESSOPERATION);
        successoperationLabel.setText(successOperation);
    }

    /**
     * Counterpart of initSuccessPage for the failure pair.
     */
    private void initFailPage(FormShowParameter formShowParameter) {
        String failPerson = (String)formShowParameter.getCustomParam(LBL_FAILPERSON);
        String failOperation = (String)formShowParameter.getCustomParam(LBL_FAILOPERATION);
        Label failpersonLabel = getView().getControl(LBL_FAILPERSON);
        failpersonLabel.setText(failPerson);
        Label failoperationLabel = getView().getControl(LBL_FAILOPERATION);
        failoperationLabel.setText(failOperation);
    }

    /**
     * Used for any form id other than the two result ids; it expects all four labels on the form.
     */
    private void initAllPage(FormShowParameter formShowParameter) {
        String successPerson = (String)formShowParameter.getCustomParam(LBL_SUCCESSPERSON);
        String successOperation = (String)formShowParameter.getCustomParam(LBL_SUCCESSOPERATION);
        String failPerson = (String)formShowParameter.getCustomParam(LBL_FAILPERSON);
        String failOperation = (String)formShowParameter.getCustomParam(LBL_FAILOPERATION);

        Label successpersonLabel = getView().getControl(LBL_SUCCESSPERSON);
        successpersonLabel.setText(successPerson);
        Label successoperationLabel = getView().getControl(LBL_SUCCESSOPERATION);
        successoperationLabel.setText(successOperation);
        Label failpersonLabel = getView().getControl(LBL_FAILPERSON);
        failpersonLabel.setText(failPerson);
        Label failoperationLabel = getView().getControl(LBL_FAILOPERATION);
        failoperationLabel.setText(failOperation);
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
        // The event source is typed only as Object, so it is checked as a Control before its key
        // is compared.
        if (source instanceof Control) {
            Control control = (Control)source;
            if (control.getKey().equals(VIEWDETAILS)) {
                exportExcel();
            }
        }
    }

    /**
     * Suppresses warnings for the unchecked casts from custom parameters and from the generic JSON
     * cast.
     */
    @SuppressWarnings("unchecked")
    private void exportExcel() {
        String excelName = (String)getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>)getView().
            getFormShowParameter().getCustomParam("exportdatalist");
        // This empty list is used only until the parse succeeds, because a parse failure throws
        // before the export call.
        List<HRExportHeadObject> headDataList = new ArrayList<HRExportHeadObject>();
        try {
            headDataList = (List<HRExportHeadObject>)HRJSONUtils.cast(getView().getFormShowParameter().
                getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException ex) {
            LOG.error(ex);
            // The reason is shown to the user first; the KDException then aborts the click so no
            // export is tried.
            getView().showErrMessage(ex.getMessage(), " Fail to cast json ! Reason: ");
            throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }
        String exportExcelUrl = null;
        try {
            // The file name, the row maps and the parsed heads all go to the helper, which returns
            // the URL of the generated file.
            exportExcelUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException ex) {
            LOG.error(ex);
            getView().showErrMessage(ex.getMessage(), " Fail to get export Excel url ! Reason: ");
            // The same report-and-rethrow pattern as the parse step, here carrying the export
            // failure's message.
            throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }
        // An empty URL sends no action, so the client simply sees no download.
        if (!HRStringUtils.isEmpty(exportExcelUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportExcelUrl);
        }
    }
}

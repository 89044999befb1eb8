/*
 * Shows a summary of fit, unfit and total person counts passed in by the opener. From there it
 * either returns the fit ids to the parent or exports a detail Excel. beforeBindData fills the
 * labels and chooses the visible panel from the fit count, and click routes the confirm and export
 * buttons. Everything the form uses arrives as custom show parameters, so the opener must set
 * fitperson, nofitperson, allperson, fitIds and the export parameters.
 */
package kd.hr.hom.formplugin.web.personmange;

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
import kd.hr.hom.formplugin.common.PermissionHelper;

/**
 * hom-formplugin
 *
 */

public final class OnbrdConfirmCountEdit extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(OnbrdConfirmCountEdit.class);
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String EXPORT_EXCEL = "exportexcel";
    /**
     * Control keys toggled by beforeBindData; the candonext and needclose panels are shown as
     * alternatives.
     */
    private static final String LABEL_FINAL = "label_final";
    private static final String FLEXPANEL_CANDONEXT = "flexpanel_candonext";
    private static final String FLEXPANEL_NEEDCLOSE = "flexpanel_needclose";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView formView = this.getView();
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        Label fitpersonlabel = (Label) formView.getControl("fitperson");
        // All three counts must be present, because toString is called on each; fitperson must
        // also be an Integer, since it is unboxed for the zero check.
        Integer fitperson = (Integer) formShowParameter.getCustomParam("fitperson");
        fitpersonlabel.setText(fitperson.toString());
        Label nofitpersonlabel = (Label) formView.getControl("nofitperson");
        nofitpersonlabel.setText(formShowParameter.getCustomParam("nofitperson").toString());
        Label allpersonlabel = (Label) formView.getControl("allperson");
        allpersonlabel.setText(formShowParameter.getCustomParam("allperson").toString());
        // With no fit person, the final label and the continue panel are hidden and only the close
        // panel shows. For example, counts of 0, 5 and 5 show only the close panel, while 2, 3 and
        // 5 hide it.
        if (fitperson == 0) {
            formView.setVisible(Boolean.FALSE, LABEL_FINAL, FLEXPANEL_CANDONEXT);
            formView.setVisible(Boolean.TRUE, FLEXPANEL_NEEDCLOSE);
        }else {
            formView.setVisible(Boolean.FALSE, FLEXPANEL_NEEDCLOSE);
        }
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTN_CONFIRM);
        this.addClickListeners(EXPORT_EXCEL);
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Control) {
            Control control = (Control) evt.getSource();
            switch (control.getKey()) {
                case BTN_CONFIRM:
                    // When the permission check on the parent view returns true, the click does
                    // nothing: the form stays open and no data is returned.
                    boolean isCurrentUserStaff = PermissionHelper.getParentViewPerm(this.getView());
                    if (isCurrentUserStaff) {
                        return;
                    }
                    IFormView formView = this.getView();
                    FormShowParameter formShowParameter = formView.getFormShowParameter();
                    // The parent receives fitIds and allperson exactly as they were passed in.
                    // They are returned before close so that the parent's close callback can read
                    // them.
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("fitIds",this.getView().getFormShowParameter().getCustomParam("fitIds"));
                    dataMap.put("allperson",formShowParameter.getCustomParam("allperson"));
                    formView.returnDataToParent(dataMap);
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

    private void exportExcel() {

        // All export inputs come from custom parameters. headdatalist is turned into a string and
        // cast as a JSON array of HRExportHeadObject items.
        String excelName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataLst = new ArrayList();
        String url;

        try {
            headDataLst = (List<HRExportHeadObject>) HRJSONUtils.cast(this.getView().getFormShowParameter().
                    getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException castException) {
            // A failed cast is logged and shown to the user, then rethrown as a KDException whose
            // error code carries this class name and the cause's message, so the export stops
            // here.
            LOG.error(castException);
            this.getView().showErrMessage(castException.getMessage(), " Fail to cast json ! Reason: ");
            throw new KDException(castException, new ErrorCode(this.getClass().getName(), castException.getMessage()), new Object[0]);
        }

        try {
            url = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataLst);
        } catch (IOException exportException) {
            // A failure to build the file follows the same path as a failed cast: it is logged,
            // shown and rethrown, so no download is attempted.
            LOG.error(exportException);
            this.getView().showErrMessage(exportException.getMessage(), " Fail to get export Excel url ! Reason: ");
            throw new KDException(exportException, new ErrorCode(this.getClass().getName(), exportException.getMessage()), new Object[0]);
        }

        // Only a non-empty URL is sent to the client, as a download action through the client view
        // proxy; an empty one ends the export silently.
        if (!HRStringUtils.isEmpty(url)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", url);
        }
    }

}

/*
 * Enables the update-and-new import template on each data bind, but only while no pre-onboarding
 * bill exists yet. It checks hom_preonbrdbasebill for any row with an always-true filter and, if
 * none is found, asks the import/export template service to enable that template. Any failure is
 * logged and rethrown as a KDException that carries the class name and the message.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;

/**
 * 预入职单导入模版启用插件
 */

public class PreOnBrdBillSwitchPlugin extends AbstractFormPlugin {
    private static Log LOG = LogFactory.getLog(PreOnBrdBillSwitchPlugin.class);

    @Override
    public void afterBindData(EventObject arg) {
        // 如果预入职申请单表中无单据，则启用更新或创建导入模版
        try {
            HRBaseServiceHelper preonbrdbasebillService = new HRBaseServiceHelper("hom_preonbrdbasebill");
            // "1=1" matches every row, so isExists reports whether the table holds any bill at
            // all.
            QFilter eqQFilter = QFilter.of("1=1");
            boolean exists = preonbrdbasebillService.isExists(eqQFilter);
            if (!exists) {
                List<String> tplNumbers = new ArrayList<>(1);
                tplNumbers.add("hom_preonbrdbasebill_updateandnew_impttpl");
                HRImExptTemplateServiceHelper.enableEntryTemplate(tplNumbers);
            }
        } catch (Exception ex) {
            LOG.error("PreOnBrdBillSwitchPlugin query error", ex);
            throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }
    }
}

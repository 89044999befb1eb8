/*
 * Narrows the export template list in the same way as the import plugin. After the default hook
 * runs, it hides one of the two pending-onboarding update templates, depending on the current
 * effective version of hom_onbrdinfo.
 */
package kd.hr.hom.formplugin.web.onbrd;

import java.util.LinkedList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;

/**
 *
 * 待入职导出插件
 */
public class WaitOnbrdExportPlugin implements HRExportPlugin {
    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        // The default hook runs before this plugin sets its own filter list.
        HRExportPlugin.super.beforeShowTemplateSelectList(args);

        List<QFilter> qFilterList = new LinkedList<>();
        String version = IFunctionVersionApplicationService.getInstance().getCurrentEffectVersion("hom_onbrdinfo");
        // Version "0" hides the v2 update template, and any other value, null included, hides the
        // other one, so exactly one stays listed.
        if ("0".equals(version)) {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitonbrd_updatev2_impttpl"}));
        } else {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitonbrd_update_impttpl"}));
        }
        args.setqFilterList(qFilterList);
    }
}

/*
 * Base for onboarding page headers: shows the position and job names from an onboarding bill, each
 * in its own panel.
 */
package kd.hr.hom.formplugin.web.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 入职页面通用头部插件
 *
 */
public abstract class AbstractOnbrdHeadPlugin extends HRDynamicFormBasePlugin {

    /**
     * 设置岗位类型显示
     *
     * @param onbrdBillInfo 入职单据数据
     * @param key 标识
     */
    protected void setNameByPositionType(DynamicObject onbrdBillInfo, String key) {
        // 先隐藏岗位与职务面板，有值时再显示
        this.getView().setVisible(false, "flexpanelappos", "flexpanelapjob");
        // Each panel becomes visible only when its name resolves to non-empty text. A bill with
        // both names shows both panels, and a bill with neither shows none.
        String posName = onbrdBillInfo.getString("ba_po_position.name");
        if (HRStringUtils.isNotEmpty(posName)) {
            this.getView().setVisible(true, "flexpanelappos");
            Label positionLabel = this.getView().getControl("ba_po_position");
            positionLabel.setText(posName);
        }
        // The job name is checked on its own, independent of the position result above.
        String jobName = onbrdBillInfo.getString("ba_po_job.name");
        if (HRStringUtils.isNotEmpty(jobName)) {
            this.getView().setVisible(true, "flexpanelapjob");
            Label jobLabel = this.getView().getControl("ba_po_job");
            jobLabel.setText(jobName);
        }

    }
}

/*
 * Fills a mobile detail page for one onboarding data check. The caller passes three custom
 * parameters: "acceptentity", a JSON array of checked fields; "status", a code string; and
 * "onbrdid", the bill id. afterCreateNewData builds the navigation bar from the bill id and turns
 * each array element into one entry row. It then styles the status label according to the code.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.common.enums.AcceptManageEnum;
import kd.hr.hom.formplugin.common.ApBuildUtils;

/**
 * 报到管理 入职资料检查clientList查看和重新检查移动端查看详情页面动态表单插件
 */
public final class DataCheckMobilePlugin extends AbstractMobFormPlugin {

    /**
     * 定义的常量
     **/
    //toppanel
    private static final String TOP_PANEL = "toppanel";

    //entry字段
    private static final String ENTRY_ROW_TITLE = "title";

    private static final String ENTRY_ROW_REMARK = "remark";

    /**
     * Entry rows are created here, one per element of the acceptentity array.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    private static final String CHECK_STATUS = "status";

    /** 验收中 **/
    private static final String BORDERSTYLE_BLUE = "1px_solid_#276FF5";

    /** 已通过 **/
    private static final String BORDERSTYLE_GREEN = "1px_solid_#1BA854";

    /** 其他 **/
    private static final String BORDERSTYLE_RED = "1px_solid_#FB2323";

    /**
     * WHITE is passed to every setLabelStyle call below; only the border and background constants
     * vary by status.
     */
    private static final String WHITE = "#FFFFFF";

    private static final String BACKBLUE = "#276FF5";

    private static final String BACKGREEN = "#1BA854";

    private static final String BACKRED = "#FB2323";

    /**
     * 移动端表单新建数据后事件
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        //获取自定义入参
        JSONArray jsonArray = (JSONArray) this.getView().getFormShowParameter().getCustomParam("acceptentity");
        String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        //获取bill_id
        Long onbrdId = (Long) this.getView().getFormShowParameter().getCustomParam("onbrdid");

        //添加导航
        IMobCommonAppService.getInstance().showNavigationbarView(this.getView(), onbrdId, TOP_PANEL);
        // Rows without data are dropped first, so the entry holds only the rows built from the
        // array below.
        this.getModel().clearNoDataRow();
        //添加分录
        for (int i = 0; i < jsonArray.size(); i++){
            JSONObject obj = jsonArray.getJSONObject(i);
            // Creates a single row and returns its index in a one-element array, which the
            // setValue calls below use to target that row.
            int[] infogroupentity = this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, 1);

            this.getModel().setValue(ENTRY_ROW_TITLE, obj.get("fieldName"), infogroupentity[0]);
            this.getModel().setValue(ENTRY_ROW_REMARK, obj.get("fieldRecheckStand"), infogroupentity[0]);
            // Only the final element marks its row with line = "1": for an array of three
            // elements, rows 0 and 1 keep the default and row 2 gets the mark.
            if (i == jsonArray.size() - 1){
                this.getModel().setValue("line", "1", infogroupentity[0]);
            }
        }

        //设置label样式
        switch (status){

            // Each known code sets the label text and colours through ApBuildUtils.setLabelStyle;
            // any other code matches the default branch and leaves the label as designed.
            case "10":
                // Code "10" takes its text from AcceptManageEnum.ACCEPTMANAGEING instead of a
                // resource string, and uses the blue border and background.
                ApBuildUtils.setLabelStyle(AcceptManageEnum.ACCEPTMANAGEING.getDesc(), BORDERSTYLE_BLUE, WHITE,
                        CHECK_STATUS, this.getView(), BACKBLUE);
                break;

            case "20":
                String name = ResManager.loadKDString("已通过", "ACCEPTMOBILE_2",
                        "hr-hom-formplugin", new Object[0]);
                ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, WHITE,
                        CHECK_STATUS, this.getView(), BACKGREEN);
                break;

            // Codes "30" and "40" both use the red constants and differ only in text; codes "20"
            // and "50" likewise share the green ones.
            case "30":
                String nameUnpass = ResManager.loadKDString("不通过", "ACCEPTMOBILE_3",
                        "hr-hom-formplugin", new Object[0]);
                ApBuildUtils.setLabelStyle(nameUnpass, BORDERSTYLE_RED, WHITE,
                        CHECK_STATUS, this.getView(), BACKRED);
                break;

            case "40":
                String nameEnd = ResManager.loadKDString("已终止", "ACCEPTMOBILE_1",
                        "hr-hom-formplugin", new Object[0]);
                ApBuildUtils.setLabelStyle(nameEnd, BORDERSTYLE_RED, WHITE,
                        CHECK_STATUS, this.getView(), BACKRED);
                break;

            case "50":
                String nameUnNeed = ResManager.loadKDString("不需要验收", "ACCEPTMANAGE_4",
                        "hr-hom-formplugin", new Object[0]);
                ApBuildUtils.setLabelStyle(nameUnNeed, BORDERSTYLE_GREEN, WHITE,
                        CHECK_STATUS, this.getView(), BACKGREEN);
                break;

            default:
                break;
        }

    }

}

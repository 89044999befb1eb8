/*
 * Self check-in form used when the check-in location has no GPS data. On creation it hides the
 * no-location panel, writes the location's address into a label and shows a tip asking the user to
 * go there. A checkbox swaps which of two panels is visible. After the come operation, check-in is
 * confirmed through the shared mobile service with check-in type "1", and the bill id is read from
 * the "onbrdid" custom parameter each time.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;

/**
 * 表单插件 ： 报到地点未配置GPS时的自助报到
 */
public final class OutMapMobilePlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(OutMapMobilePlugin.class);

    private static final String COME = "come";
    private static final String LAP_LOC = "labelaploc";
    private static final String NO_LOC = "flexpanelapin2";
    private static final String NO_CHECKBOX_LOC = "flexpanelapin21";
    private static final String CHECKBOX = "checkboxfield";

    /**
     * Check-in type handed to doCheckinConfirm for a confirmation made without a GPS position.
     */
    private static final String ERROR_TYPE1 = "1";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        initView();

        //提示
        getView().showTipNotification(
            ResManager.loadKDString("您的报到地点未配置GPS信息，请根据提示前往报到地点，完成自助报到。",
                "MapMobilePlugin_3", "hr-hom-formplugin", new Object[0]));
    }

    private void initView() {
        getView().setVisible(false, NO_LOC);
        // When the service finds no check-in city, the address label keeps its designed text.
        DynamicObject onbrdtCity = IMobCommonAppService.getInstance()
            .getOnbrdtCity(getOnbrdBillId());
        //未配GPS时展示报到地点地址
        if (!Objects.isNull(onbrdtCity)) {
            Label label = (Label)this.getView().getControl(LAP_LOC);
            label.setText(onbrdtCity.getString("address"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (CHECKBOX.equals(name)) {
            // The checkbox's new value drives both panels at once. Checked shows NO_LOC and hides
            // NO_CHECKBOX_LOC, unchecked does the reverse, so one panel is visible after each
            // change.
            Boolean checked = (Boolean)e.getChangeSet()[0].getNewValue();
            this.getView().setVisible(checked, NO_LOC);
            this.getView().setVisible(!checked, NO_CHECKBOX_LOC);

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Only the come operation triggers check-in confirmation; every other operation key falls
        // through with no effect.
        switch (key) {
            case COME:
                comeWithType();
                break;
            default:
                // DO NOTHING!
        }
    }

    /**
     * 无需定位报到，并做上无定位GPS标识
     *
     */
    private void comeWithType() {
        Long onbrdBillId = getOnbrdBillId();
        LOG.info("comeWithType_onbrdBillId:{}",onbrdBillId);
        IMobCommonAppService.getInstance().doCheckinConfirm(getView(), onbrdBillId,ERROR_TYPE1);
    }

    private Long getOnbrdBillId() {
        Long onbrdBillId =
            (Long)this.getView().getFormShowParameter().getCustomParam("onbrdid");
        return onbrdBillId;
    }
}

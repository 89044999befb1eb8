/*
 * Shows the check-in place of an onboarding bill, read from the "onbrdid" custom parameter, on a
 * mobile map. After binding, a delayed client callback loads the place and fills the city and
 * address labels. It centres the map on the place only when the place is marked as having GPS
 * data. Unlike InMapMobilePlugin, it only displays the place and records no check-in outcome.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 提交报到地址
 */
public final class LocMapMobilePlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(LocMapMobilePlugin.class);

    private static final HRBaseServiceHelper HOM_PLACEENTRY_HELPER = new HRBaseServiceHelper("hom_placeentry");

    private static final String ISSETGPSINFO = "issetgpsinfo";

    /**
     * Compared as a string against the issetgpsinfo field value, so only a value whose string form
     * is "true" counts as configured.
     */
    private static final String SETGPS_YES = "true";


    @Override
    public void afterBindData(EventObject e) {
        // The map is set up from a client callback fired after binding, with a delay of 500,
        // rather than directly in this event.
        super.afterBindData(e);
        // 1、初始化地图视图
        this.getView().addClientCallBack("selectPoint", 500);
    }


    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // 1、初始化地图视图
        if ("selectPoint".equals(e.getName())) {
            setCompLoc();
        }
    }


    /**
     * 提交报到申请 => 初始化地图前端控件数据
     */
    private void setCompLoc() {
        Long onbrdBillId = getOnbrdBillId();
        MapControl control = (MapControl) this.getView().getControl("mapcontrolap");
        MapSelectPointOption mapSelectPointOption = new MapSelectPointOption();

        DynamicObject dynamicObject = getOnbrdtCity(onbrdBillId);
        // With no bill or place, the labels and map keep their design-time state and the user is
        // told nothing; only a log line is written.
        if (Objects.isNull(dynamicObject)){
            LOG.info("LocMapMobilePlugin_clientCallBack_setCompLoc_notBill onbrdBillId:{}", onbrdBillId);
            return;
        }

        // 设置城市，设置地址
        Label city = (Label) this.getView().getControl("labelapcity");
        Label address = (Label) this.getView().getControl("labelapaddress");
        city.setText(dynamicObject.getString("name"));
        address.setText(dynamicObject.getString("address"));

        // The labels are filled before this check, so a place without GPS data still shows its
        // name and address; only the map point is skipped, with a tip.
        if (!SETGPS_YES.equals(dynamicObject.getString(ISSETGPSINFO))){
            this.getView().showTipNotification(ResManager
                    .loadKDString("您的报到地点未配置GPS信息。", "LocMapMobilePlugin_0", "hr-hom-formplugin", new Object[0]));
            return;
        }

        LOG.info("setCompLoc onbrdBillId:{}", onbrdBillId);
        mapSelectPointOption.setLng(dynamicObject.getBigDecimal("longitude").doubleValue());
        mapSelectPointOption.setLat(dynamicObject.getBigDecimal("latitude").doubleValue());
        mapSelectPointOption.setAddress(dynamicObject.getString("address"));
        mapSelectPointOption.setCity(dynamicObject.getString("name"));
        // The place name serves as both the city and the title of the map point.
        mapSelectPointOption.setTitle(dynamicObject.getString("name"));
        mapSelectPointOption.setProvince("");
        control.selectPoint(mapSelectPointOption);
    }

    /**
     * 获取报到地点
     * @param onbrdBillId 入职单id
     */
    private DynamicObject getOnbrdtCity(Long onbrdBillId){
        if (Objects.isNull(onbrdBillId)){
            return null;
        }
        // Loads only the onbrdtcity field of the bill; the full hom_placeentry record is then
        // loaded by name, not by id as InMapMobilePlugin does.
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // 获取报到地点
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill
                ("onbrdtcity", new QFilter[]{qFilter});
        if (Objects.isNull(onbrdBillInfo)){
            LOG.info("onbrdBillInfo_null onbrdBillId:{}", onbrdBillId);
            return null;
        }
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        // A place with an empty name is treated as missing, because the next lookup matches on the
        // name.
        if (Objects.isNull(onbrdtCity) || StringUtils.isEmpty(onbrdtCity.getString("name"))){
            LOG.info("onbrdtCity_null onbrdBillId:{}", onbrdBillId);
            return null;
        }
        // 获取报到地点具体信息，用于展示
        QFilter qFilter1 = new QFilter("name", "=", onbrdtCity.getString("name"));
        // 获取地点对象 name address longitude latitude
        return HOM_PLACEENTRY_HELPER.loadDynamicObject(qFilter1);
    }

    /**
     * 获取当前的入职单id
     */
    private Long getOnbrdBillId(){
        Long onbrdBillId = (Long) this.getView().getFormShowParameter().getCustomParam("onbrdid");
        return onbrdBillId;
    }
}

/*
 * Runs location-based check-in for an onboarding bill whose id arrives as the "onbrdid" custom
 * parameter. After binding, two delayed client callbacks fire: the first centres the map on the
 * bill's check-in place, and the second checks whether a location event has set the GPS flag in
 * the page cache. Each locate event caches the coordinates, sets the flag and compares the
 * distance to the place with its effect radius. It records the outcome under ERROR_TYPE in the
 * page cache. The COME operation reads that outcome, asks for confirmation when the device is
 * outside the radius, and passes the outcome to IMobCommonAppService.doCheckinConfirm.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MobLocation;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.common.PointUtil;

/**
 * 地图报到
 */
public final class InMapMobilePlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(InMapMobilePlugin.class);

    /**
     * 报到按钮
     */
    private static final String COME = "come";

    /**
     * 在报到范围内的提示面板
     */
    private static final String IS_COME = "flexpanelapin";

    /**
     * 不在报到范围内的提示面板
     */
    private static final String NO_COME = "flexpanelapnotin";

    /**
     * 报到地点
     */
    private static final HRBaseServiceHelper HOM_PLACEENTRY_HELPER = new HRBaseServiceHelper("hom_placeentry");

    /**
     * Compared with MessageBoxClosedEvent.getResultValue() to detect the confirming button.
     */
    private static final String YES = "Yes";

    /** 未开启GPS定位，需要等待二次确认 **/
    private static final String ERROR_TYPE2 = "2";

    /** 不在gps范围内，确认提交报到申请，需要等待二次确认 **/
    private static final String ERROR_TYPE3 = "3";

    /** 在报到范围内，点击报到 **/
    private static final String ERROR_TYPE4 = "04";

    /**
     * gps状态：1 开启
     */
    private static final String GPS_STATUS = "1";

    /**
     * Page cache key holding the latest check outcome, "2", "3" or "04"; it stays unset until
     * showGPSInfo or calculateDistance writes it.
     */
    private static final String ERROR_STATUS = "ERROR_TYPE";

    /**
     * Page cache key set to "1" by locate; showGPSInfo treats any other value, or none, as GPS
     * being off.
     */
    private static final String GPS = "GPS_STATUS";

    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化界面元素
        initView();
    }

    private void initView(){
        // Both range panels start hidden; they are shown only once showGPSInfo or
        // calculateDistance has a result.
        this.getView().setVisible(false, IS_COME);
        this.getView().setVisible(false, NO_COME);
    }

    /**
     * 待入职 => 提交报到申请 => 地图报到
     */
    @Override
    public void afterBindData(EventObject e) {
        // The two callbacks are staggered, 500 versus 3500, so the map is set up first and a
        // locate event has time to write the GPS flag before showGPSInfo reads it.
        super.afterBindData(e);
        // 1、初始化地图视图
        this.getView().addClientCallBack("selectPoint", 500);
        //2、设置gps提示信息
        this.getView().addClientCallBack("showGPSInfo", 3500);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        LOG.info("进入回调clientCallBack e.getName():{}", e.getName());
        // 1、初始化地图视图
        if ("selectPoint".equals(e.getName())) {
            setCompLoc();
        }
        //2、设置gps提示信息
        if ("showGPSInfo".equals(e.getName())) {
            showGPSInfo();
        }
    }

    /**
     * 提交报到申请 => 初始化地图前端控件数据
     */
    private void setCompLoc() {
        Long onbrdBillId = getOnbrdBillId();
        LOG.info("clientCallBack_setCompLoc onbrdBillId:{}", onbrdBillId);
        initLoc(onbrdBillId);
    }

    private void showGPSInfo(){
        String gpsStatus = this.getView().getPageCache().get(GPS);
        LOG.info("showGPSInfo_gpsStatus:{}", gpsStatus == null ? "null" : gpsStatus);

        // Runs when no locate event has cached "1", such as when the flag is null or empty, and
        // records outcome "2"; a later locate event can still replace it with "3" or "04" through
        // calculateDistance.
        if (StringUtils.isEmpty(gpsStatus) || !GPS_STATUS.equals(gpsStatus)){
            LOG.info("showGPSInfo2_2 gpsStatus:{}", gpsStatus);
            this.getView().getPageCache().put(ERROR_STATUS, ERROR_TYPE2);
            this.getView().setVisible(true, NO_COME);
            String tip = ResManager.loadKDString("您的设备未开启GPS定位服务，点击“提交报到申请”后还需后台工作人员确认。",
                    "MapMobilePlugin_0", "hr-hom-formplugin", new Object[0]);
            this.getView().showTipNotification(tip);
        }
    }

    /**
     * 提交报到申请 => 地图定位
     */
    @Override
    public void locate(LocateEvent e) {
        super.locate(e);
        MobLocation location = e.getMobLocation();
        LOG.info("locate_Lat:{},Lng:{}", location.getLatitude(),  location.getLongitude());

        //设置缓存
        this.getView().getPageCache().put(GPS, GPS_STATUS);
        this.getView().getPageCache().put("Latitude", String.valueOf(location.getLatitude()));
        this.getView().getPageCache().put("Longitude",  String.valueOf(location.getLongitude()));

        // Every locate event re-runs the range check, so the cached outcome follows the latest
        // position whenever the bill and its place are found.
        Long onbrdBillId = getOnbrdBillId();
        // 判断是否在报到地点范围内
        isInside(onbrdBillId, location);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Only the COME operation is handled, and come() runs after the operation itself has
        // completed.
        switch (key){
            case COME:
                come();
                break;
            default:
                break;
        }
    }

    /**
     * 确认二次操作返回方法
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Acts only on the dialog raised for outcome "3" and only when the user confirms;
        // cancelling submits nothing.
        if (ERROR_TYPE3.equals(messageBoxClosedEvent.getCallBackId()) &&
                YES.equals(messageBoxClosedEvent.getResultValue())){
            comeWithType();
        }
    }

    /**
     * 提交报到申请 => 地图报到
     */
    private void come(){

        String errorStatus = this.getView().getPageCache().get(ERROR_STATUS);
        LOG.info("ERROR_TYPE:{}", errorStatus);

        // Outcome "3" (outside the radius) needs a confirm dialog first; "2" and "04" go straight
        // to comeWithType.
        switch (Objects.toString(errorStatus, "")){
            case ERROR_TYPE3:
                String tip = ResManager.loadKDString("根据定位信息，您尚未到达报到地址附近。"
                        + "请进行自助报到，并等待后台工作人员确认。", "MapMobilePlugin_1", "hr-hom-formplugin", new Object[0]);
                this.getView().showConfirm(tip, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(ERROR_TYPE3, this));
                break;
            default:
                comeWithType();
                break;
        }
    }

    /**
     * Hands the bill id and the cached outcome string to doCheckinConfirm; the same path is used
     * both directly and after the confirm dialog.
     */
    private void comeWithType(){
        Long onbrdBillId = getOnbrdBillId();
        LOG.info("error_status:{}", this.getView().getPageCache().get(ERROR_STATUS));
        IMobCommonAppService.getInstance()
                .doCheckinConfirm(this.getView(), onbrdBillId,  this.getView().getPageCache().get(ERROR_STATUS));
    }

    /**
     * 获取报到地点
     * @param onbrdBillId 入职单id
     */
    private DynamicObject getOnbrdtCity(Long onbrdBillId){
        // Without a bill id there is nothing to look up; callers treat the null as no place.
        if (Objects.isNull(onbrdBillId)){
            return null;
        }
        // Loads only the onbrdtcity field of the bill, then reloads the full hom_placeentry record
        // by its id to get the coordinates, radius and address.
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // 获取报到地点
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill
                ("onbrdtcity", new QFilter[]{qFilter});
        if (Objects.isNull(onbrdBillInfo)){
            LOG.warn("onbrdBillInfo_null onbrdBillId:{}", onbrdBillId);
            return null;
        }
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        if (Objects.isNull(onbrdtCity)){
            LOG.warn("onbrdtCity_null onbrdBillId:{}", onbrdBillId);
            return null;
        }
        // 获取报到地点具体信息，用于展示和判断是否在报到地点的范围内
        QFilter qFilter1 = new QFilter("id", "=", onbrdtCity.getLong("id"));
        // 获取地点对象 name address longitude latitude
        return HOM_PLACEENTRY_HELPER.loadDynamicObject(qFilter1);
    }

    /**
     * 判断地址是否在 地址点 范围内
     */
    private void isInside(Long onbrdBillId, MobLocation location) {

        // 获取地点对象 name address longitude latitude
        DynamicObject onbrdtCity = getOnbrdtCity(onbrdBillId);

        // If the bill or its place cannot be found, the outcome in the page cache is left as it
        // was, so an earlier "2" or an unset value stays.
        if (Objects.isNull(location) ||
                Objects.isNull(onbrdtCity)){
            LOG.info("MapMobilePlugin_not_loc onbrdBillId:{}", onbrdBillId);
            return;
        }

        calculateDistance(onbrdtCity, location);
    }

    /**
     * 计算两个经纬度之间的距离，并按是否在有效半径内设置报到状态
     */
    private Boolean calculateDistance(DynamicObject onbrdtCity, MobLocation location){

        // The place stores its coordinates as BigDecimal; they are converted to double to match
        // MobLocation and PointUtil.getDistance.
        double longitude1 = onbrdtCity.getBigDecimal("longitude").doubleValue();
        double longitude2 = location.getLongitude();
        double latitude1 = onbrdtCity.getBigDecimal("latitude").doubleValue();
        double latitude2 = location.getLatitude();
        Double distance = PointUtil.getDistance(latitude1, longitude1, latitude2, longitude2);
        LOG.info("calculateDistance：{}", distance);

        BigDecimal effectRadius = onbrdtCity.getBigDecimal("effectradius");
        // Inside when the radius is at least the distance: with an effectradius of 500, a distance
        // of 480 or exactly 500 gives "04" and shows IS_COME, while 520 gives "3" and shows
        // NO_COME. The radius is compared in whatever unit getDistance returns.
        if (effectRadius.compareTo(BigDecimal.valueOf(distance)) >= 0 ){
            this.getView().getPageCache().put(ERROR_STATUS, ERROR_TYPE4);
            this.getView().setVisible(false, NO_COME);
            this.getView().setVisible(true, IS_COME);
            return true;
        } else {
            this.getView().setVisible(false, IS_COME);
            this.getView().setVisible(true, NO_COME);
            this.getView().getPageCache().put(ERROR_STATUS, ERROR_TYPE3);

            return false;
        }
    }

    private void initLoc(Long onbrdBillId) {
        MapControl control = (MapControl) this.getView().getControl("mapcontrolap");
        MapSelectPointOption mapSelectPointOption = new MapSelectPointOption();
        mapSelectPointOption.setTitle(ResManager
                .loadKDString("司", "MapMobilePlugin_2", "hr-hom-formplugin", new Object[0]));

        // Without a bill id the map opens with only the title set, leaving the point to the
        // control's default.
        if (Objects.isNull(onbrdBillId)){
            control.selectPoint(mapSelectPointOption);
            return;
        }

        // 获取报到地点具体信息
        DynamicObject dynamicObject = getOnbrdtCity(onbrdBillId);

        if (!Objects.isNull(dynamicObject)){
            LOG.info("initLoc onbrdBillId:{}", onbrdBillId);
            mapSelectPointOption.setLng(dynamicObject.getBigDecimal("longitude").doubleValue());
            mapSelectPointOption.setLat(dynamicObject.getBigDecimal("latitude").doubleValue());
            mapSelectPointOption.setAddress(dynamicObject.getString("address"));
            mapSelectPointOption.setCity(dynamicObject.getString("name"));
            mapSelectPointOption.setProvince("");
        }
        // getAddress and selectPoint run whether or not a place was found, so the map still opens
        // when the bill has no place.
        control.getAddress();
        control.selectPoint(mapSelectPointOption);
    }

    /**
     * 获取当前的入职单id
     */
    private Long getOnbrdBillId(){
        Long onbrdBillId = (Long) this.getView().getFormShowParameter().getCustomParam("onbrdid");
        return onbrdBillId;
    }

}

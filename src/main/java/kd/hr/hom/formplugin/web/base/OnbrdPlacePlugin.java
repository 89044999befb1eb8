/*
 * Edits a place record, keeping longitude, latitude and address in step with a map control and
 * allowing one default address per city. Map picks write the coordinates and address into the
 * model, and edits to those fields push them back to the map through setMapControl. afterBindData
 * schedules a client callback 2000 ms later that refreshes the map. That refresh is skipped when
 * afterCreateNewData has already centred a new record on a configured default location, which it
 * marks with the isfirstload cache flag. GPS fields are required only while issetgpsinfo is on,
 * and a successful plain save closes the form and notifies the parent.
 */
package kd.hr.hom.formplugin.web.base;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.DecimalEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl;

import org.apache.commons.collections4.MapUtils;

/**
 * 入职地点编辑界面插件
 */
public final class OnbrdPlacePlugin extends HRDataBaseEdit implements MapSelectListener {

	private static final Log LOG = LogFactory.getLog(OnbrdPlacePlugin.class);

	/**
	 * 入职地点Helper
	 */
	private static final HRBaseServiceHelper PLACE_HELPER = new HRBaseServiceHelper("hom_placeentry");

	/**
	 * 地图控件
	 */
	private static final String MAP_CONTROL = "mapcontrolap";

	/**
	 * 用于缓存是否首次加载
	 */
	private static final String CACHE_ISFIRSTLOAD = "isfirstload";

	private static final String LONGITUDE = "longitude";//lng 经度
	private static final String LATITUDE = "latitude";//lat 纬度
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	private static final String POINT = "point";
	private static final String ADDRESS = "address";
	private static final String SELECT_POINT = "selectPoint";

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);

		// Without this registration, select() would not receive map picks.
		MapControl control = this.getControl(MAP_CONTROL);
		control.addSelectListener(this);
	}

	@Override
	public void select(MapSelectEvent evt) {
		Map<String, Object> locationInfo = evt.getPoint();
		LOG.info(MessageFormat.format("OnbrdPlacePlugin-select {0}", locationInfo.toString()));

		// Empty location data or an empty point is ignored. Coordinates are read under "point",
		// while the address is read at the top level.
		if (CollectionUtils.isEmpty(locationInfo)) {
			return;
		}
		Map<String,Object> point = (Map<String,Object>) locationInfo.get(POINT);
		if (CollectionUtils.isEmpty(point)) {
			return;
		}
		Double lat = MapUtils.getDouble(point, LAT);
		Double lng = MapUtils.getDouble(point, LNG);
		// lng goes to longitude and lat goes to latitude.
		this.getModel().setValue(LONGITUDE, lng);//经度
		this.getModel().setValue(LATITUDE, lat );//纬度

		this.getModel().setValue(ADDRESS, locationInfo.get(ADDRESS));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String fieldKey = args.getProperty().getName();
		switch(fieldKey) {
			// If another record (one with a different id) is already the default for the chosen
			// city, the flag is forced to false, and a warning appears only if it was true.
			// Otherwise the new city makes this record the default.
			case "city":
				if (isExistCity()) {
					if(Boolean.TRUE.equals(this.getModel().getValue("isdefaultaddress"))){
						String strs = ResManager.loadKDString("该城市已有默认地址，请先修改原数据为非默认地址。",
								"OnbrdPlacePlugin_0", "hr-hom-formplugin");
						this.getView().showTipNotification(strs);
					}
					this.getModel().setValue("isdefaultaddress", Boolean.FALSE);
				} else {
					this.getModel().setValue("isdefaultaddress", Boolean.TRUE);
				}
				break;
			case "isdefaultaddress":
				Boolean isDefaultAddress = (Boolean) this.getModel().getValue("isdefaultaddress");
				// Switching default on for a city that already has one is reverted to false, with
				// the same warning.
				if (isDefaultAddress && isExistCity()) {
					String strs = ResManager.loadKDString("该城市已有默认地址，请先修改原数据为非默认地址。",
							"OnbrdPlacePlugin_0", "hr-hom-formplugin");
					this.getView().showTipNotification(strs);
					this.getModel().setValue("isdefaultaddress", Boolean.FALSE);
				}
				break;
			case "issetgpsinfo":
				setMustInput();
				break;
			case LONGITUDE:
			case LATITUDE:
			case ADDRESS:
				// Coordinate or address edits move the map; the case then falls into default,
				// which only breaks.
				setMapControl(true);

			default:
				break;
		}
	}

	/**
	 * flag is true for field edits and false for the delayed callback. Nothing happens unless GPS
	 * info is on and the address has text.
	 */
	private void setMapControl(boolean flag){
		if(!(Boolean) this.getModel().getValue("issetgpsinfo")){
			return;
		}

		OrmLocaleValue address = (OrmLocaleValue) this.getModel().getValue(ADDRESS);
		if(ObjectUtils.isEmpty(address.getLocaleValue())){
			return;
		}


		MapControl control = this.getControl(MAP_CONTROL);
		MapSelectPointOption mapSelectPointOption = new MapSelectPointOption();
		mapSelectPointOption.setLat(((BigDecimal) this.getModel().getValue(LATITUDE)).doubleValue());
		mapSelectPointOption.setLng(((BigDecimal) this.getModel().getValue(LONGITUDE)).doubleValue());

		mapSelectPointOption.setAddress(address.getLocaleValue());

		if(flag) {
			// On field edits, title, province and city are blanked so the map search does not set
			// the city or district.
			mapSelectPointOption.setTitle(" ");
			//搜索经纬度，改什么都不应该设置城市市区
			mapSelectPointOption.setProvince(" ");
			mapSelectPointOption.setCity(" ");

			// When both coordinates are zero, for example a new record where only the address is
			// typed, the map searches by address text instead of plotting the point at 0, 0.
			if(BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue(LATITUDE)) == 0 &&
					BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue(LONGITUDE)) ==  0) {
				control.selectAddress(address.getLocaleValue());
				return;
			}
		}

		control.selectPoint(mapSelectPointOption);
	}

	/**
	 * True when some other place record in the same city already has isdefaultaddress "1". The
	 * current record's id is excluded, so the record never clashes with itself.
	 */
	private boolean isExistCity() {
		DynamicObject cityDy = (DynamicObject) this.getModel().getValue("city");
		if (cityDy != null) {
			long cityId = cityDy.getLong("id");
			QFilter cityQilter = new QFilter("city", "=", cityId);
			cityQilter.and(new QFilter("isdefaultaddress", "=", "1"));
			cityQilter.and(new QFilter("id", "!=", this.getModel().getValue("id")));
			IBaseDataDomainService baseDataDomainService = new BaseDataDomainServiceImpl();
			return baseDataDomainService.isExists(PLACE_HELPER, cityQilter);
		}
		return false;
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		if (SELECT_POINT.equals(e.getName())) {
			String isfirstload = this.getPageCache().get(CACHE_ISFIRSTLOAD);
			// While the default location set for a new record is still in place, the callback does
			// not replace it with the model's point.
			if(HRStringUtils.equals("1",isfirstload)){
				LOG.info("Don't need to refresh location when first load isfirstload:{}",isfirstload);
				return;
			}
			setMapControl(false);
		}

		// Every client callback clears the data-changed flag, so map refreshes do not mark the
		// form as modified.
		this.getModel().setDataChanged(Boolean.FALSE);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setMustInput();
		// The map refresh is delayed 2000 ms after binding.
		this.getView().addClientCallBack(SELECT_POINT, 2000);

	}

	private void setMustInput() {
		DecimalEdit longitude = (DecimalEdit) this.getView().getControl(LONGITUDE);
		DecimalEdit latitude = (DecimalEdit) this.getView().getControl(LATITUDE);
		DecimalEdit effectRadius = (DecimalEdit) this.getView().getControl("effectradius");

		if(!(Boolean) this.getModel().getValue("issetgpsinfo")){
			longitude.setMustInput(false);
			latitude.setMustInput(false);
			effectRadius.setMustInput(false);
		}else{
			longitude.setMustInput(true);
			latitude.setMustInput(true);
			effectRadius.setMustInput(true);
		}
	}

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		long pkId = this.getModel().getDataEntity().getLong("id");
		LOG.info(new StringBuilder("afterCreateNewData pkId:").append(pkId).toString());

		// Only new records, with id 0, get the default location. Existing records keep their own
		// point.
		if(pkId != 0){
			return;
		}

		String defaultLocation = HomConfigRepository.queryValueByBusinessKey("onbrdplace_default_location");

		if(HRStringUtils.isEmpty(defaultLocation)){
			return;
		}

		// The config value is JSON, and only its address entry is used to search the map.
		Map<String, String> locationInfoMap = JSONObject.parseObject(defaultLocation,Map.class);

		String defaultAddress = locationInfoMap.get(ADDRESS);

		MapControl mapCtl = this.getView().getControl(MAP_CONTROL);

		mapCtl.selectAddress(defaultAddress);

		// Tells clientCallBack to skip its refresh so this default is kept.
		this.getPageCache().put(CACHE_ISFIRSTLOAD,"1");
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		//保存成功后关闭界面
		if ("save".equals(operateKey) && operationResult.isSuccess()) {
			// Save and New keeps the form open for the next entry.
			if (afterDoOperationEventArgs.getSource() instanceof SaveAndNew) {
				return;
			}
			// The parent is notified, and actions are sent to it after this form is closed.
			this.getView().close();
			IFormView parentView = this.getView().getParentView();
			if (parentView != null) {
				parentView.showSuccessNotification(ResManager.loadKDString("保存成功。",
						"OnbrdPlacePlugin_1", "hr-hom-formplugin"));
				this.getView().sendFormAction(parentView);
			}
		}
	}
}

/*
 * Builds the mobile onboarding home page for one onboarding bill. Each activity card (information
 * collection or audit, data acceptance, appointment, check-in) gets a status badge and a remark,
 * and a tap on a card opens the matching page. beforeBindData first hides every card and sets up
 * the guide panel. It then loads the activity record for the bill id passed in the "onbrdid"
 * custom parameter and reduces its rows to a map of activity id to "0" (not started) or "1"
 * (processing or completed). showHomePageView turns each map entry into a visible card and hands
 * it to a per-activity status method. Those methods store "0" in the card's *allot model field,
 * and the click handlers in afterDoOperation read that field to refuse taps on activities that
 * have not started.
 */
package kd.hr.hom.formplugin.mobile.onbrd.homepage;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.IAcceptManageService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.AcceptManageEnum;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * Keeps no instance fields. The state that links page building to the later taps lives in the view
 * model's *allot fields and in the form's "onbrdid" custom parameter, which each method reads
 * again on its own.
 */
public final class HomePageMobilePlugin extends AbstractMobFormPlugin {
	private static final Log LOG = LogFactory.getLog(HomePageMobilePlugin.class);
	/**
	 * Operation keys that afterDoOperation matches to choose a click handler.
	 */
	private static final String CLICK_INFO = "click_info";
	private static final String CLICK_DATAACCEPT = "click_dataaccept";
	private static final String CLICK_APPOINT = "click_appoint";
	private static final String CLICK_CHECKIN = "click_checkin";

	/**
	 * Keys of the card containers. setActivityVisible hides all four, and showHomePageView shows
	 * only those whose activity appears in the activity record.
	 */
	private static final String CLICK_INFO_FLEX = "click_info_flex";
	private static final String CLICK_DATAACCEPT_FLEX = "click_dataaccept_flex";
	private static final String CLICK_APPOINT_FLEX = "click_appoint_flex";
	private static final String CLICK_CHECKIN_FLEX = "click_checkin_flex";

	/**
	 * The loop in beforeBindData reads entryentity.activity and entryentity.activityins, and reads
	 * taskstatus through the activityins reference.
	 */
	private static final String SELECT_PROPERTIES =
			"id,activityscheme,entryentity.activity,entryentity.seq,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline";
	private static final String ONBRD = "onbrd";
	private static final String ENTRYENTITY = "entryentity";
	private static final String ACTIVITYINS = "activityins";
	private static final String ACTIVITY = "activity";
	private static final String TASKSTATUS = "taskstatus";

	private static final String APPOINTLABEL = "appointlabel";
	private static final String INFOLABEL = "infolabel";
	private static final String DATAACCEPTLABEL = "dataacceptlabel";
	private static final String CHECKINLABEL = "checkinlabel";
	/**
	 * Model fields that checkActivityIsExist sets to "0" for a not-started card; the click
	 * handlers compare these fields against "0".
	 */
	private static final String APPOINTALLOT = "appointallot";
	private static final String INFOALLOT = "infoallot";
	private static final String DATAACCEPTALLOT = "dataacceptallot";
	private static final String CHECKINALLOT = "checkinallot";
	/**
	 * Remark labels under each badge, filled through ApBuildUtils.setLabelData once a concrete
	 * status is known.
	 */
	private static final String APPOINTREMARK = "appointremark";
	private static final String INFOREMARK = "inforemark";
	private static final String DATAACCEPTREMARK = "dataacceptremark";
	private static final String CHECKINREMARK = "checkinremark";

	/**
	 * style of labels
	 */
	private static final String BORDERSTYLE_BLUE = "1px_solid_#55A0F5";
	/**
	 * Border, text and background values are used as matching sets: blue for in-progress states,
	 * green for finished or passed, red for rejected or waiting on confirmation, gray for not
	 * started.
	 */
	private static final String BORDERSTYLE_GREEN = "1px_solid_#26B175";
	private static final String BORDERSTYLE_RED = "1px_solid_#FD6C6A";
	private static final String BORDERSTYLE_GRAY = "1px_solid_#B2B2B2";
	private static final String BLUE = "#55A0F5";
	private static final String GREEN = "#26B175";
	private static final String RED = "#FD6C6A";
	private static final String GRAY = "#B2B2B2";
	private static final String BACKBLUE = "#F2F9FF";
	private static final String BACKGREEN = "#F2FFF5";
	private static final String BACKRED = "#FFF2F4";
	private static final String BACKGRAY = "#F5F5F5";

	/**
	 * Container key passed to showViewByDyos, which renders the guide scheme entries into the
	 * page.
	 */
	private static final String HOMECHECKINFLEX = "homecheckinflex";

	/**
	 * The order of steps matters: every card is hidden before any data is read, so a card only
	 * reappears when showHomePageView matches its activity id. The guide panel is handled
	 * separately from the activity record.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		setActivityVisible();

		// The same parse of the "onbrdid" custom parameter is repeated in every status method and
		// click handler.
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		LOG.info("===HomePageMobilePlugin onbrdId:{}===", onbrdId);

		showHomePageCheckIn(onbrdId);

		// The activity record is selected by its onbrd field equal to the bill id, using the
		// fields in SELECT_PROPERTIES.
		QFilter filter = new QFilter(ONBRD, "=", onbrdId);
		DynamicObject activityInfodyo = IActivityDomainService.getInstance().findActivityInfo(SELECT_PROPERTIES, filter);
		// With no activity record, all four allot fields get "0" and gray badges. The cards stay
		// hidden because showHomePageView is never called, yet their taps would still be refused.
		if (Objects.isNull(activityInfodyo)) {
			LOG.info("====HomePageMobilePlugin activity is not start ===onbrdId:{}===", onbrdId);

			checkActivityIsExist("0", INFOLABEL, INFOALLOT);

			checkActivityIsExist("0", APPOINTLABEL, APPOINTALLOT);

			checkActivityIsExist("0", DATAACCEPTLABEL, DATAACCEPTALLOT);

			checkActivityIsExist("0", CHECKINLABEL, CHECKINALLOT);

			return;
		}
		DynamicObjectCollection coll = activityInfodyo.getDynamicObjectCollection(ENTRYENTITY);
		// A LinkedHashMap keeps the row order, so cards are styled in that order. If an activity
		// id appears twice, the later row's value replaces the earlier one but keeps the first
		// position.
		Map<Long, String> activityMap = new LinkedHashMap<>(coll.size());
		for (DynamicObject dyo : coll) {
			LOG.info("====HomePageMobilePlugin coll {} ===", dyo.toString());
			DynamicObject activityIns = dyo.getDynamicObject(ACTIVITYINS);
			DynamicObject activity = dyo.getDynamicObject(ACTIVITY);
			// Rows with neither reference are skipped. A row with an activity but no instance
			// means the activity has not started ("0"). A row with an instance but no activity
			// adds nothing to the map.
			if (Objects.isNull(activityIns) && Objects.isNull(activity)) {
				LOG.info("====HomePageMobilePlugin activityIns && activity is null");
				continue;
			}
			if (Objects.isNull(activityIns)) {
				LOG.info("====HomePageMobilePlugin activityIns is null");
				activityMap.put(activity.getLong("id"), "0");
				continue;
			}
			if (!Objects.isNull(activity)) {
				// Example: an instance whose taskstatus equals the PROCESSING or COMPLETED value
				// gives "1", and any other taskstatus, including an empty one, gives "0".
				if (ActivityStatusEnum.PROCESSING.getValue().equals(activityIns.getString(TASKSTATUS))
						|| ActivityStatusEnum.COMPLETED.getValue().equals(activityIns.getString(TASKSTATUS))) {
					LOG.info("====HomePageMobilePlugin activityIns PROCESSING or COMPLETED {} ===",
							activity.getLong("id"));
					activityMap.put(activity.getLong("id"), "1");
				} else {
					activityMap.put(activity.getLong("id"), "0");
				}
			}
		}
		showHomePageView(activityMap);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	/**
	 * Resets all four card containers to hidden so that only the activities actually present
	 * become visible.
	 */
	private void setActivityVisible() {
		getView().setVisible(false, CLICK_APPOINT_FLEX);
		getView().setVisible(false, CLICK_INFO_FLEX);
		getView().setVisible(false, CLICK_DATAACCEPT_FLEX);
		getView().setVisible(false, CLICK_CHECKIN_FLEX);
	}

	/**
	 * The guide panel is hidden first and only shown at the end. Each early return (no invite for
	 * the bill, no guide scheme, or a scheme with no entries) therefore leaves it hidden.
	 */
	private void showHomePageCheckIn(Long onbrdId) {
		getView().setVisible(false, "guideflexpanelap");
		QFilter conFilter = new QFilter("onbrd", "=", onbrdId);
		DynamicObject configDyo = HomCommonRepository.queryDynamicObject("hom_onbrdinvite", "", new QFilter[] {
				conFilter });
		if (Objects.isNull(configDyo)) {
			LOG.info("====HomePageMobilePlugin configDyo is null === onbrdId:{}", onbrdId);
			return;
		}

		// hom_guidscheme
		Long id = configDyo.getLong("guidetpl.id");
		// The guide scheme is loaded by the primary key taken from the invite's guidetpl
		// reference.
		DynamicObject guidDyo = HomCommonRepository.queryDynamicObjectByPk("hom_guidscheme", "", id);
		if (Objects.isNull(guidDyo)) {
			LOG.info("====HomePageMobilePlugin guidDyo is null ===guidetpl.id:{}", id);
			return;
		}

		DynamicObjectCollection guidColl = guidDyo.getDynamicObjectCollection("entryentity");
		if (CollectionUtils.isEmpty(guidColl)) {
			LOG.info("====HomePageMobilePlugin guidColl is null ======guidetpl.id:{}", id);
			return;
		}

		// The panel becomes visible only after its entries have been rendered into
		// HOMECHECKINFLEX.
		IMobCommonAppService.getInstance().showViewByDyos(HOMECHECKINFLEX, getView(), onbrdId, guidColl);
		getView().setVisible(true, "guideflexpanelap");
	}

	/**
	 * Matches each map key against the fixed ActivityNumberEnum ids. INFOAUDIT and INFOCOLLECTION
	 * share one card and both write INFOLABEL and INFOREMARK, so when both are present the one
	 * later in row order is applied last. Unknown ids are only logged.
	 */
	private void showHomePageView(Map<Long, String> activityMap) {
		LOG.info("====HomePageMobilePlugin showHomePageView begin===activityMap.size:{}", activityMap.size());
		for (Map.Entry<Long, String> entry : activityMap.entrySet()) {
			Long activityId = entry.getKey();
			String value = entry.getValue();
			LOG.info("===HomePageMobilePlugin activityId:{} value:{}===", activityId, value);
			if (activityId.equals(ActivityNumberEnum.APPOINTMENT.getId())) {
				getView().setVisible(true, CLICK_APPOINT_FLEX);
				setRollStatusLabel(value);

			} else if (activityId.equals(ActivityNumberEnum.CHECKININFO.getId())) {
				getView().setVisible(true, CLICK_CHECKIN_FLEX);
				setCheckInStatus(value);

			} else if (activityId.equals(ActivityNumberEnum.DATAACCEPTANCE.getId())) {
				getView().setVisible(true, CLICK_DATAACCEPT_FLEX);
				setDataAcceptStatus(value);

			} else if (activityId.equals(ActivityNumberEnum.INFOAUDIT.getId())) {
				getView().setVisible(true, CLICK_INFO_FLEX);
				setAproveStatus(value);

			} else if (activityId.equals(ActivityNumberEnum.INFOCOLLECTION.getId())) {
				getView().setVisible(true, CLICK_INFO_FLEX);
				setCollectStatus(value);
			} else {
				LOG.info("===HomePageMobilePlugin without matching===activityId:{},value:{}", activityId, value);
			}
		}
	}

	/**
	 * A "0" value stops after the gray not-started badge. Otherwise the badge comes from the
	 * collect record's collectstatus: SUBMIT gives blue, FINISH gives green, and any other status
	 * leaves the label as it was.
	 */
	private void setCollectStatus(String value) {
		LOG.info("====HomePageMobilePlugin setCollectStatus begin === value:{}", value);
		if (checkActivityIsExist(value, INFOLABEL, INFOALLOT)) {
			return;
		}
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		// The collect record is located through its onboard field, which holds the onboarding bill
		// id.
		DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect",
				"",
				new QFilter[] { new QFilter("onboard", "=", onbrdId) });
		if (HRObjectUtils.isEmpty(dyo)) {
			return;
		}

		String collectstatus = dyo.getString("collectstatus");
		if (collectstatus.equals(CollectManageStatusEnum.SUBMIT.getStatus())) {
			ApBuildUtils.setLabelStyle(CollectManageStatusEnum.SUBMIT.getDesc(), BORDERSTYLE_BLUE, BLUE, INFOLABEL,
					getView(), BACKBLUE);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("尽快录入采集信息。", "HomePageMobilePlugin_1", "hr-hom-formplugin"));
		}
		if (collectstatus.equals(CollectManageStatusEnum.FINISH.getStatus())) {
			String name = ResManager.loadKDString("已提交", "ACCEPTMOBILE_15",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					INFOLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), INFOREMARK, ResManager.loadKDString("信息采集已完成。",
					"HomePageMobilePlugin_2", "hr-hom-formplugin"));
		}

	}

	/**
	 * Styles the shared information card from the collect record's approvestatus. If no collect
	 * record exists, the card is left without a status badge.
	 */
	private void setAproveStatus(String value) {
		LOG.info("====HomePageMobilePlugin setAproveStatus begin ===value:{}", value);
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect",
				"",
				new QFilter[] { new QFilter("onboard", "=", onbrdId) });
		if (HRObjectUtils.isEmpty(dyo)) {
			return;
		}

		String approvestatus = dyo.getString("approvestatus");
		// Approval mapping: APPROVING is blue with a waiting remark, REJECT and FAIL are red with
		// different remarks, and PASS and REMIT both show the same green passed text and
		// congratulation remark.
		if (approvestatus.equals(CollectApproveStatusEnum.APPROVING.getStatus())) {
			ApBuildUtils.setLabelStyle(CollectApproveStatusEnum.APPROVING.getDesc(), BORDERSTYLE_BLUE, BLUE,
					INFOLABEL, getView(), BACKBLUE);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("信息审核中，请稍候。", "HomePageMobilePlugin_3", "hr-hom-formplugin"));
		}
		if (approvestatus.equals(CollectApproveStatusEnum.REJECT.getStatus())) {
			String name = ResManager.loadKDString("已驳回", "ACCEPTMOBILE_5",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_RED, RED,
					INFOLABEL, getView(), BACKRED);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("请修改驳回信息后，再重新提交。", "HomePageMobilePlugin_4", "hr-hom-formplugin"));
		}

		if (approvestatus.equals(CollectApproveStatusEnum.PASS.getStatus())) {
			String name = ResManager.loadKDString("已通过", "ACCEPTMOBILE_6",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					INFOLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("恭喜您！完成信息采集。", "HomePageMobilePlugin_5", "hr-hom-formplugin"));
		}

		if (approvestatus.equals(CollectApproveStatusEnum.FAIL.getStatus())) {
			String name = ResManager.loadKDString("不通过", "ACCEPTMOBILE_7",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_RED, RED,
					INFOLABEL, getView(), BACKRED);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("如有疑问，请联系HR。", "HomePageMobilePlugin_6", "hr-hom-formplugin"));
		}

		if (approvestatus.equals(CollectApproveStatusEnum.REMIT.getStatus())) {
			String name = ResManager.loadKDString("已通过", "ACCEPTMOBILE_6",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					INFOLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), INFOREMARK,
					ResManager.loadKDString("恭喜您！完成信息采集。", "HomePageMobilePlugin_5", "hr-hom-formplugin"));
		}
	}

	/**
	 * Styles the data-acceptance card from the collect record's acceptstatus after the not-started
	 * check.
	 */
	private void setDataAcceptStatus(String value) {
		LOG.info("====HomePageMobilePlugin setDataAcceptStatus begin ===value:{}", value);
		if (checkActivityIsExist(value, DATAACCEPTLABEL, DATAACCEPTALLOT)) {
			return;
		}
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect",
				"",
				new QFilter[] { new QFilter("onboard", "=", onbrdId) });
		if (HRObjectUtils.isEmpty(dyo)) {
			return;
		}

		String acceptStatus = dyo.getString("acceptstatus");
		// An empty acceptstatus is shown exactly like ACCEPTMANAGEPASS: a green passed badge with
		// the all-materials-accepted remark. The method then returns so the comparisons below
		// never run on the empty value.
		if (HRStringUtils.isEmpty(acceptStatus)) {
			String name = ResManager.loadKDString("已通过", "ACCEPTMOBILE_2",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					DATAACCEPTLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), DATAACCEPTREMARK,
					ResManager.loadKDString("恭喜您！材料都验收通过。", "HomePageMobilePlugin_8", "hr-hom-formplugin"));
			return;
		}
		// ACCEPTMANAGEING is blue and tells the user they may bring materials to check-in;
		// ACCEPTMANAGEUNPASS is red.
		if (acceptStatus.equals(AcceptManageEnum.ACCEPTMANAGEING.getStatus())) {
			ApBuildUtils.setLabelStyle(AcceptManageEnum.ACCEPTMANAGEING.getDesc(), BORDERSTYLE_BLUE, BLUE,
					DATAACCEPTLABEL, getView(), BACKBLUE);
			ApBuildUtils.setLabelData(getView(), DATAACCEPTREMARK,
					ResManager.loadKDString("可以带着材料去报到。", "HomePageMobilePlugin_7", "hr-hom-formplugin"));
		}
		if (acceptStatus.equals(AcceptManageEnum.ACCEPTMANAGEPASS.getStatus())) {
			String name = ResManager.loadKDString("已通过", "ACCEPTMOBILE_2",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					DATAACCEPTLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), DATAACCEPTREMARK,
					ResManager.loadKDString("恭喜您！材料都验收通过。", "HomePageMobilePlugin_8", "hr-hom-formplugin"));
		}
		if (acceptStatus.equals(AcceptManageEnum.ACCEPTMANAGEUNPASS.getStatus())) {
			String name = ResManager.loadKDString("不通过", "ACCEPTMOBILE_3",
					"hr-hom-formplugin");

			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_RED, RED,
					DATAACCEPTLABEL, getView(), BACKRED);
			ApBuildUtils.setLabelData(getView(), DATAACCEPTREMARK,
					ResManager.loadKDString("如有疑问，请联系HR。", "HomePageMobilePlugin_9", "hr-hom-formplugin"));
		}
	}

	/**
	 * Reads only checkinstatus from the onboarding bill whose id is the page's bill id, after the
	 * not-started check.
	 */
	private void setCheckInStatus(String value) {
		LOG.info("====HomePageMobilePlugin setCheckInStatus begin ===value:{}", value);
		if (checkActivityIsExist(value, CHECKINLABEL, CHECKINALLOT)) {
			return;
		}
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		QFilter qFilter = new QFilter("id", "=", onbrdId);
		String properties = "checkinstatus";
		DynamicObject onbrdDyo = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[] {
				qFilter });
		if (onbrdDyo == null) {
			return;
		}
		String checkinStatus = onbrdDyo.getString("checkinstatus");
		// Statuses are compared against the CheckinStatusEnum constants' toString() form rather
		// than a value getter.
		if (checkinStatus.equals(CheckinStatusEnum.WAIT_CHECKIN.toString())) {
			ApBuildUtils.setLabelStyle(CheckinStatusEnum.WAIT_CHECKIN.getDesc(), BORDERSTYLE_BLUE, BLUE,
					CHECKINLABEL, getView(), BACKBLUE);
			ApBuildUtils.setLabelData(getView(), CHECKINREMARK,
					ResManager.loadKDString("请按时自助打卡报到。", "HomePageMobilePlugin_11", "hr-hom-formplugin"));
		}
		if (checkinStatus.equals(CheckinStatusEnum.HAS_CHECKIN.toString())) {
			ApBuildUtils.setLabelStyle(CheckinStatusEnum.HAS_CHECKIN.getDesc(), BORDERSTYLE_GREEN, GREEN,
					CHECKINLABEL, getView(), BACKGREEN);
			ApBuildUtils.setLabelData(getView(), CHECKINREMARK,
					ResManager.loadKDString("您已完成报到，祝您工作顺利。", "HomePageMobilePlugin_13",
							"hr-hom-formplugin"));
		}
		// CHECKIN_EXCEPTION and CHECKIN_WAIT_CONFIRM share one red pending-confirmation badge and
		// remark.
		if (checkinStatus.equals(CheckinStatusEnum.CHECKIN_EXCEPTION.toString())
				|| checkinStatus.equals(CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.toString())) {
			String name = ResManager.loadKDString("待确认", "ACCEPTMOBILE_4",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_RED, RED,
					CHECKINLABEL, getView(), BACKRED);
			ApBuildUtils.setLabelData(getView(), CHECKINREMARK,
					ResManager.loadKDString("报到信息确认中，请稍候。", "HomePageMobilePlugin_12", "hr-hom-formplugin"));
		}
	}

	/**
	 * If the activity has not started (value is "0"), marks it as not started and returns true,
	 * otherwise returns false.
	 *
	 * @param value "0" for not started, "1" for processing or completed
	 * @return whether the activity has not started
	 */
	private boolean checkActivityIsExist(String value, String labelKey, String allotKey) {
		LOG.info("====HomePageMobilePlugin checkActivityIsExist begin ===value:{}", value);
		if ("0".equals(value)) {
			// 未开始
			getView().getModel().setValue(allotKey, value);
			String name = ResManager.loadKDString("尚未开始", "ACCEPTMOBILE_8",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GRAY, GRAY,
					labelKey, getView(), BACKGRAY);
			return true;
		}
		return false;
	}

	/**
	 * Styles the appointment card from the bill's preenrollstatus after the not-started check.
	 */
	private void setRollStatusLabel(String value) {
		LOG.info("====HomePageMobilePlugin setRollStatusLabel begin ===value:{}", value);
		if (checkActivityIsExist(value, APPOINTLABEL, APPOINTALLOT)) {
			return;
		}
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		QFilter qFilter = new QFilter("id", "=", onbrdId);
		// Builds the field list "preenrollstatus,preeneffectdate,preenonbrdtcity.name" for the
		// bill query.
		String properties = new StringBuilder().append("preenrollstatus")
				.append(",").append("preeneffectdate").append(",").append("preenonbrdtcity")
				.append(".").append("name").toString();
		DynamicObject onbrdDyo = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[] {
				qFilter });
		if (Objects.isNull(onbrdDyo)) {
			return;
		}
		String preenrollstatus = onbrdDyo.getString("preenrollstatus");
		// WAIT_RESERVATION shows a blue badge and a remark urging the user to book.
		if (preenrollstatus.equals(PreEnrollStatusEnum.WAIT_RESERVATION.getValue())) {
			String name = ResManager.loadKDString("待预约", "ReservationMobilePlugin_0",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_BLUE, BLUE,
					APPOINTLABEL, getView(), BACKBLUE);
			ApBuildUtils.setLabelData(getView(), APPOINTREMARK, ResManager.loadKDString("您还没有预约，尽快预约哦！",
					"HomePageMobilePlugin_0", "hr-hom-formplugin"));
		}

		if (preenrollstatus.equals(PreEnrollStatusEnum.HAS_RESERVATION.getValue())
				|| preenrollstatus.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue())) {
			// For HAS_RESERVATION and WAIT_CONFIRM_RESERVATION, the badge text is the enum's own
			// description looked up by the stored value, and the badge is green.
			String name = PreEnrollStatusEnum.getEnumByValue(preenrollstatus).getDesc();
			ApBuildUtils.setLabelStyle(name, BORDERSTYLE_GREEN, GREEN,
					APPOINTLABEL, getView(), BACKGREEN);
			// When preeneffectdate is null, the remark is just the appointment-time prefix
			// followed by an empty string. Otherwise the date is appended in yyyy-MM-dd form.
			String effectDate = "";
			if (onbrdDyo.getDate("preeneffectdate") != null) {
				effectDate = HRDateTimeUtils.format(
						onbrdDyo.getDate("preeneffectdate"), "yyyy-MM-dd");
			}
			String effectName = ResManager.loadKDString("预约时间：", "ReservationMobilePlugin_1",
					"hr-hom-formplugin");
			ApBuildUtils.setLabelData(getView(), APPOINTREMARK, effectName + effectDate);

		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	/**
	 * Dispatches the four card operations by operate key. Any other key falls through to the empty
	 * default.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		switch (key) {
		case CLICK_INFO:
			// 信息采集
			clickInfo();
			break;
		case CLICK_DATAACCEPT:
			// 资料验收
			clickDataAccept();
			break;
		case CLICK_APPOINT:
			// 入职预约
			clickAppoint();
			break;
		case CLICK_CHECKIN:
			// 自助报到
			clickCheckIn();
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses the tap only when CHECKINALLOT holds "0". A field never set by checkActivityIsExist
	 * is not "0", so the check-in page opens.
	 */
	private void clickCheckIn() {
		String checkinAllot = (String) getView().getModel().getValue(CHECKINALLOT);
		if ("0".equals(checkinAllot)) {
			getView().showTipNotification(ResManager.loadKDString("自助报到事项暂未开始，请先完成前序事项。",
					"ACCEPTMOBILE_12", "hr-hom-formplugin"));
			return;
		}

		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		IMobCommonAppService.getInstance().showCheckinPage(getView(), onbrdId);
	}

	/**
	 * Refuses a not-started card first. It then needs the collect record for the bill, and a
	 * collectconfighis id of 0 means no collection scheme is linked, so a tip is shown instead of
	 * the collection page.
	 */
	private void clickInfo() {
		String infoAllot = (String) getView().getModel().getValue(INFOALLOT);
		if ("0".equals(infoAllot)) {
			getView().showTipNotification(ResManager.loadKDString("信息采集事项暂未开始，请先完成前序事项。",
					"ACCEPTMOBILE_9", "hr-hom-formplugin"));
			return;
		}
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));

		DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect",
				"",
				new QFilter[] { new QFilter("onboard", "=", onbrdId) });
		long collectConfigHisId = HRObjectUtils.isEmpty(dyo) ? 0L : dyo.getLong("collectconfighis.id");
		if (0 == collectConfigHisId) {
			getView().showTipNotification(ResManager.loadKDString(
					"未获取到采集方案，请联系入职服务人员处理。", "ACCEPTMOBILE_23", "hr-hom-formplugin"));
			return;
		}
		IMobCommonAppService.getInstance().showClickInfo(getView(), onbrdId);
	}

	private void clickAppoint() {
		String appointAllot = (String) getView().getModel().getValue(APPOINTALLOT);
		if ("0".equals(appointAllot)) {
			getView().showTipNotification(ResManager.loadKDString("入职预约事项暂未开始，请先完成前序事项。",
					"ACCEPTMOBILE_10", "hr-hom-formplugin"));
			return;
		}
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
		IMobCommonAppService.getInstance().showReservationPage(getView(), onbrdId);
	}

	/**
	 * Builds the acceptance view in steps: collect record, then config history by id, then
	 * InfoGroupConfigEntity, then the image and attachment items for this bill and candidate. A
	 * missing collect record or an empty item list shows the same nothing-to-accept tip.
	 */
	private void clickDataAccept() {
		String dataacceptAllot = (String) getView().getModel().getValue(DATAACCEPTALLOT);
		if ("0".equals(dataacceptAllot)) {
			getView().showTipNotification(ResManager.loadKDString("资料验收事项暂未开始，请先完成前序事项。",
					"ACCEPTMOBILE_11", "hr-hom-formplugin"));
			return;
		}
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));

		DynamicObject dyo = HomCommonRepository.queryDynamicObject("hom_collect",
				"",
				new QFilter[] { new QFilter("onboard", "=", onbrdId) });
		if (HRObjectUtils.isEmpty(dyo)) {
			getView().showTipNotification(ResManager.loadKDString("暂无需要验收的材料，请等待入职服务人员处理。",
					"ACCEPTMOBILE_14", "hr-hom-formplugin"));
			return;
		}
		// The candidate id is read through the collect record's onboard reference and is passed to
		// getImgAndAttachList together with the bill and config history ids.
		long canidateId = dyo.getLong("onboard.candidate.id");
		long collectConfigHisId = dyo.getLong("collectconfighis.id");
		// A collectconfighis id of 0 means no acceptance list can be built, so a tip is shown
		// before any config history lookup is made.
		if (0 == collectConfigHisId) {
			getView().showTipNotification(ResManager.loadKDString(
					"未获取到验收清单，请联系入职服务人员处理。", "ACCEPTMOBILE_22", "hr-hom-formplugin"));
			return;
		}
		String acceptStatus = dyo.getString("acceptstatus");

		DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById(
				"", collectConfigHisId);

		// The collect service is obtained from ServiceFactory and converts the config history
		// record into the entity form that getImgAndAttachList takes.
		ICollectService iCollectService = ServiceFactory.getService(ICollectService.class);
		InfoGroupConfigEntity infoConfig = iCollectService.transferDynToEntity(dataEntity);

		List<AcceptManageEntity> imgAndAttachList = IAcceptManageService.getInstance().getImgAndAttachList(infoConfig,
				onbrdId,
				canidateId, collectConfigHisId, "");
		if (CollectionUtils.isEmpty(imgAndAttachList)) {
			getView().showTipNotification(ResManager.loadKDString("暂无需要验收的材料，请等待入职服务人员处理。",
					"ACCEPTMOBILE_14", "hr-hom-formplugin"));
			return;
		}

		// The current acceptstatus goes to the acceptance view together with the item list.
		IMobCommonAppService.getInstance().shwowAcceptView(getView(), imgAndAttachList, acceptStatus, onbrdId);
	}
}

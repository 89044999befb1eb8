/*
 * Runs the reservation detail page for one onboarding record, whose id comes in as the "onbrdid"
 * custom parameter. It embeds a reservation card and shows or hides the confirm, cancel and card
 * edit buttons from the record's enrollment and pre-enrollment statuses. Every operation first
 * takes the "hom_reservationbody" lock, and pageRelease gives it back. Confirming and cancelling a
 * reservation, leaving the page, and closing a card with unsaved edits all go through confirm
 * boxes. Their answers arrive in confirmCallBack, which reads the page cache to find the card
 * being closed. A confirm or cancel refreshes the parent list and then closes this page.
 */
package kd.hr.hom.formplugin.web.reservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.application.service.page.IShowEmbedPageService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.impl.reservation.ReservationService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.common.CheckHelper;
import kd.sdk.hr.hom.common.enums.CheckinPanelBtnParamsEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

public final class ReservationBodyInfoPlugin extends HRDataBaseEdit {
	private static final Log LOG = LogFactory.getLog(ReservationBodyInfoPlugin.class);

	/**
	 * Field list passed to findOnbrdBillById by initButton, confirm and cancel; it must name both
	 * status fields that those methods read.
	 */
	private static final String SELECT_PORP = "enrollstatus,preenrollstatus";
	/**
	 * Operation key matched in afterDoOperation; confirmation runs right away, with no prompt.
	 */
	private static final String RESERVATION_CONFIRM = "reservation_confirm";
	/**
	 * Also used as the confirm box callback id, so it must equal the "reservation_cancel" case in
	 * confirmCallBack.
	 */
	private static final String RESERVATION_CANCEL = "reservation_cancel";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// 预开表单检查
		IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);

		// 只有没有入职的才允许修改
		reloadStatus();

		// 只有待确认状态的才可以操作
		initButton();

		// The page cache entry records that the tip was already shown, so later bind passes on
		// this page do not show it again.
		String tipMessage = (String) this.getView().getFormShowParameter().getCustomParam("tipmessage");
		// 如果前页面已提示校验信息，切换tab后取消提示
		if (StringUtils.isNotBlank(tipMessage) && this.getView().getPageCache().get("tipmessage") == null) {
			this.getView().getPageCache().put("tipmessage", tipMessage);
			this.getView().showTipNotification(tipMessage);
		}
	}

	/**
	 * 根据入职档案id重新加载按钮状态
	 */
	private void reloadStatus() {
		// Always hides close and save because the card starts in view mode; it runs again after a
		// card save and in reloadView.
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
		// 已入职的不能修改
		if (isEnroll) {
			this.getView().setVisible(false, "btn_reservationinfomodify");
		}
		// 保存、关闭按钮不显示
		this.getView().setVisible(false, "btn_reservationinfoclose", "btn_reservationinfosave");
	}

	/**
	 * 按钮状态处理
	 */
	private void initButton() {
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// The returned record is dereferenced without a null check, so a record must exist for the
		// id.
		DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById(SELECT_PORP, onbrdId);
		String preenrollStatus = onbrd.getString("preenrollstatus");
		String enrollStatus = onbrd.getString("enrollstatus");

		// 已入职/已终止，不能操作预约确认/取消预约
		if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
				|| HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
			// The two checks are independent and either one hides the buttons. They stay visible
			// only when the pre-enrollment status is wait-confirm and the enrollment status is
			// neither onboarded nor terminated.
			this.getView().setVisible(Boolean.FALSE, "btn_confirm", "btn_cancel");
		}
		// 只有待确认预约状态 -> 才能进行确认预约、取消预约操作，其余状态隐藏该按钮
		if (!HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(), preenrollStatus)) {
			this.getView().setVisible(Boolean.FALSE, "btn_confirm", "btn_cancel");
		}
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);

		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// 显示入职档案基本信息
		CheckHelper.showPersonHeadView(onbrdId, this.getView());

		// 展示预约信息界面
		showCheckinBodyInfo(onbrdId, OperationStatus.VIEW);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// For every operation on this page, the lock attempt comes first. If it fails, the
		// operation is cancelled and the method returns before any of the button handling below
		// runs.
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String lblKey = operate.getOperateKey();

		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// 尝试获取锁
		if (!IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdCheck(onbrdId, this.getView(),
				"hom_reservationbody")) {// 请求锁失败
			args.setCancel(true);
			return;
		}

		// 判断数据处理人是否变更
		List<String> opKeys = Arrays.asList("btn_reservationinfomodify", "btn_reservationinfosave");
		// The handler check applies only to card modify and save. A failed check cancels the
		// operation, so the card keeps its current mode.
		if (opKeys.contains(lblKey) && !IOnbrdReservationService.getInstance().validHandlers(onbrdId)) {
			String errMsg = ResManager.loadKDString("数据处理人已经发生变更，请刷新页面处理。", "ReservationBodyInfoPlugin_5",
					"hr-hom-formplugin");
			this.getView().showErrorNotification(errMsg);
			args.setCancel(true);
			return;
		}

		// Switches the card between view and edit for card button keys; any other key passes
		// through unchanged.
		clickOnCheckinInfo(lblKey, onbrdId);

		if ("donothing_close".equals(lblKey)) {
			// checkDataChange returns true when neither card has unsaved changes, and then the
			// page closes at once. Otherwise the exit prompt carries "donothing_close" as its
			// callback id.
			if (!checkDataChange()) {
				this.getView().showConfirm(
						ResManager.loadKDString("确认退出？", "OnbrdBodyInfoPlugin_2", "hr-hom-formplugin"),
						MessageBoxOptions.OKCancel, new ConfirmCallBackListener(lblKey, this));
			} else {
				this.getView().close();
			}
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// 获取操作处理结果
		OperationResult operationResult = args.getOperationResult();
		if (operationResult != null && !operationResult.isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();

		// 预约
		if (HRStringUtils.equals(RESERVATION_CONFIRM, operateKey)) {
			// The status checks that guard this step are inside confirm; a cancel request is only
			// prompted for here.
			confirm();
		}

		if (HRStringUtils.equals(RESERVATION_CANCEL, operateKey)) {
			this.getView().showConfirm(ResManager.loadKDString("取消预约将清空预约入职日期和入职地点，请确认是否取消预约。",
					"ReservationWaitConfirmPlugin_0", "hr-hom-formplugin"), MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(operateKey, this));
		}
	}

	private void confirm() {
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// Statuses are read again rather than trusted from initButton, because another user may
		// have changed them since the buttons were set. A failed check shows an error and leaves
		// the page open.
		DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById(SELECT_PORP, onbrdId);
		String preenrollStatus = onbrd.getString("preenrollstatus");
		String enrollStatus = onbrd.getString("enrollstatus");

		// 已入职/已终止，不能操作预约确认
		if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
				|| HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
			this.getView().showErrorNotification(ResManager.loadKDString("入职状态为“已入职”“已终止”不能进行“确认预约”操作。",
					"ReservationBodyInfoPlugin_3", "hr-hom-formplugin"));
			return;
		}

		// 待预约状态 -> 按钮不显示，若被其他人已操作成其它状态时，做防并发处理。
		if (!HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(), preenrollStatus)) {
			this.getView().showErrorNotification(ResManager.loadKDString("预约状态已发生变更，请刷新页面重试。",
					"ReservationBodyInfoPlugin_4", "hr-hom-formplugin"));
			return;
		}

		List<Long> idList = new ArrayList<Long>();
		idList.add(onbrdId);
		// 确认预约
		ReservationService.reservationConfirm(idList);

		// The parent list is refreshed only when a parent view exists; this page closes in either
		// case.
		IFormView parentView = this.getView().getParentView();

		if (parentView != null) {
			// 前端提示
			parentView.showSuccessNotification(ResManager.loadKDString("确认预约操作成功。",
					"ReservationBodyInfoPlugin_1", "hr-hom-formplugin"));
			// 刷新列表页面
			parentView.invokeOperation("refresh");
			// 处理tab签数量
			this.getView().sendFormAction(parentView);
		}
		this.getView().close();
	}

	/**
	 * The page cache maps a card's page-id name to the page id of the embedded view, which is then
	 * looked up from this view.
	 */
	protected IFormView getEmbedPageView(String pageNumber) {

		IFormView parentView = this.getView();
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String cardPageId = pageCache.get(pageNumber);
		return parentView.getView(cardPageId);
	}

	private boolean checkDataChange() {
		IFormView reservationView = getEmbedPageView(CheckinPanelBtnParamsEnum.RESERVATION_INFO.getPageIdName());
		IFormView checkinView = getEmbedPageView(CheckinPanelBtnParamsEnum.CHECKIN_INFO.getPageIdName());
		// True only when both cards are unchanged. For example, if the reservation card has
		// unsaved edits, the first call returns false and the exit prompt is shown.
		return childViewChange(reservationView) && childViewChange(checkinView);
	}

	private boolean childViewChange(IFormView childView) {
		// Returns false when the view has changed data. A missing view or model counts as
		// unchanged.
		if (childView != null && childView.getModel() != null) {
			if (childView.getModel().getDataChanged()) {
				return false;
			}
		}
		return true;
	}

	private void clickOnCheckinInfo(String lblKey, Long onbrdId) {
		switch (lblKey) {
		case "btn_reservationinfomodify":
			// 卡片执行修改操作
			updatePageStatusToEdit(CheckinPanelBtnParamsEnum.RESERVATION_INFO, onbrdId, OperationStatus.EDIT);
			break;

		case "btn_reservationinfoclose":
			// 卡片执行关闭操作
			checkCloseChange(CheckinPanelBtnParamsEnum.RESERVATION_INFO, onbrdId);
			break;

		case "btn_reservationinfosave":
			// 卡片执行保存操作
			if (invokeChildOperation(CheckinPanelBtnParamsEnum.RESERVATION_INFO, "save")) {
				updatePageStatusToView(CheckinPanelBtnParamsEnum.RESERVATION_INFO, onbrdId, OperationStatus.VIEW);
				this.getView().updateView();
				// 重新加载按钮的状态
				reloadStatus();
			}
			break;

		default:
			break;

		}
	}

	private void updatePageStatusToEdit(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId,
			OperationStatus status) {
		showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(), checkinPanelBtnParamsEnum.getTargetKey(),
				checkinPanelBtnParamsEnum.getPageIdName(), onbrdId, status);
		// 修改按钮不显示
		this.getView().setVisible(false, checkinPanelBtnParamsEnum.getBtnModify());
		// 保存和关闭按钮显示
		this.getView().setVisible(true, checkinPanelBtnParamsEnum.getBtnClose(),
				checkinPanelBtnParamsEnum.getBtnSave());
	}

	private boolean invokeChildOperation(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, String operation) {
		IFormView view = this.getView();
		// The child page id comes from the page cache, and the child view is used without a null
		// check.
		String pageIdName = getPageCache().get(checkinPanelBtnParamsEnum.getPageIdName());
		IFormView childView = view.getView(pageIdName);
		OperationResult result = childView.invokeOperation(operation);
		if (result.isSuccess()) {
			return true;
		} else {
			// Only the first available source is shown, in this order: the error or validation
			// list, the message, the clear text, the interaction message, and finally a default
			// permission tip that is also logged.
			if (result.getAllErrorOrValidateInfo().size() > 0) {
				view.showOperationResult(result);
			} else if (HRStringUtils.isNotEmpty(result.getMessage())) {
				String msg = result.getMessage();
				// The prefix marks a message shown as an error with the prefix removed. For
				// example, "validateStaffUseResult:X" shows "X"; any other message appears as a
				// tip.
				if (msg.startsWith("validateStaffUseResult:")) {
					view.showErrorNotification(msg.replaceFirst("validateStaffUseResult:", ""));
				} else {
					view.showTipNotification(msg);
				}
			} else if (HRStringUtils.isNotEmpty(result.getClearText())) {
				view.showTipNotification(result.getClearText());
			} else if (result.getInteractionContext() != null
					&& HRStringUtils.isNotEmpty(result.getInteractionContext().getSimpleMessage())) {
				view.showTipNotification(result.getInteractionContext().getSimpleMessage());
			} else {
				String defaultTip = ResManager.loadKDString("没有对应的数据操作权限，请联系管理员。", "HomOnbrdDataBaseEdit_3",
						"hr-hom-formplugin");
				LOG.info("operationResult:{}, defaultTip:{}", result == null ? "" : result.toString(), defaultTip);
				view.showTipNotification(defaultTip);
			}
			return false;
		}
	}

	private void checkCloseChange(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId) {
		String pageId = getPageCache().get(checkinPanelBtnParamsEnum.getPageIdName());
		IFormView childView = this.getView().getView(pageId);

		// The page number is cached so that confirmCallBack can tell this card-close prompt from
		// the others. This works because the prompt's callback id is the same page number.
		getPageCache().put("pageNumber", checkinPanelBtnParamsEnum.getPageNumber());
		getPageCache().put("onbrdid", onbrdId.toString());
		// Unsaved changes ask before discarding them. With no changes, the card goes straight back
		// to view mode.
		if ((childView != null) && (childView.getModel() != null) && (childView.getModel().getDataChanged())) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
					checkinPanelBtnParamsEnum.getPageNumber(), this);

			this.getView()
					.showConfirm(
							String.format(
									ResManager.loadKDString(
											"检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。", "CheckinBodyInfoPlugin_0",
											"hr-hom-formplugin"),
									new Object[] { System.lineSeparator() }),
							MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
		} else {
			updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
		}
	}

	/**
	 * 二次确认框回调
	 *
	 * @param messageBoxClosedEvent
	 *            确认框关闭事件
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
		String actionId = messageBoxClosedEvent.getCallBackId();

		// Only a Yes answer leads to any action; any other answer leaves the page as it is.
		if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			switch (actionId) {
			case "donothing_close":
				// After closing, reloadView refreshes the parent list and resets the button
				// states.
				this.getView().close();
				reloadView();
				break;

			case "reservation_cancel":
				cancel();
				break;

			default:
				break;
			}
			// Runs after the switch for every action id and returns when no card close was
			// recorded. The cached value is not removed afterwards.
			String pageNumber = getPageCache().get("pageNumber");
			if (StringUtils.isBlank(pageNumber)) {
				return;
			}
			// Only a callback whose id is the cached page number switches the card back, which
			// drops its unsaved edits.
			if (HRStringUtils.equals(actionId, pageNumber)) {
				CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum = CheckinPanelBtnParamsEnum
						.getEnumByName(pageNumber);
				updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
			}
		}
	}

	private void cancel() {
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// Uses the same fresh status checks as confirm, because the record may have changed while
		// the prompt was open.
		DynamicObject onbrd = IOnbrdBillDomainService.getInstance().findOnbrdBillById(SELECT_PORP, onbrdId);
		String preenrollStatus = onbrd.getString("preenrollstatus");
		String enrollStatus = onbrd.getString("enrollstatus");

		// 已入职/已终止，不能操作取消预约
		if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
				|| HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
			this.getView().showErrorNotification(ResManager.loadKDString("入职状态为“已入职”“已终止”不能进行“取消预约”操作。",
					"ReservationBodyInfoPlugin_6", "hr-hom-formplugin"));
			return;
		}

		// 待预约状态 -> 按钮不显示，若被其他人已操作成其它状态时，做防并发处理。
		if (!HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(), preenrollStatus)) {
			this.getView().showErrorNotification(ResManager.loadKDString("预约状态已发生变更，请刷新页面重试。",
					"ReservationBodyInfoPlugin_4", "hr-hom-formplugin"));
			return;
		}

		List<Long> idList = new ArrayList<Long>();
		idList.add(onbrdId);
		// 取消预约
		ReservationService.reservationCancel(idList);

		IFormView parentView = this.getView().getParentView();

		if (parentView != null) {
			// 前端提示
			parentView.showSuccessNotification(ResManager.loadKDString("取消预约操作成功。",
					"ReservationBodyInfoPlugin_2", "hr-hom-formplugin"));
			// 刷新列表页面
			parentView.invokeOperation("refresh");
			// 处理tab签数量
			this.getView().sendFormAction(parentView);
		}
		this.getView().close();
	}

	private void reloadView() {
		// The parent view may be absent, as in confirm and cancel; this view is updated and the
		// buttons reloaded either way.
		IFormView parentView = this.getView().getParentView();

		if (parentView != null) {
			// 刷新列表页面
			parentView.invokeOperation("refresh");
			// 处理tab签数量
			this.getView().sendFormAction(parentView);
		}
		this.getView().updateView();
		// 重新加载按钮的状态
		reloadStatus();
	}

	private void updatePageStatusToView(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId,
			OperationStatus status) {
		// Shows modify and hides close and save, the reverse of updatePageStatusToEdit, after the
		// card is embedded again in view mode.
		showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(), checkinPanelBtnParamsEnum.getTargetKey(), null, onbrdId,
				status);
		// 显示修改按钮
		this.getView().setVisible(true, checkinPanelBtnParamsEnum.getBtnModify());
		// 关闭、保存按钮不显示
		this.getView().setVisible(false, checkinPanelBtnParamsEnum.getBtnClose(), checkinPanelBtnParamsEnum.getBtnSave());
	}

	private void showCheckinBodyInfo(Long onbrdId, OperationStatus status) {
		// Uses fixed page and container keys rather than an enum entry, with no page-id name.
		showEmbedPage("hom_reservationinfo", "reservationinfopanel", null, onbrdId, status);
	}

	/**
	 * 预约动态表单初始化
	 * 
	 * @param pageNumber
	 *            表单标识
	 * @param targetKey
	 *            目标容器
	 * @param pageIdName
	 *            卡片缓存名
	 * @param onbrdId
	 *            入职档案主键
	 * @param status
	 *            页面状态
	 */
	private void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId,
			OperationStatus status) {
		// Delegates to the shared embed service, which renders into this page's view.
		IShowEmbedPageService.getInstance().showEmbedPage(pageNumber, targetKey, pageIdName, onbrdId, status,
				this.getView());
	}

	@Override
	public void pageRelease(EventObject e) {
		// Releases the lock under the same key that beforeDoOperation requests.
		Long onbrdId = HRJSONUtils
				.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
		// 释放锁
		IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdCheck(onbrdId, "hom_reservationbody");
	}
}

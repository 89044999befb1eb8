/*
 * Backs the acceptance-management list of hom_collect records. The pass and fail operations load
 * the selected records, stamp a new acceptance status, modifier and time, and save them in one
 * transaction. Then, on a shared background pool, they close the data-acceptance task of each
 * onboarding bill and send a pass or fail message for each record. Clicking a row's link opens
 * either a template-mismatch dialog or the detail bill; on the all-records list the bill form is
 * chosen from the acceptance status. The plugin also sets the sort order, defaults the
 * enrollment-status filter to waiting-for-onboarding, and closes the parent page on the close
 * button.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public final class AcceptManageListLinkPlugin extends HRDataBaseList {
	private static final Log LOG = LogFactory.getLog(AcceptManageListLinkPlugin.class);
	private static final String BTN_PASS_LIST = "btn_pass_list";
	private static final String BTN_UNPASS_LIST = "btn_unpass_list";
	/**
	 * Columns loaded for each selected record: updateCollectEntity overwrites the last three and
	 * reads onboard.id to reach the onboarding bill.
	 */
	private static final String SELECT_PROPERTIE = "onboard.id, acceptstatus, acceptmodifier, acceptmodifytime";
	private static final String ACCEPTSTATUS = "acceptstatus";
	private static final String ACCEPTMODIFIER = "acceptmodifier";
	private static final String ACCEPTMODIFYTIME = "acceptmodifytime";
	private static final String HOM_ACCEPTMANAGEALL = "hom_acceptmanageall";
	private static final String HOM_ACCEPTMANAGEPASS = "hom_acceptmanagepass";
	private static final String HOM_ACCEPTMANAGEUNPASS = "hom_acceptmanageunpass";
	private static final String HOM_ACCEPTMANAGEING = "hom_acceptmanageing";
	private static final String TBLCLOSE = "tblclose";
	/**
	 * Result codes of updateCollectEntity: 01 means saved, 02 means the save threw and was rolled
	 * back, and 03 means the change was refused because a record is terminated or enrolled.
	 */
	private static final String ERRCODE_01 = "01";
	private static final String ERRCODE_02 = "02";
	private static final String ERRCODE_03 = "03";
	/**
	 * A templateresult with this value means no collection template matched, and such rows open
	 * the mismatch dialog instead of the bill.
	 */
	private static final String COLLECT_TEMPLATE_NONE = "0";

	/**
	 * Static, so every instance of this plugin shares these 30 threads for the workflow and
	 * message work done after a save.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("AcceptManageListLinkPlugin_0001", 30);

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		// A null operation result also counts as success, so the handler runs when the operation
		// returned no result.
		boolean success = args.getOperationResult() == null || args.getOperationResult().isSuccess();
		if (success) {
			if (key.equals(BTN_PASS_LIST)) {
				ListSelectedRowCollection seldRows = this.checkListSelectedRows();
				if (seldRows == null) {
					return;
				}
				// Takes the keys of all selected rows, not only the first row that
				// checkListSelectedRows looked up.
				Object[] pks = seldRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
				DynamicObject[] dyos = HomCommonRepository.queryDynamicObjectByPks("hom_collect",
						SELECT_PROPERTIE, pks);
				// 验收通过
				String errCode = this.updateCollectEntity("20", dyos);
				// 更新失败
				if (!ERRCODE_01.equals(errCode)) {
					// Code 02 means the save failed; any other code except 01 is 03, the status
					// refusal.
					if (ERRCODE_02.equals(errCode)) {
						getView().showErrorNotification(
								ResManager.loadKDString("操作失败。", "ACCEPTMANAGE_11", "hr-hom-formplugin", new Object[0]));
						// 不能对入职状态为已入职入职终止的数据进行操作
					} else {
						getView().showErrorNotification(ResManager.loadKDString(
								"不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。", "ACCEPTMANAGE_12",
								"hr-hom-formplugin", new Object[0]));
					}
					return;
				}
				getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "OnbrdBreakupEdit_10",
						"hr-hom-formplugin", new Object[0]));
				// The refresh is issued before the background work is queued, so the list shows
				// the new status while tasks and messages may still be in progress.
				getView().invokeOperation("refresh");
				List<Long> ids = new ArrayList<>(dyos.length);
				for (DynamicObject dyo : dyos) {
					ids.add(dyo.getLong("onboard.id"));
				}
				// Reached only after a successful save; the dyos passed on already carry status
				// 20, and the messages are built from them.
				sendMsgAndWorkFlow(key, ids, dyos);
			}
			if (key.equals(BTN_UNPASS_LIST)) {
				ListSelectedRowCollection seldRows = this.checkListSelectedRows();
				if (seldRows == null) {
					return;
				}
				Object[] pks = seldRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
				DynamicObject[] dyos = HomCommonRepository.queryDynamicObjectByPks("hom_collect",
						SELECT_PROPERTIE, pks);
				// 验收不通过
				String errCode = this.updateCollectEntity("30", dyos);
				// 更新失败
				if (!ERRCODE_01.equals(errCode)) {
					if (ERRCODE_02.equals(errCode)) {
						getView().showErrorNotification(
								ResManager.loadKDString("操作失败。", "ACCEPTMANAGE_11", "hr-hom-formplugin", new Object[0]));
						// 不能对入职状态为已入职入职终止的数据进行操作
					} else {
						getView().showErrorNotification(ResManager.loadKDString(
								"不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。", "ACCEPTMANAGE_12",
								"hr-hom-formplugin", new Object[0]));
					}
					return;
				}
				getView().showSuccessNotification(ResManager.loadKDString("验收不通过。", "ACCEPTMANAGE_7",
						"hr-hom-formplugin", new Object[0]));
				getView().invokeOperation("refresh");
				List<Long> ids = new ArrayList<>(dyos.length);
				for (DynamicObject dyo : dyos) {
					ids.add(dyo.getLong("onboard.id"));
				}
				// Same flow as the pass branch, but with status 30 and the fail message scene.
				sendMsgAndWorkFlow(key, ids, dyos);
			}
		}
	}

	/**
	 * 批量任务结束，并发送验收结果消息
	 * 
	 * @param key
	 * @param ids
	 * @param colectDyos
	 */
	private void sendMsgAndWorkFlow(String key, List<Long> ids, DynamicObject[] colectDyos) {
		// Runs asynchronously, so afterDoOperation returns before tasks are closed or messages go
		// out; nothing here touches the view.
		threadPool.execute(() -> {
			if (key.equals(BTN_PASS_LIST) || key.equals(BTN_UNPASS_LIST)) {
				// 批量任务结束
				LOG.info("===AcceptManageActivityPlugin batchConsentTask ids start workflow {}===", ids.toString());
				// Closes the data-acceptance activity task for every collected onboard id in one
				// batch, before any message is sent.
				IActivityDomainService.getInstance().batchConsentTask(ids, ActivityNumberEnum.DATAACCEPTANCE);
				LOG.info("===end workflow ==={}===", ids.toString());
				// 资料验收通过/不通过
				if (key.equals(BTN_PASS_LIST)) {
					// Sends one message per record, using the scene that matches the button
					// pressed.
					for (DynamicObject colectDyo : colectDyos) {
						ServiceFactory.getService(ISendMessageService.class)
								.sendMessageNew(colectDyo, RuleEngineSceneNumberEnum.HOMSCE_CHECK_PASS_MESSAGE);
					}
				} else if (key.equals(BTN_UNPASS_LIST)) {
					for (DynamicObject colectDyo : colectDyos) {
						ServiceFactory.getService(ISendMessageService.class)
								.sendMessageNew(colectDyo, RuleEngineSceneNumberEnum.HOMSCE_CHECK_FAIL_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * 校验所选行，未选择或首行数据不存在时返回null
	 * 
	 * @return
	 */
	private ListSelectedRowCollection checkListSelectedRows() {
		ListSelectedRowCollection seldRows = this.getSelectedRows();
		if (seldRows == null || seldRows.isEmpty()) {
			return null;
		}
		// Only the first selected row is looked up. If that row no longer exists, the whole
		// operation is dropped without a message, and the other rows are not checked here.
		ListSelectedRow listSelectedRow = seldRows.get(0);
		// 首行数据不存在则退出操作
		DynamicObject dyo = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
				ACCEPTSTATUS, listSelectedRow.getPrimaryKeyValue());
		if (Objects.isNull(dyo)) {
			return null;
		}
		return seldRows;
	}

	/**
	 * 点击关闭按钮，关闭本页面
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		if (TBLCLOSE.equals(evt.getItemKey())) {
			// Closes the parent page, then sendFormAction pushes that action from the parent view
			// to the client.
			this.getView().getParentView().invokeOperation("close");
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}

	/**
	 * 更新业务状态为accept
	 *
	 * @param accept
	 * @param dyos
	 * @return 错误码
	 */
	private String updateCollectEntity(String accept, DynamicObject[] dyos) {
		// acceptList keeps each status as it was before being overwritten, for the terminated
		// check below.
		List<String> acceptList = new ArrayList<>(dyos.length);
		List<Long> ids = new ArrayList<>(dyos.length);
		// 目前页面封装入一个 dyos collect表的 acceptstatus, acceptmodifier, acceptmodifytime
		for (DynamicObject dyo : dyos) {
			acceptList.add(dyo.getString(ACCEPTSTATUS));
			ids.add(dyo.getLong("onboard.id"));
			// Records are changed in memory before the checks run, so when code 03 is returned
			// they stay changed but are never saved.
			dyo.set(ACCEPTSTATUS, accept);
			dyo.set(ACCEPTMODIFIER, RequestContext.get().getCurrUserId());
			dyo.set(ACCEPTMODIFYTIME, new Date());
		}
		// 对入职状态为已入职入职终止的数据进行操作
		if (acceptList.contains("40")) {
			return ERRCODE_03;
		}
		// Also refuses the whole batch when isEnrolled reports the onboarding bills, looked up by
		// their onboard ids, as enrolled.
		if (IOnbrdBillDomainService.getInstance().isEnrolled(ids.toArray(new Object[0]))) {
			return ERRCODE_03;
		}
		String errcode = ERRCODE_01;
		// Joins or opens a transaction. An exception marks it for rollback, and close in finally
		// ends it in both cases.
		TXHandle txHandle = TX.required();
		try {
			// 更新业务状态
			HomCommonRepository.updateDynamicObjects("hom_collect", dyos);
		} catch (Exception exp) {
			txHandle.markRollback();
			LOG.error(exp);
			errcode = ERRCODE_02;
		} finally {
			// 提交事务
			txHandle.close();
		}
		return errcode;
	}

	/**
	 * 单据头超链接点击后事件
	 *
	 * @param args 参数
	 */
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancels the default link handling so that only the forms opened below appear.
		args.setCancel(true);
		// 获取当前行主键
		BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		Object pk = event.getCurrentRow().getPrimaryKeyValue();
		DynamicObject dyo = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
				ACCEPTSTATUS + ",onboard.id,onboard.enrollstatus,onboard.ba_em_name,templateresult", pk);
		if (Objects.isNull(dyo)) {
			return;
		}
		String acceptStatus = dyo.getString(ACCEPTSTATUS);
		// 校验
		if (OnbrdStatusEnum.BREAK_UP.toString().equals(dyo.getString("onboard.enrollstatus")) || acceptStatus.equals("40")) {
			getView().showTipNotification(ResManager.loadKDString("已终止的单据无法查看详情。",
					"CollectActivityListPlugin_0", "hr-hom-formplugin", new Object[0]));
		} else { // 打开前端页面
			// A templateresult of 0 opens the modal mismatch form, passing it onboardId and the
			// collect record id.
			if(HRStringUtils.equals(COLLECT_TEMPLATE_NONE,dyo.getString("templateresult"))) {
				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.setFormId("hom_collectmatchtemplate");
				formShowParameter.setCaption(ResManager.loadKDString("匹配失败提示", "CollectActivityListPlugin_1", "hr-hom-formplugin", new Object[0]));
				formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
				formShowParameter.setCustomParam("onboardId", dyo.getLong("onboard.id"));
				formShowParameter.setCustomParam("id", dyo.getLong("id"));
				this.getView().showForm(formShowParameter);
			}else {
			// 参数
			BillShowParameter billShowParameter = new BillShowParameter();
			IFormView formView = this.getView();
			// Only a list view can report its bill form; in any other view the else branch opens
			// nothing.
			if (formView instanceof IListView) {
				IListView listView = (IListView) formView;
				String biilFormId = listView.getBillFormId();
				// 如果是全部，那么需要根据验收状态判断打开的表单
				if (HOM_ACCEPTMANAGEALL.equals(listView.getBillFormId())) {
					biilFormId = getBillFormId(acceptStatus, biilFormId);
				}
				billShowParameter.setPkId(pk);
				// 设置单据标题（资料验收-张三）
				String candidateName = dyo.getString("onboard.ba_em_name");
				billShowParameter.setCaption(MessageFormat.format(ResManager.loadKDString("资料验收-{0}",
						"ACCEPTMANAGE_5", "hr-hom-formplugin", new Object[0]), candidateName));
				billShowParameter.setFormId(biilFormId);
				// 设置标签页唯一标识
				if (this.getView().getParentView() != null) {
					// The page id is the parent page id, then the form id, then an underscore and
					// the pk. For example, p1 with hom_acceptmanagepass and pk 100 gives
					// p1hom_acceptmanagepass_100, so each record and form pair gets its own tab
					// id.
					billShowParameter.setPageId(this.getView().getParentView().getPageId() + biilFormId + "_" + pk);
				}
				billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				this.getView().showForm(billShowParameter);
			}
		}
		}
	}

	/**
	 * Maps status 10 to the pending form, 20 to the passed form and 30 to the failed form; any
	 * other status, such as 40, keeps the form id that was passed in.
	 */
	private String getBillFormId(String acceptStatus, String biilFormId) {
		if ("10".equals(acceptStatus)) {
			biilFormId = HOM_ACCEPTMANAGEING;
		}
		if ("20".equals(acceptStatus)) {
			biilFormId = HOM_ACCEPTMANAGEPASS;
		}
		if ("30".equals(acceptStatus)) {
			biilFormId = HOM_ACCEPTMANAGEUNPASS;
		}
		return biilFormId;
	}

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		// acceptstatus is the custom parameter that AcceptManageListPlugin sets when it embeds
		// this list.
		String acceptStatus = (String) this.getView().getFormShowParameter().getCustomParam(ACCEPTSTATUS);
		if (HRStringUtils.isEmpty(acceptStatus)) {
			// With no status parameter, rows sort by status first and then by newest modification.
			setFilterEvent.setOrderBy("acceptStatus asc," + ACCEPTMODIFYTIME + " desc");
			return;
		}
		// With a status parameter, rows sort only by newest modification.
		String orderStr = ACCEPTMODIFYTIME + " desc";
		// 排序
		if (HRStringUtils.isNotEmpty(orderStr)) {
			setFilterEvent.setOrderBy(orderStr);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		commonFilterColumns.forEach(filterColumn -> {
			String fieldName = filterColumn.getFieldName();
			if (HRStringUtils.equals("onboard.enrollstatus", fieldName)) {
				// The enrollment-status common filter starts at waiting for onboarding.
				filterColumn.setDefaultValue(OnbrdStatusEnum.WAIT_ONBRD.toString());
			}
		});
	}
}

/*
 * Hosts the acceptance-management tabs. Each tab selection embeds the matching status list into
 * the container named by the tab key. The acceptance status is passed both as a custom parameter,
 * which the embedded list reads for sorting, and as a list filter. The tab listener is registered
 * on tabap, and the second tab item is activated before data binding.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class AcceptManageListPlugin extends HRDataBaseList implements TabSelectListener {
	/**
	 * 注册事件
	 *
	 * @param eventObject
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// The item keys of the tabap control are expected to match the cases in tabSelected.
		Tab tab = getView().getControl("tabap");
		tab.addTabSelectListener(this);
	}

	/**
	 * 打开列表，tab签页切换事件
	 * 
	 * @param tabSelectEvent
	 */
	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		String tabKey = tabSelectEvent.getTabKey();
		// Any tab key not listed below loads nothing.
		switch (tabKey) {
		// 全部
		case "all":
			loadAllList();
			break;
		// 待验收
		case "ingaccept":
			loadIngList();
			break;
		// 验收通过
		case "passaccept":
			loadPassList();
			break;
		// 验收不通过
		case "unpassaccept":
			loadUnpassList();
			break;
		// 入职终止
		case "breakupaccept":
			loadBreakupList();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面绑定数据之前预处理，默认激活索引为1的页签
	 *
	 * @param eventObject
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		Tab tab = getView().getControl("tabap");
		// Index 1 is the second tab item; get(1) throws an index exception if the control has
		// fewer than two items.
		tab.activeTab(tab.getItems().get(1).getKey());
	}

	/**
	 * 加载“全部”列表
	 */
	private void loadAllList() {
		// The all tab passes a single space rather than a status code.
		loadAcceptManageList("hom_acceptmanageall", "all", " ");
	}

	/**
	 * 加载“待验收”列表
	 */
	private void loadIngList() {
		loadAcceptManageList("hom_acceptmanageing", "ingaccept", "10");
	}

	/**
	 * 加载“验收通过”列表
	 */
	private void loadPassList() {
		loadAcceptManageList("hom_acceptmanagepass", "passaccept", "20");
	}

	/**
	 * 加载“验收不通过”列表
	 */
	private void loadUnpassList() {
		loadAcceptManageList("hom_acceptmanageunpass", "unpassaccept", "30");
	}

	/**
	 * 加载“入职终止”列表
	 */
	private void loadBreakupList() {
		loadAcceptManageList("hom_acceptmanagebreakup", "breakupaccept", "40");
	}

	/**
	 * 代码核心，加载资料验收相关列表
	 * 
	 * @param sourceFormId  源头formid
	 * @param tabLabelName  页签标签名称
	 * @param acceptStatus  验收状态
	 */
	private void loadAcceptManageList(String sourceFormId, String tabLabelName, String acceptStatus) {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId(sourceFormId);
		// The tab key doubles as the target container key, so the list is embedded inside the
		// selected tab.
		listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		// 参数
		listShowParameter.setCustomParam("acceptstatus", acceptStatus);
		// 验收状态的过滤，全部是全加载，特殊处理
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		QFilter acceptStatusFilter = null;
		// A non-empty status adds a filter of acceptstatus equal to it; otherwise the filter is
		// acceptstatus not equal to that value.
		if (HRStringUtils.isNotEmpty(acceptStatus)) {
			acceptStatusFilter = new QFilter("acceptstatus", "=", acceptStatus);
		} else {
			acceptStatusFilter = new QFilter("acceptstatus", "!=", acceptStatus);
		}
		listFilterParameter.getQFilters().add(acceptStatusFilter);
		listShowParameter.setListFilterParameter(listFilterParameter);
		getView().showForm(listShowParameter);
		// 业务表单发送事件通知，填充到容器中
		IFormView listView = getView().getView(listShowParameter.getPageId());
		if (null != listView) {
			getView().sendFormAction(listView);
		}
	}
}

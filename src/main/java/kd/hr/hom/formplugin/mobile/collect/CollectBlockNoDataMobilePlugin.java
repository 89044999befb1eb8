/*
 * Renders a mobile placeholder page for a field set that has no data yet and opens the real form
 * to add the first record. beforeBindData hides the add area when the custom parameter canedit is
 * false or viewStatus is VIEW. Clicking newlabel opens the form named by embedform_refformid as a
 * floating page from the parent view. That form opens in ADDNEW status with this page's custom
 * parameters and active set to empty.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.util.EventObject;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 名称：CollectBlockNoDataMobilePlugin
 * 描述：移动端空字段集渲染页
 */
public final class CollectBlockNoDataMobilePlugin extends AbstractMobFormPlugin {

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		// 默认页面类型是NEW
		Object canedit = this.getView().getFormShowParameter().getCustomParam("canedit");
		String pageType = "NEW";
		// 不可编辑时页面类型为VIEW
		if (canedit != null) {
			// Any text other than "true", ignoring case, parses as false, so "no" gives VIEW; a
			// missing parameter keeps NEW.
			if (!Boolean.parseBoolean(canedit.toString())) {
				pageType = "VIEW";
			}
		}
		// 页面类型或viewStatus是查看时隐藏新增按钮
		String viewStatus = (String) this.getView().getFormShowParameter().getCustomParam("viewStatus");
		// Either source saying VIEW is enough to hide the add area.
		if (isEquals(pageType) || (isEquals(viewStatus))) {
			this.getView().setVisible(false, "operationap");
		}
	}

	private static boolean isEquals(String pageType) {
		return "VIEW".equals(pageType);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 点击newlabel新增数据
		this.addClickListeners("newlabel");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("newlabel".equals(key)) {
			MobileBaseShowParameter formShowParameter = new MobileBaseShowParameter();
			FormShowParameter formShowParameterNoData = this.getView().getFormShowParameter();
			// 要渲染的表单id存在embedform_refformid参数中
			String formId = (String) formShowParameterNoData.getCustomParam("embedform_refformid");
			formShowParameter.setFormId(formId);
			// 复制空字段集参数给目标表单
			formShowParameter.getCustomParams().putAll(formShowParameterNoData.getCustomParams());
			formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
			formShowParameter.setHasRight(true);
			formShowParameter.setStatus(OperationStatus.ADDNEW);
			// active手动置空
			formShowParameter.setCustomParam("active", "");
			// The form is shown from the parent page rather than from this placeholder page.
			IFormView parentView = this.getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
			parentView.showForm(formShowParameter);
			// Sends the parent's pending show-form action to the client in this response, so the
			// new form actually opens.
			this.getView().sendFormAction(parentView);
		}
	}
}

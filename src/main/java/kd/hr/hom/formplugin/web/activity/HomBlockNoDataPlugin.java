/*
 * Hides the add-new block when the form is opened read-only, and opens a configured form inside a
 * panel of the parent page when its new label is clicked. Custom parameters from the opener drive
 * both behaviours. canedit decides visibility, embedform_refformid and embedform_panel name the
 * form and the target panel, and all parameters are passed on to the opened form.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 为表单添加新增提示卡片无数据时提示
 */
public final class HomBlockNoDataPlugin extends AbstractFormPlugin {

	private static final String NEW_FLEX_PANEL_AP = "flexpanelap";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = parameter.getCustomParams();
		// 页面状态
		Object canedit = customParams.get("canedit");
		String pageType = "NEW";
		// Only an explicit non-true value hides the block. An absent canedit keeps NEW, "false"
		// gives VIEW, and "TRUE" stays NEW because parseBoolean ignores case.
		if (canedit != null && !Boolean.parseBoolean(canedit.toString())) {
			pageType = "VIEW";
		}
		//是查看状态不展示   新增的块
		if (isEquals(pageType)) {
			this.getView().setVisible(Boolean.FALSE, NEW_FLEX_PANEL_AP);
		}
	}

	private static boolean isEquals(String pageType) {
		return "VIEW".equals(pageType);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("newlabel");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("newlabel".equals(key)) {
			BaseShowParameter formShowParameter = new BaseShowParameter();
			FormShowParameter formShowParameterNoData = this.getView().getFormShowParameter();
			String formId = (String) formShowParameterNoData.getCustomParam("embedform_refformid");
			String embedKey = (String) formShowParameterNoData.getCustomParam("embedform_panel");
			formShowParameter.setFormId(formId);
			formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			formShowParameter.getOpenStyle().setTargetKey(embedKey);
			formShowParameter.getCustomParams().putAll(formShowParameterNoData.getCustomParams());
			// The parent view is fetched without its plugins. Its queued showForm is then
			// delivered to the client through sendFormAction on this view.
			IFormView parentView = this.getView()
					.getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
			parentView.showForm(formShowParameter);
			getView().sendFormAction(parentView);
		}
	}
}

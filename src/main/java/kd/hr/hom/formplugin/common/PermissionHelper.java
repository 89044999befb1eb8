/*
 * Decides whether a form opened from an onboarding list or form should be blocked for lack of
 * permission. getParentViewPerm chooses an entity and permission item from the parent view's form
 * id. For check-in forms it also uses the onboarding record's check-in status. It then asks
 * IOnbrdCommonAppService, and returns true only when such a check comes back false.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

/**
 * @description 查看权限类
 */
public class PermissionHelper {

	/**
	 * Returns false when there is no parent view, when the parent's form id matches none of the
	 * listed ones, or when the onboarding record cannot be found.
	 */
	public static boolean getParentViewPerm(IFormView view) {
		IFormView parentView = view.getParentViewNoPlugin();
		if (parentView != null) {
			IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
			if (parentView instanceof IListView) {
				String billFormId = ((IListView) parentView).getBillFormId();
				if ("hom_exceptioncheckin".equals(billFormId)) {
					// 异常办理权限
					if (!onbrdCommonAppService.checkPermissionAndShowTips(
							"hom_exceptioncheckin", "24IKK=KQM+0=", view)) {
						return true;
					}
				} else if ("hom_waitcheckin".equals(billFormId)) {
					// 办理入职权限
					if (!onbrdCommonAppService.checkPermissionAndShowTips(
							"hom_waitcheckin", "24IKGJCCX69+", view)) {
						return true;
					}
				} else if (HRStringUtils.equals("hom_personwaitonbrd",
						billFormId)) {
					// 首次入职权限
					if (!onbrdCommonAppService.checkPermissionAndShowTips(
							"hom_personwaitonbrd", "24IKD5UNXKY4", view)) {
						return true;
					}
				}
			} else {
				// Non-list parents are identified by entity id instead of bill form id.
				String billFormId = parentView.getEntityId();
				// The handle-body form is checked against the hom_personwaitonbrd entity, with the
				// same item as the first-onboarding list.
				if (HRStringUtils
						.equals("hom_persononbrdhandlebody",
								billFormId)) {
					// 查看权限
					if (!onbrdCommonAppService.checkPermissionAndShowTips(
							"hom_personwaitonbrd", "24IKD5UNXKY4", view)) {
						return true;
					}
				}
				FormShowParameter formShowParameter = view.getFormShowParameter();
				// 获取自定义参数ID值
				Long id = HRJSONUtils
						.getLongValOfCustomParam(formShowParameter.getCustomParam("id"));
				// This load runs for every non-list parent, using the "id" custom parameter, and
				// only the check-in status is read.
				DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk(
						"hom_onbrdinfo", "checkinstatus", id);
				if (dynamicObject == null) {
					return false;
				}
				String checkinstatus = dynamicObject.getString("checkinstatus");
				// On the check-in form the item depends on status: exceptional check-ins use the
				// same item as the hom_exceptioncheckin list, and pending ones use the
				// hom_waitcheckin item. Any other status passes without a check.
				if (HRStringUtils.equals("hom_onbrdcheckinbody",
						billFormId)) {
					if (CheckinStatusEnum.CHECKIN_EXCEPTION.getValue()
							.equals(checkinstatus)) {
						if (!onbrdCommonAppService.checkPermissionAndShowTips(
								"hom_onbrdcheckinbody", "24IKK=KQM+0=", view)) {
							return true;
						}
					} else if (CheckinStatusEnum.WAIT_CHECKIN.getValue()
							.equals(checkinstatus)) {
						if (!onbrdCommonAppService.checkPermissionAndShowTips(
								"hom_onbrdcheckinbody", "24IKGJCCX69+", view)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

}

/*
 * Passes a form view to the person-file integration service's getLeader call.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;

public class OnBrdHandleHelper {
	
	/**
	 * 设置直接领导
	 */
	public static void setLeader(IFormView view) {
		IPersonFileIntegrateService.getInstance().getLeader(view);
	}

}

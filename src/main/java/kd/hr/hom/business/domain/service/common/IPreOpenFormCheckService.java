/*
 * Domain service of the checks run before an onboarding page opens.
 */
package kd.hr.hom.business.domain.service.common;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hom.business.domain.service.impl.common.PreOpenFormCheckServiceImpl;

/**
 * @description: 打开页面前的校验服务
 */
public interface IPreOpenFormCheckService {

    static IPreOpenFormCheckService getInstance() {
        return new PreOpenFormCheckServiceImpl();
    }

    /**
     * When the page is opened to handle an activity task (custom parameter "activityins", the id of
     * a hom_collaborationdetail record), only a handler of that task (activityins.handlers) may
     * open it: for anyone else the opening is cancelled with a message. Pages opened otherwise are
     * not checked.
     *
     * @return whether the page may open
     */
    boolean isHandlerCheck(PreOpenFormEventArgs args);
}

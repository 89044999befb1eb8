/*
 * Scheduled task that loads "hom_collect" records with sendtext "0" and collectstatus SUBMIT. The
 * linked onboarding bill must also be waiting to start or waiting to onboard. All matching records
 * go in one call to ICollectService.noticeCandidate, and the count is logged afterwards. The task
 * needs nothing from the request context or the parameter map.
 */
package kd.hr.hom.formplugin.web.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * 收资清单回复任务
 */
public class CollectManageTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CollectManageTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // These filters are passed together as one array to the query.
        List<QFilter> qFilterList = Lists.newLinkedList();
        qFilterList.add(new QFilter("sendtext", "=", "0"));
        qFilterList.add(new QFilter("collectstatus", "=", CollectManageStatusEnum.SUBMIT.getStatus()));
        List<String> onboardStatus = new ArrayList<>();
        onboardStatus.add(OnbrdStatusEnum.WAIT_START.toString());
        onboardStatus.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
        // The filter reaches through the onboard reference, so only records whose onboarding bill
        // is in one of the two statuses are returned.
        qFilterList.add(new QFilter("onboard.enrollstatus", "in", onboardStatus));

        // Fields outside this list are not loaded, so anything the notice service needs from the
        // onboarding bill must be added here.
        String selectField = "onboard.b_effectivedate,sendtext,collectstatus,onboard.org.number,onboard.id," +
                "onboard.phone,onboard.enrollstatus";
        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_collect"
                , selectField, qFilterList.toArray(new QFilter[0]));
        ICollectService service = ServiceFactory.getService(ICollectService.class);
        // The whole result array goes to the service at once, and an empty array is passed along
        // as well.
        service.noticeCandidate(dynamicObjects);
        // The count is logged after noticeCandidate returns, so it only appears if the notice call
        // does not throw.
        LOG.info("end execute CollectManageTask dynamicObjects.size:{}", dynamicObjects.length);
    }
}

/*
 * List plugin for the handling page's list of onboarding collaboration rows assigned to the
 * current user. setFilter drops the main organisation permission filter. Instead it keeps rows
 * whose activity instance lists the user as a handler and whose activity id is not in
 * ActivityNum.HANDLE_ID_LIST. Clicking the person's name opens the hom_activehandle form for the
 * focused row, and the exit operation closes the parent view. A client callback named
 * asynActivityCommit commits the activity ids cached on the page on a pool thread, then releases
 * their edit locks.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.io.Serializable;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;

/**
 * @Description 活动办理-办理界面-列表插件
 **/

public final class HandleBillLinkListPlugin extends HRDataBaseList implements Serializable {
    private static final long serialVersionUID = 952716672844862951L;

    private static final String EXIT = "donothing_exit";

    /**
     * Shared by all instances of this plugin. It is a cached pool created with the sizes 10 and
     * 1000 and is used only from clientCallBack.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("HandleBillLinkListPlugin$$@&", 10, 1000);

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled for every field, so links other than the
        // person name do nothing.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // 跳转到活动办理页面
        if (HRStringUtils.equals(fieldName, "onbrdid_ba_em_name")) {
            // The focused row's primary key is used as the collaboration id. Going through
            // toString lets Long.valueOf accept whatever key type the row holds.
            String cooperationId = this.getFocusRowPkId().toString();
            IActivityCommonInfoService.getInstance().linkLoad(getView(), "hom_activehandle", Long.valueOf(cooperationId));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        if (eventArgs.getOperateKey().equals(EXIT)) {
            // The page closes through the parent's close operation. The parent's actions are then
            // sent explicitly because they were queued from this child view.
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        if(HRStringUtils.equals("asynActivityCommit", e.getName())){
            // The page cache is wrapped on the request thread and captured by the lambda. The
            // current RequestContext is passed to execute so that the worker runs under the same
            // user context.
            HRPageCache pageCache =  new HRPageCache(getView());
            THREAD_POOL.execute(() -> asynCommit(pageCache), RequestContext.get());
        }
    }

    private void asynCommit(HRPageCache pageCache){
        // activityBodyIds must already be in the page cache when the callback fires.
        // CommonService.getLongList converts its entries to Long.
        List<Object> activityBodyIds = pageCache.get("activityBodyIds", List.class);
        List<Long> activityIds = CommonService.getLongList(activityBodyIds);
        // A failed commit shows its message on the view and is rethrown as a KDException, with the
        // class name as the error code. The finally block runs in both outcomes, so the transfer
        // locks on hom_collaborationdetail are released either way.
        try {
            IActivityCommonInfoService.getInstance().activityCommit(activityIds);
        }catch (Exception exception){
            getView().showErrorNotification(exception.getMessage());
            throw new KDException(exception, new ErrorCode(this.getClass().getName(),exception.getMessage()));
        }finally {
            // 释放编辑锁
            IHomDataMutexService.getInstance().batchRelease(activityIds, "hom_collaborationdetail", "transfer");
        }

    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 屏蔽管理范围权限过滤
        setFilterEvent.setMainOrgQFilter(null);
        // The condition is appended to the custom filters, so it is combined with whatever the
        // base setFilter left there.
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("activityins.handlers.fbasedataid", QCP.equals, userId);
        QFilter numberFilter = new QFilter("activity.id", QCP.not_in, ActivityNum.HANDLE_ID_LIST);
        customQFilters.add(qFilter.and(numberFilter));
    }
}

/*
 * Builds the tabbed check-in bill page, where each tab embeds its own list form in a container of
 * the same page. Before data binding, tabInit decides whether the wait-confirm tab is visible, and
 * then the second tab item is activated. Selecting a tab calls loadCheckinList with that tab's
 * list form, container key and a filter on either check-in status or enrollment status. Every
 * embedded list also excludes bills bound to the check-in-info activity whose task switch is
 * STR_THREE, a set that is queried again on each load.
 */
package kd.hr.hom.formplugin.web.checkin;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * @description : 入职报到单列表插件
 */
public final class OnbrdCheckinBillListPlugin extends HRDataBaseList implements TabSelectListener {

  private static final Log LOG = LogFactory.getLog(OnbrdCheckinBillListPlugin.class);

    /**
     * Lists without a specific status use checkinstatus != SPACE_VALUE, which leaves out bills
     * whose check-in status is a single space.
     */
    private static final String SPACE_VALUE = " ";
  /** 业务活动服务Helper */
  private static final HRBaseServiceHelper BASE_SERVICE_HELPER =
      new HRBaseServiceHelper("hom_active");

  public OnbrdCheckinBillListPlugin() {}

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // This listener must be registered for the tabap control, or tabSelected is never called.
    Tab tab = (Tab) getView().getControl("tabap");
    tab.addTabSelectListener(this);
  }

  @Override
  public void tabSelected(TabSelectEvent tabSelectEvent) {
    String tabKey = tabSelectEvent.getTabKey();
    // Each tab key maps to a list form id, a container key, and at most one of check-in status or
    // enrollment status; an unknown key loads nothing.
    switch (tabKey) {
      case "all":
        loadCheckinList("hom_allcheckin", "alllist", null, null);
        break;
      case "waitcheckin":
        loadCheckinList("hom_waitcheckin", "waitcheckinlist",
            CheckinStatusEnum.WAIT_CHECKIN.toString(), null);
        break;
      case "hascheckin":
        loadCheckinList("hom_hascheckin", "hascheckinlist",
            CheckinStatusEnum.HAS_CHECKIN.toString(), null);
        break;
      case "checkinexception":
        loadCheckinList("hom_exceptioncheckin", "checkinexceptionlist",
            CheckinStatusEnum.CHECKIN_EXCEPTION.toString(), null);
        break;
      case "breakup":
        // The breakup tab is the only one that passes an enrollment status, which routes it into
        // the first filter branch.
        loadCheckinList("hom_breakupcheckin", "breakuplist", null,
            OnbrdStatusEnum.BREAK_UP.toString());
        break;
      case "waitconfirm":
        loadCheckinList("hom_waitconfirm", "waitconfirmflex",
            CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.toString(), null);
        break;
      default:
        break;
    }
  }

  @Override
  public void beforeBindData(EventObject eventObject) {
    super.beforeBindData(eventObject);
    this.tabInit();
    Tab tab = (Tab) this.getView().getControl("tabap");
    // tabInit runs first so the visibility of wait-confirm is settled before activation.
    // Activating item index 1 requires at least two tab items.
    tab.activeTab(tab.getItems().get(1).getKey());
  }

  private void loadCheckinList(String sourceFormId, String tabLabelName, String checkinStatus,
                               String enrollStatus) {
    // The list is opened inside the container named tabLabelName rather than as a new page.
    ListShowParameter listShowParameter = new ListShowParameter();
    listShowParameter.setBillFormId(sourceFormId);
    listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
    listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
    // The check-in status is handed to the embedded list as a custom parameter; it is null for the
    // all and breakup tabs.
    listShowParameter.setCustomParam("checkinstatus", checkinStatus);
    ListFilterParameter listFilterParameter = new ListFilterParameter();
    if (HRStringUtils.isNotEmpty(enrollStatus)) {
      QFilter enrollStatusFilter = new QFilter("enrollstatus", "=", enrollStatus);
      QFilter checkinStatusFilter = new QFilter("checkinstatus", "!=",SPACE_VALUE);
      listFilterParameter.getQFilters().add(enrollStatusFilter);
      listFilterParameter.getQFilters().add(checkinStatusFilter);
    } else {
      QFilter checkinStatusFilter;
      // For a status tab, for example waitcheckin, the filters become checkinstatus = WAIT_CHECKIN
      // and enrollstatus != BREAK_UP, plus enrollstatus != HAS_ONBRD.
      if (HRStringUtils.isNotEmpty(checkinStatus)) {
        checkinStatusFilter = new QFilter("checkinstatus", "=", checkinStatus);
        QFilter enrollStatusFilter = new QFilter("enrollstatus", "!=", OnbrdStatusEnum.BREAK_UP.toString());
        listFilterParameter.getQFilters().add(enrollStatusFilter);
        // 待报到列表排除已入职的单据
        if (CheckinStatusEnum.WAIT_CHECKIN.getValue().equals(checkinStatus)) {
          enrollStatusFilter = new QFilter("enrollstatus", "!=", OnbrdStatusEnum.HAS_ONBRD.getValue());
          // The extra condition is ANDed into the status filter instead of being added separately;
          // both end up in the same list filter set.
          checkinStatusFilter.and(enrollStatusFilter);
        }
      } else {
        checkinStatusFilter = new QFilter("checkinstatus", "!=",SPACE_VALUE);
      }
      listFilterParameter.getQFilters().add(checkinStatusFilter);
    }
    // 业务活动为报到信息且任务开关为STR_THREE的条件
    QFilter activityIdFilter = new QFilter("activity.id", "=", ActivityNumberEnum.CHECKININFO.getId());
    QFilter activitySwitchFilter = new QFilter("activityins.taskswitch", "=", ActivityinsTaskSwitchEnum.STR_THREE.getValue());
    // 查询满足上述条件的业务活动所绑定的入职单
    DynamicObjectCollection activityDys = BASE_SERVICE_HELPER.queryOriginalCollection("bindbizbillid", new QFilter[]{activityIdFilter, activitySwitchFilter});
    // 绑定的入职单id转化为list
    List<Long> activityIds = activityDys.stream().map(activityDy -> activityDy.getLong("bindbizbillid")).collect(Collectors.toList());
    // 过滤掉上面查询出的入职单
    listFilterParameter.getQFilters().add(new QFilter("id", "not in", activityIds));
    listShowParameter.setListFilterParameter(listFilterParameter);
    getView().showForm(listShowParameter);
    // 刷新当前tab页数据
    IFormView listView = getView().getView(listShowParameter.getPageId());
    if (null != listView) {
      this.getView().sendFormAction(listView);
    }
  }

  private void tabInit() {
    Long userId = RequestContext.get().getCurrUserId();
    // 报到确认参数
    Object obj = HomAppConfigUtil.getHomAppParam("checkinconfirm");
    LOG.info("OnbrdCheckinBillListPlugin_tabInit:{}", obj);
    // The parameter counts as on only when it is present and casts to Boolean true.
    boolean isOpen = obj != null && (Boolean) obj;
    // 当前用户作为处理人的待确认报到单数量
    QFilter qFilter = new QFilter("checkinins.handlers.fbasedataid", "=", userId);
    QFilter statusFilter =
        new QFilter("checkinstatus", "=", CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.getValue());
    QFilter[] filters = {qFilter, statusFilter};
    int count = IOnbrdBillDomainService.getInstance().getCount(filters);
    LOG.info("OnbrdCheckinBillListPlugin_tabInit_count:{}", count);
    // The tab stays visible if either condition holds. With the parameter off and a count of 0 it
    // is hidden; with the parameter off and a count of 2 it is shown.
    if (!isOpen && count <= 0) {
      getView().setVisible(Boolean.FALSE, "waitconfirm");
    }
  }

}

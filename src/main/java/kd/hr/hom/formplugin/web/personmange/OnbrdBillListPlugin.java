/*
 * Adjusts the onboarding bill list. The "affaction" filter is narrowed to change actions under the
 * onboarding event, both in its F7 picker and in its combo items. Sort order follows the
 * "enrollstatus" custom parameter. Clicking the employee name opens the bill form in a new main
 * tab, and rows whose sync failed get a red status cell through a wrapped data provider. setFilter
 * keeps the selected single main org in the page cache under "org_cache", and beforeClosed removes
 * it. Closing the list, or opening a bill from the quick-search view, also closes the parent view.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hpfs.common.constants.ChgActionConstants;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 入职办理单列表
 */
public class OnbrdBillListPlugin extends HRDataBaseList implements Serializable {

    private static final Log LOG = LogFactory.getLog(OnbrdBillListPlugin.class);
    // 不同入职状态的列表排序
    private static final Map<String, String> listOrderByMap =
            ImmutableMap.<String, String>builder().put(OnbrdStatusEnum.WAIT_START.toString(), "modifytime desc,id asc")
                    .put(OnbrdStatusEnum.WAIT_ONBRD.toString(), "modifytime desc,id asc")
                    .put(OnbrdStatusEnum.HAS_ONBRD.toString(), "modifytime desc,id asc")
                    .put(OnbrdStatusEnum.BREAK_UP.toString(),
                            "breakupdate desc,b_effectivedate desc,starttime desc,id asc")
                    .build();

    // 需要关闭 我的视图
    private static final Set<String> CLOSE_VIEW = ImmutableSet.of("hom_wbquicksearch");
    private static final long serialVersionUID = 3615633521056644917L;

    /**
     * Every field whose name starts with "affaction" gets one extra filter, so it only offers
     * change actions whose category belongs to EVENT_ONBRD. buildComboItems uses the same
     * condition, so the F7 picker and the combo list offer the same actions. Other fields pass
     * through unchanged.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {

        String fieldName = args.getFieldName();
        if (fieldName.startsWith("affaction")) {
            QFilter enableFilter = new QFilter("chgcategory.chgevent.id", "=", ChgActionConstants.EVENT_ONBRD);
            List<QFilter> qFilterList = args.getQfilters();
            qFilterList.add(enableFilter);
            args.setQfilters(qFilterList);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Every common filter column is cast to CommonFilterColumn, so a column of any other type
        // would raise ClassCastException here.
        List<CommonFilterColumn> commonFilterCols =
                args.getCommonFilterColumns().stream().map(commonFilterCol -> (CommonFilterColumn)commonFilterCol)
                        .collect(Collectors.toList());
        for (CommonFilterColumn commonFilterColumn : commonFilterCols) {
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.startsWith("affaction")) {
                // buildComboItems runs a new query for each matching column, so two "affaction"
                // columns cost two queries.
                commonFilterColumn.setComboItems(this.buildComboItems());
            }
        }
    }

    /**
     * The default link is cancelled for every field, but only "ba_em_name" opens anything. A click
     * on any other hyperlink field does nothing.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        // 取消缺省链接
        args.setCancel(true);

        String fieldName = args.getHyperLinkClickEvent().getFieldName();

        if ("ba_em_name".equals(fieldName)) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView)formView;
                // The focused row's primary key is kept as a string for the page id and custom
                // params, and parsed to Long for the lookup. The bill is read again so that the
                // name, viewtype and candidate are current.
                String onbrdId = listView.getFocusRowPkId().toString();
                FormShowParameter showParameter = new FormShowParameter();
                DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance()
                        .findOnbrdBillById("id,ba_em_name,candidate,viewtype", Long.valueOf(onbrdId));
                // If the bill was deleted after the list loaded, the user gets a tip and the list
                // refreshes instead of opening a form.
                if (HRObjectUtils.isEmpty(onbrdDyObj)) {
                    // 数据不存在或已被删除，将自动刷新列表。
                    listView.showTipNotification(
                            ResManager.loadKDString("数据不存在或已被删除，将自动刷新列表。", "OnbrdBillListPlugin_1",
                                    "hr-hom-formplugin", new Object[0]));
                    listView.refresh();
                    return;
                }
                String name = onbrdDyObj.getString("ba_em_name");
                String viewType = onbrdDyObj.getString("viewtype");
                // 再入职办理单-真实姓名
                if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
                    showParameter.setCaption(String.format(Locale.ROOT,
                            ResManager.loadKDString("再入职办理单-%s", "OnbrdBillListPlugin_2", "hr-hom-formplugin",
                                    new Object[0]), name));
                } else {
                    // 入职办理单-真实姓名
                    showParameter.setCaption(String.format(Locale.ROOT,
                            ResManager.loadKDString("入职办理单-%s", "OnbrdBillListPlugin_0", "hr-hom-formplugin",
                                    new Object[0]), name));
                }
                showParameter.setFormId("hom_persononbrdhandlebody");
                // 打开方式
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                IFormView currView = this.getView();
                IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
                // The root page is the app home view's page id when one is found, and otherwise
                // the current view's root page id.
                String appRootPageId =
                        parentView == null ? currView.getFormShowParameter().getRootPageId() : parentView.getPageId();
                // 重写可以打开多次个单据,分录单据也可以打开多次
                String pageId = HOMObjectUtils.getUniquePageId("hom_persononbrdhandlebody", onbrdId,
                        appRootPageId);
                showParameter.setPageId(pageId);
                // OnbrdBreakupBtnPlugin reads "onbrdid" back from these custom params on the
                // opened form.
                showParameter.setCustomParam("onbrdid", onbrdId);
                showParameter.setCustomParam("candidateid",
                        onbrdDyObj.getString("candidate.id"));
                currView.showForm(showParameter);
                // 判断是否需要关闭我的视图
                this.closeView();
            }
        }
    }

    /**
     * 关闭我的视图
     */
    private void closeView() {
        // Without a parent view nothing is closed. Parents whose entity id is not listed in
        // CLOSE_VIEW are also left open.
        if (this.getView().getParentView() != null) {
            String fromId = this.getView().getParentView().getEntityId();
            if (!CLOSE_VIEW.contains(fromId)) {
                return;
            }
            // The close is invoked on the parent and then pushed with sendFormAction, so that it
            // reaches the parent page.
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());

        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        IPageCache pageCache = this.getView().getPageCache();
        // The cache is cleared on every filter pass, so an earlier single-org choice does not
        // outlive a new selection.
        pageCache.put("org_cache", null);
        if (setFilterEvent.getMainOrgQFilter() != null) {
            Object value = setFilterEvent.getMainOrgQFilter().getValue();
            // The cache is set only when the main org filter value is a List holding exactly one
            // element. For example, a list holding 123 is stored as "[123]", and a list of two
            // orgs leaves it null.
            if (value instanceof List) {
                if (((List<?>)value).size() == 1) {
                    pageCache.put("org_cache", value.toString());
                }
            }
        }

        String enrollStatus =
                (String)this.getView().getFormShowParameter().getCustomParam("enrollstatus");
        LOG.info("enrollStatus:{}", enrollStatus);
        // With no enrollstatus the default order is applied and the map lookup is skipped.
        if (HRStringUtils.isEmpty(enrollStatus)) {
            // 默认入职办理单按修改时间降序排序,id升序
            setFilterEvent.setOrderBy("modifytime desc,id asc");
            return;
        }
        // The keys are the OnbrdStatusEnum toString values. BREAK_UP sorts by breakup date,
        // effective date and start time, and the other three sort by modify time. An unknown
        // status yields null, and no order is set.
        String orderStr = listOrderByMap.get(enrollStatus);
        if (HRStringUtils.isNotEmpty(orderStr)) {
            setFilterEvent.setOrderBy(orderStr);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // This pairs with the "org_cache" entry written in setFilter.
        this.getView().getPageCache().remove("org_cache");
        // 将'关闭'操作传递给上级页面，由事件触发刷新方式
        IFormView parentView = this.getView().getParentView();
        // The close is passed on to the parent so that it can refresh. The parent is closed by
        // invokeOperation and then sent with sendFormAction.
        if (parentView != null) {
            parentView.invokeOperation("close");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * The default provider is replaced by a subclass that post-processes every page of rows it
     * loads.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns early, so no cell styles are set on the grid for it.
                if (rows.isEmpty()) {
                    return rows;
                }
                IDataEntityType dataEntityType = rows.get(0).getDataEntityType();
                // If the list entity lacks a "synchstatus" property, styling is skipped and the
                // rows are returned unchanged.
                if (!dataEntityType.getProperties().containsKey("synchstatus")) {
                    return rows;
                }

                List<CellStyle> cellStyles = new ArrayList<>(rows.size());
                for (DynamicObject row : rows) {
                    String enrollStatus = row.getString("synchstatus");
                    // Only rows whose synchstatus equals SYNCH_FAIL get a style. Null and every
                    // other status are skipped.
                    if (Objects.isNull(enrollStatus) || !HRStringUtils.equals(SynchStatusEnum.SYNCH_FAIL.getValue(),
                            enrollStatus)) {
                        continue;
                    }
                    // The style row index is fseq minus 1, so a row with fseq 3 is styled at row
                    // 2.
                    cellStyles.add(getListUnitStyle("synchstatus", row.getInt("fseq") - 1,
                            "red"));
                }
                // The style list is set for every non-empty page, even when it is empty because
                // nothing in the page failed.
                BillList billList = (BillList)OnbrdBillListPlugin.this.getView().getControl("billlistap");
                billList.setCellStyle(cellStyles);
                return rows;
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Nothing happens after a failed operation or one with no result.
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After a successful retry or custom delete the list is refreshed so that it shows the
        // changed rows.
        if (HRStringUtils.equals(operateKey, "donothing_retry")
                || HRStringUtils.equals(operateKey, "delete_custom")) {
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * 设置单元格样式(fieldKey 字段，rowNum 第几行，forecolor 颜色)
     */
    private CellStyle getListUnitStyle(String fieldKey, int rowNum, String foreColor) {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setRow(rowNum);
        cellStyle.setForeColor(foreColor);
        return cellStyle;
    }

    /**
     * 构建事项类数据
     * 
     * @return 事项类数据
     */
    private List<ComboItem> buildComboItems() {

        // Each change action under EVENT_ONBRD becomes one item. Its primary key, as a string,
        // serves as both id and value, and its name is the caption. The capacity of 8 is only an
        // initial size.
        List<ComboItem> combos = new ArrayList<>(8);
        DynamicObject[] chgActions = RepositoryUtils.queryDynamicObjects("hpfs_chgaction",
                "id,name",
                new QFilter[] {new QFilter("chgcategory.chgevent.id", "=", ChgActionConstants.EVENT_ONBRD)});
        for (DynamicObject chgAction : chgActions) {
            ComboItem item = new ComboItem();
            item.setId(String.valueOf(chgAction.getPkValue()));
            item.setCaption(new LocaleString(chgAction.getString("name")));
            item.setValue(String.valueOf(chgAction.getPkValue()));
            combos.add(item);
        }
        return combos;
    }

}

/*
 * Hosts the onboarding workbench card grid. It limits the admin-org F7 to organizations the
 * current user is allowed to see and stores the chosen org ids in the page cache. After every data
 * bind or grid refresh, it drops the cards the user has no permission for and sets the grid layout
 * from the remaining ones. Workbench searches query onboarding records through the shared
 * work-table service. They open either the quick-search form or, when there is exactly one hit,
 * that person's handling page.
 */
package kd.hr.hom.formplugin.web.worktable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;

/**
 * @Description: 入职工作台工作区承载插件
 */
public final class HomGridPlugin extends GridContainerPlugin implements BeforeF7SelectListener,
    SearchEnterListener {
    private static final Log LOG = LogFactory.getLog(HomGridPlugin.class);
    private static final IOnbrdWorkTableService workTableService = new OnbrdWorkTableServiceImpl();
    /**
     * Serves both as the control key when listeners are registered and as the property name that
     * beforeF7Select and propertyChanged react to.
     */
    private static final String AADMINORG = "aadminorg";
    private static final String SEARCH_AP = "searchap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter billShowParameter = (FormShowParameter)evt.getSource();
        // 设置权限标识应用,通用权限校验逻辑需根据该值取应用id
        billShowParameter.setCustomParam("checkRightAppId", "hom");

        // The entity number, parent F7 property and permission item set here are the same literals
        // that beforeF7Select passes to the permission service, so the form and the F7 filter
        // share one permission context.
        evt.getFormShowParameter().setCustomParam("customHREntityNumber", "hom_onbrdinfo");
        evt.getFormShowParameter().setCustomParam("custom_parent_f7_prop", "ba_po_adminorg");
        evt.getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit adminOrg = this.getView().getControl(AADMINORG);
        adminOrg.addBeforeF7SelectListener(this);
        Search search = this.getControl(SEARCH_AP);
        search.addEnterListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (AADMINORG.equals(name)) {
            // The permission service is called with the current user's id, so the F7 filter
            // follows whoever is logged in rather than the form's data.
            long userId = RequestContext.get().getCurrUserId();
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // When a check-right app is set (preOpenForm sets "hom"), its id is resolved through
            // AppMetadataCache; otherwise the fixed fallback string is used. search and
            // QuickSearchPlugin repeat this same rule.
            final String sourceAppId = HRStringUtils.isNotEmpty(checkRightAppId)
                ? AppMetadataCache.getAppInfo(checkRightAppId).getId() : "1WXB5G9/BL46";
            // The permission service is invoked by name across apps and returns a plain Object,
            // which is cast to AuthorizedOrgResult below.
            Object result = HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                new Object[] {userId, sourceAppId, "hom_onbrdinfo", "47150e89000000ac",
                    "ba_po_adminorg"});
            LOG.info("HomGridPlugin.beforeF7Select.result:{}", result);
            // An empty result adds an "id in ()" filter, so the F7 lists no organizations at all
            // instead of every organization.
            if (HRObjectUtils.isEmpty(result)) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", new ArrayList<>()));
                return;
            }
            AuthorizedOrgResult orgResult = (AuthorizedOrgResult)result;
            if (orgResult == null) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", new ArrayList<>()));
                return;
            }
            // The F7 is narrowed only for users without all-org permission. When isHasAllOrgPerm
            // is true, no filter is added and the full org list shows.
            if (!orgResult.isHasAllOrgPerm()) {
                beforeF7SelectEvent.getCustomQFilters()
                    .add(new QFilter("id", "in", orgResult.getHasPermOrgs()));
            }
        }
    }

    @Override
    public void search(SearchEnterEvent event) {
        String text = event.getText();
        // Empty text returns at once: no query runs and no form opens.
        if (HRStringUtils.isEmpty(text)) {
            return;
        }
        List<String> nameList = event.getFieldNames();
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        final String sourceAppId = HRStringUtils.isNotEmpty(checkRightAppId)
            ? AppMetadataCache.getAppInfo(checkRightAppId).getId() : "1WXB5G9/BL46";
        // Called with both flags false. QuickSearchPlugin passes true for the first flag, so the
        // two filters can differ for the same text.
        QFilter qFilter =
            workTableService.getAllSearchFilter(nameList, text, false, false, sourceAppId);
        DynamicObject[] dynamicObjects = workTableService.getDynamicObjects(qFilter);
        searchHandle(dynamicObjects, nameList, text);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String name = event.getProperty().getName();
        if (AADMINORG.equals(name)) {
            // The ids are cached before the refresh so that the refreshed grid sees the new
            // selection.
            changeProperty(event, "adminorgids");
            refreshGridContainer();
        }
    }

    @Override
    public void refreshGridContainer() {
        super.refreshGridContainer();
        // The superclass rebuilds the grid first, and then the permission filtering is applied
        // again. Without this, a refresh would restore cards the user cannot access.
        resetGridContainer();
    }

    private void changeProperty(PropertyChangedArgs event, String changedArg) {
        ChangeData[] changeData = event.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        // Only the first change entry is read. Its new value is the multi-select collection, and
        // each row holds the org id under "fbasedataid.id".
        DynamicObjectCollection newHRBUObjects = (DynamicObjectCollection)changeData[0].getNewValue();
        if (CollectionUtils.isEmpty(newHRBUObjects)) {
            // Clearing the field removes the cache key rather than storing an empty list, so later
            // readers find no entry at all.
            pageCache.remove(changedArg);
        } else {
            List<Long> ids = new ArrayList<>();
            newHRBUObjects.stream().forEach(dynamicObject -> {
                ids.add(dynamicObject.getLong("fbasedataid.id"));
            });
            pageCache.put(changedArg, ids);
            LOG.info("HomGridPlugin_changeProperty_ids:{}", ids.toString());
        }
    }

    private void searchHandle(DynamicObject[] dynamicObjects, List<String> nameList, String text) {
        FormShowParameter showParameter = new FormShowParameter();
        // Zero hits and more than one hit both open the quick-search form with the field names and
        // text. With zero hits, that form shows an empty list and hides its label.
        if (HRArrayUtils.isEmpty(dynamicObjects) || dynamicObjects.length > 1) {
            showParameter.setFormId("hom_wbquicksearch");
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("searchlist", nameList);
            showParameter.setCustomParam("searchtext", text);
            String name = ResManager.loadKDString("待入职人员速查", "HomGridPlugin_1", "hr-hom-formplugin");
            showParameter.setCaption(name);
            this.getView().showForm(showParameter);
        } else {
            // 入职办理中查询时
            DynamicObject dynamicObject = dynamicObjects[0];
            Long onbrdId = dynamicObject.getLong("id");
            showParameter.setFormId("hom_persononbrdhandlebody");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            String name = ResManager.loadKDString("入职单-", "HomGridPlugin_2", "hr-hom-formplugin");
            showParameter.setCaption(name + dynamicObject.getString("ba_em_name"));
            showParameter.setCustomParam("onbrdid", onbrdId);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Runs after the superclass binds the grid, so the layout it sets replaces the unfiltered
        // one.
        resetGridContainer();
    }

    /**
     * 重置卡片
     */
    private void resetGridContainer() {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        String appId = this.getView().getFormShowParameter().getAppId();
        // 入职办理首页权限,
        if (!onbrdCommonAppService.checkPermission("hom_apphome", "47150e89000000ac", appId)) {
            // Without home-page permission only flexpanelap1 is hidden; the card filtering below
            // still runs.
            getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap1"});
        }
        // 用户保存的卡片
        Map<String, String> allCardConfigMap = getAllCardConfigMap();
        if (CollectionUtils.isEmpty(allCardConfigMap)) {
            LOG.info("allCardConfigMap isEmpty");
            // With no saved cards the method stops here, and the grid keeps whatever layout the
            // superclass gave it.
            return;
        }
        Map<String, String> newCardConfigMap = new HashMap<>();
        Map<String, Tuple<String, String>> cardPermItemMap = getCardPermItemMap();
        for (Map.Entry<String, String> entry : allCardConfigMap.entrySet()) {
            // Each saved value is a JSON object. The card's entity number comes from cardformnum,
            // or from cardType when cardformnum is empty.
            JSONObject jsonObject = JSON.parseObject(entry.getValue());
            String entityNumber = jsonObject.getString("cardformnum");
            if (HRStringUtils.isEmpty(entityNumber)) {
                // 如果有卡片为空值，说明是默认工作区
                entityNumber = jsonObject.getString("cardType");
            }
            Tuple<String, String> cardPermItemTuple = cardPermItemMap.get(entityNumber);
            // For example, "hom_wbwaitin" is checked against "hom_apphome" with item
            // "3G8MCKS3W+33". If that check fails, the card is dropped even if the default check
            // would pass, because of the continue below.
            if (cardPermItemTuple != null) {
                // 如果卡片有特殊的业务实体和权限项设置，使用特殊的
                if (onbrdCommonAppService.checkPermission(cardPermItemTuple.item1,
                    cardPermItemTuple.item2, appId)) {
                    newCardConfigMap.put(entry.getKey(), entityNumber);
                }
                continue;
            }
            // 没有特殊设置的卡片，使用默认的
            if (onbrdCommonAppService.checkPermission(
                entityNumber, "47150e89000000ac", appId)) {
                newCardConfigMap.put(entry.getKey(), entityNumber);
            }
        }
        // 当前用户的默认卡片配置
        // 获取方案
        DynamicObject schemeObj =
            this.getCurUserSuitableScheme(RequestContext.getOrCreate().getCurrUserId());
        if (schemeObj == null) {
            // If no scheme is found, the permitted-card map is built but never applied, so the
            // layout stays unchanged.
            LOG.info("schemeObj == null");
            return;
        }
        String layout = schemeObj.getString("layout");
        // The layout is a JSON array of strings. Each string is a card object whose "i" is the
        // card id, and it is matched against the keys of the saved card config.
        List<String> layoutCards = JSON.parseArray(layout, String.class);
        Map<String, String> newlayoutCardMap = new HashMap<>();
        for (String layoutCard : layoutCards) {
            JSONObject layoutCardObject = JSON.parseObject(layoutCard);
            String cardId = layoutCardObject.getString("i");
            // 判断用户配置的卡片是否有权限
            if (cardId != null && HRStringUtils.isNotEmpty(newCardConfigMap.get(cardId))) {
                newlayoutCardMap.put(cardId, layoutCard);
            }
        }
        // The values are JSON object strings, so the collection's toString ("[a, b]") gives a JSON
        // array text that setLayout accepts.
        String layouts = newlayoutCardMap.values().toString();
        // 设置容器布局
        GridContainer gridContainer = this.getView().getControl("gridcontainerap");
        gridContainer.setLayout(layouts);
    }

    /**
     * 获取特殊卡片权限项配置
     */
    private Map<String, Tuple<String, String>> getCardPermItemMap() {
        // Cards listed here use their own entity and permission item instead of the default check
        // in resetGridContainer.
        Map<String, Tuple<String, String>> cardPermItemMap = new HashMap<>();
        cardPermItemMap.put("hom_wbwaitin", Tuple.create("hom_apphome", "3G8MCKS3W+33"));
        cardPermItemMap.put("hom_wbwarning", Tuple.create("hom_apphome", "3G8MDKP41W9Y"));
        cardPermItemMap.put("hom_wbcalendar", Tuple.create("hom_apphome", "3G8MEHKOPU0E"));
        return cardPermItemMap;
    }

    /**
     * @return 获取当前用户从页面组合或者方案中获取合适的方案
     */
    private DynamicObject getCurUserSuitableScheme(Long userId) {
        String selFields = "id,layout,schemetype,ismultiorg";
        // 1.判断是否从门户入口跳转过来
        boolean isMainPage = CardUtils.isMainPage(this.getView());
        // Records whether the view was opened as the portal main page, as a side effect that is
        // kept in the page cache for later use.
        this.getPageCache().put("IS_MainPage_Type", Boolean.toString(isMainPage));
        // 2.1 首先获取当前页面缓存中存储的方案ID
        String strSchemeId = this.getPageCache().get("pgCache_currentScheme");
        // A scheme id cached on the page is used only while its record still exists; otherwise the
        // lookup falls through.
        if (StringUtils.isNotEmpty(strSchemeId) && CardUtils.isHaveSchemeRecord(strSchemeId)) {
            return BusinessDataServiceHelper.loadSingle(Long.parseLong(strSchemeId),
                "portal_scheme", selFields);
        }

        // 2.2 实在找不到就获取页面模型中配置的默认方案
        String bizAppId = CardUtils.getAppIdFromView(this.getView());
        String entityId = this.getView().getEntityId();
        String pageType = CardUtils.getPageType(this.getView());
        Long defaultSchemeId =
            CardUtils.getDefaultSchemeId(pageType, bizAppId, entityId, this.getView());
        // Lookup order after that is: the page model's default scheme, the user's own scheme, the
        // user group's scheme, and then the system default scheme. Each step runs only when the
        // previous one found nothing.
        if (defaultSchemeId != null) {
            return BusinessDataServiceHelper.loadSingle(defaultSchemeId, "portal_scheme",
                selFields);
        }
        String modeType = CardUtils.convertModeType();
        List<QFilter> modeTypeFilter =
            Collections.singletonList(new QFilter("ismultiorg", "=", modeType));
        // 3.首先获取当前用户的方案
        DynamicObject schemeObj = CardUtils.loadScheme(SchemeType.UserScheme, userId, selFields,
            modeTypeFilter, isMainPage, this.getView());
        if (schemeObj != null) {
            return schemeObj;
        }
        // 4.1 找用户所在用户组的方案
        Long schemeId = CardUtils.getGroupSchemeId(userId, this.getView());
        if (schemeId != null) {
            return BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme",selFields);
        }
        // 5.获取全局方案
        schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, modeTypeFilter,
            isMainPage, this.getView());
        // When the mode is "2" and no system scheme matches, the lookup is retried with ismultiorg
        // "1" before null is returned.
        if (schemeObj == null && "2".equals(modeType)) {
            // 5.1 fallback 机制,公共方案获取不到就去单一方案中获取
            List<QFilter> ccsFilter = Collections
                .singletonList(new QFilter("ismultiorg", "=", "1"));
            schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, ccsFilter,
                isMainPage, this.getView());
        }
        return schemeObj;
    }
}

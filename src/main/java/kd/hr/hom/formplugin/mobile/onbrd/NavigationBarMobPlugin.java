/*
 * Drives the mobile onboarding navigation bar. It fills a custom menu control with localized
 * labels for personal center, language and logout. It shows the company logo and the candidate's
 * photo for the onboarding bill whose id arrives in the "onbrdid" custom parameter, and routes
 * taps on those controls to other pages. afterCreateNewData draws the bar and sets a page-cache
 * flag, so the beforeBindData that follows skips a second draw and clears the flag. Menu items
 * reach customEvent, image and panel taps reach beforeClick, and closing the language popup
 * reopens the current page.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.LanguageUtils;

/**
 * Implements ClickListener so the listeners added in registerListener deliver taps on the photo,
 * logo and language panel to beforeClick.
 */
public final class NavigationBarMobPlugin extends AbstractMobFormPlugin implements ClickListener {

    private static final Log LOG = LogFactory.getLog(NavigationBarMobPlugin.class);
    /* ******该自定义控件内有三个操作项批量设置功能按钮所需参数 begin*****/
    //user menu 个人中心
    private static final String CUSTOMCONTROL_MENU = "custommenu";
    /**
     * Keys of the map handed to the custom menu control; each one carries the label text for one
     * menu item.
     */
    private static final String ITEM_PERSONALCENTERNAME = "personalcenterName";
    private static final String ITEM_LANGUAGENAME = "languageName";
    private static final String ITEM_LOGOUTNAME = "logoutName";

    /**
     * Event argument strings the custom menu sends to customEvent to say which item was tapped;
     * any other value is ignored there.
     */
    private static final String CLICK_PERSONALCENTER = "personalcenter";
    private static final String CLICK_LANGUAGES = "languages";
    private static final String CLICK_LOGOUT = "logout";
    /* ******该自定义控件内有三个操作项批量设置功能按钮所需参数 end*****/

    private static final String IMAGE_LOGO = "logo_company";
    //首页不展示
    private static final String VECTORAP = "vectorap";
    //语言flexpanel
    private static final String FLEXPANEL_LANGUAGE = "flexpanel_language";

    /**
     * Page-cache key set by afterCreateNewData and removed by beforeBindData, so a newly created
     * page builds the bar once instead of twice.
     */
    private static final String KEY_REFRESHVIEW = "refreshview";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        //set the refresh view key,in case of repeat
        this.getPageCache().put(KEY_REFRESHVIEW, "1");
        updateBarView();
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // A present flag means afterCreateNewData has just drawn the bar in this request; removing
        // it makes every later bind redraw the bar.
        String refreshviewStr = this.getPageCache().get(KEY_REFRESHVIEW);
        if (HRStringUtils.isEmpty(refreshviewStr)) {
            updateBarView();
        } else {
            LOG.info("this.getPageCache().remove(KEY_REFRESHVIEW)refreshviewStr:{}", refreshviewStr);
            this.getPageCache().remove(KEY_REFRESHVIEW);
        }
    }

    /**
     * Builds the bar in order: menu labels first, then the bill lookup, then logo, photo and
     * home-page hiding. When no bill matches the id, only the menu labels are set and the method
     * returns early, so the logo stays empty and vectorap stays visible even on the home page.
     */
    private void updateBarView() {

        /*
         * set导航条
         */
        //1)个人中心，语言，退出
        CustomControl customControl = getView().getControl(CUSTOMCONTROL_MENU);
        //导航条控件初始化
        Map<String, String> map = ImmutableMap.<String, String>builder()
            .put(ITEM_PERSONALCENTERNAME,
                ResManager.loadKDString("个人中心", "NavigationBarMobPlugin_2", "hr-hom-formplugin",
                    new Object[0]))
            .put(ITEM_LANGUAGENAME,
                ResManager.loadKDString("语言", "NavigationBarMobPlugin_1", "hr-hom-formplugin",
                    new Object[0]))
            .put(ITEM_LOGOUTNAME, ResManager.loadKDString("退出", "NavigationBarMobPlugin_3",
                "hr-hom-formplugin", new Object[0])).build();
        // Labels come from ResManager by resource id, so the menu follows the language in effect
        // when the bar is built.
        customControl.setData(map);

        // The "onbrdid" custom parameter is converted to a Long here and again in every handler
        // that needs it, because the plugin keeps no id field of its own.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
            getView().getFormShowParameter().getCustomParam("onbrdid"));

        //logo（人事云logo）个人头像
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // Only picturefield is loaded, since the photo is the one bill value this method reads;
        // the lookup also decides whether the rest of the bar is drawn.
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance()
            .findOnbrdBill("picturefield", new QFilter[] {qFilter});
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            return;
        }

        // 企业logo展示
        String bannerLogo = IMobCommonAppService.getInstance()
            .getNavigationBarLogo(onbrdBillId);
        LOG.info("bannerLogo:{}", bannerLogo);
        Image logoIamge = getView().getControl(IMAGE_LOGO);
        //url含/且不含租户编码时直接使用，否则转换为完整地址
        if (HRStringUtils.isNotEmpty(bannerLogo) && logoIamge != null) {
            // A value that contains a slash and lacks the current tenant code is used unchanged.
            // Anything else goes through HRImageUrlUtil.getImageFullUrl. For example, a bare file
            // name with no slash is expanded, and so is a path that contains the tenant code.
            if (bannerLogo.contains("/")
                && !bannerLogo.contains(RequestContext.get().getTenantCode())) {
                //直接使用的路径
            } else {
                //租户自定义路径
                bannerLogo = HRImageUrlUtil.getImageFullUrl(bannerLogo);
                LOG.info("bannerLogo-url:{}", bannerLogo);
            }

            LOG.info("logoIamge.setUrl bannerLogo:{}", bannerLogo);
            logoIamge.setUrl(bannerLogo);
        }

        //个人头像
        Image image = getView().getControl("picturefield");
        // An empty photo value leaves the image control untouched; otherwise UrlService turns the
        // stored value into a full URL before it is set.
        String picturefield = onbrdBillInfo.getString("picturefield");
        if (HRStringUtils.isNotEmpty(picturefield)) {
            String imageUrl = UrlService.getImageFullUrl(picturefield);
            image.setUrl(imageUrl);
        }

        //首页不展示
        String entityId = getView().getEntityId();
        // The vectorap control is hidden only when this bar sits on the hom_homepage form.
        if (HRStringUtils.equals("hom_homepage", entityId)) {
            getView().setVisible(false, VECTORAP);
        }
    }

    /**
     * Copies the language number now active in the system into the language field inside a
     * beginInit/endInit bracket, then refreshes that field on the client.
     */
    private void showCurrentLang() {
        getModel().beginInit();
        getModel().setValue(ITEM_LANGUAGENAME, LanguageUtils.getCurrentSysLangNumber());
        getView().updateView(ITEM_LANGUAGENAME);
        getModel().endInit();
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        // Only events from the custom menu control are handled; events from other custom controls
        // return at once.
        if (!HRStringUtils.equals(CUSTOMCONTROL_MENU, customEventArgs.getKey())) {
            return;
        }
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
            getView().getFormShowParameter().getCustomParam("onbrdid"));
        String operationName = customEventArgs.getEventArgs();
        if (HRStringUtils.equals(operationName, CLICK_PERSONALCENTER)) {
            //个人中心
            IMobCommonAppService.getInstance().showPageWithOnbrdId(getView(), onbrdBillId,
                "hom_personalcenter");
        } else if (HRStringUtils.equals(operationName, CLICK_LANGUAGES)) {
            //语言
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // The language picker opens as a floating form and gets the bill id only when one was
            // passed in. The close callback, tagged hom_moblanguage, brings control back to
            // closedCallBack.
            showParameter.setFormId("hom_moblanguage");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);

            if (onbrdBillId != null) {
                showParameter.setCustomParam("onbrdid", onbrdBillId);
            }
            CloseCallBack closeCallBack = new CloseCallBack(this, "hom_moblanguage");
            showParameter.setCloseCallBack(closeCallBack);
            getView().showForm(showParameter);
        } else if (HRStringUtils.equals(operationName, CLICK_LOGOUT)) {
            //退出
            HrGuestUrlUtil.hrLogout(getView());
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        //预览时不注册点击
        if (HRStringUtils.isEmpty(
            (String)getView().getFormShowParameter().getCustomParam("preview"))) {
            addClickListeners("picturefield", IMAGE_LOGO, FLEXPANEL_LANGUAGE);
        }
    }

    /**
     * Dispatches on control type and key. The photo image opens the personal center and the logo
     * image opens the onboarding home page, both for the same bill. The language panel toggles the
     * language in place without opening a page.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Object source = evt.getSource();
        if (source instanceof Image) {
            Image image = (Image)source;
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("onbrdid"));
            if (HRStringUtils.equals("picturefield", image.getKey())) {
                //个人头像
                IMobCommonAppService.getInstance().showPageWithOnbrdId(getView(), onbrdBillId,
                    "hom_personalcenter");
            } else if (HRStringUtils.equals(IMAGE_LOGO, image.getKey())) {
                //人事云LOGO : 跳转入职办理首页
                IMobCommonAppService.getInstance().showPageWithOnbrdId(getView(), onbrdBillId,
                    "hom_homepage");
            }
        } else if (source instanceof Container) {
            Container flexPanelAp = (Container)source;
            if (HRStringUtils.equals(FLEXPANEL_LANGUAGE, flexPanelAp.getKey())) {
                //切换中英文
                switchSysLanguage();
            }
        }
    }

    /**
     * Toggles between zh_CN and en_US. From zh_CN it moves to en_US only if the language combo
     * list contains en_US; otherwise it shows a tip and the value stays zh_CN. Any other value,
     * including en_US or empty, becomes zh_CN: a field holding en_US becomes zh_CN. The chosen
     * number is written to the field and applied with LanguageUtils.switchLanguage, then
     * showCurrentLang rewrites the field from the system language now in effect.
     */
    private void switchSysLanguage() {
        List<ComboItem> comboItemList = LanguageUtils.getLangComboItemList();
        List<String> valueItems = comboItemList.stream().map(ComboItem::getValue)
            .collect(Collectors.toList());
        LOG.info(valueItems.toString());
        String langNumber = (String)getModel().getValue(ITEM_LANGUAGENAME);
        if (HRStringUtils.equals(langNumber, "zh_CN")) {
            if (valueItems.contains("en_US")) {
                langNumber = "en_US";
            } else {
                getView().showTipNotification(
                    ResManager.loadKDString("当前没有英文语言环境。", "NavigationBarMobPlugin_0",
                        "hr-hom-formplugin", new Object[0]));
            }
        } else {
            langNumber = "zh_CN";
        }
        getModel().setValue(ITEM_LANGUAGENAME, langNumber);
        getView().updateView(ITEM_LANGUAGENAME);
        LanguageUtils.switchLanguage(langNumber);
        showCurrentLang();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Only the language popup's close is handled. The current form is reopened through
        // showPageNoBackWithOnbrdId with its own entity id and the same bill id, so all labels are
        // rebuilt in the chosen language.
        if (HRStringUtils.equals("hom_moblanguage", actionId)) {
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("onbrdid"));
            //重新打开当前页面
            IMobCommonAppService.getInstance()
                .showPageNoBackWithOnbrdId(getView(), onbrdBillId, getView().getEntityId(), null);

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Handles only the back operation, closing or refreshing parent views before this view
        // closes. When this view is embedded in a container, its parent is closed and the
        // grandparent refreshed; otherwise the direct parent is refreshed. Each invokeOperation is
        // followed by sendFormAction so the command reaches the client for that other view.
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("back", operateKey)) {
            ShowType showType = getView().getFormShowParameter().getOpenStyle().getShowType();
            // Show types are compared by their numeric values rather than by enum identity.
            if (ShowType.InContainer.getValue() == showType.getValue()) {
                IFormView parentView = getView().getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("close");
                    getView().sendFormAction(parentView);
                    IFormView lastView = parentView.getParentView();
                    if (lastView != null) {
                        lastView.invokeOperation("refresh");
                        getView().sendFormAction(lastView);
                    }
                }
            } else {
                IFormView parentView = getView().getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("refresh");
                    getView().sendFormAction(parentView);
                }
            }
            getView().close();
        }
    }
}

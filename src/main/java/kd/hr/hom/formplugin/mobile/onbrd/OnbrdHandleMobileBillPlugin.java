/*
 * Mobile bill plugin for the handle-information form. Before data binding it fills the default
 * onboarding leader and responsible person through shared helpers. It also keeps a per-user panel
 * state, expanded or collapsed, in a static map that all instances share and that is keyed by the
 * current user id. registerListener wires the collapse and expand controls to click.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.formplugin.common.OnBrdHandleHelper;

/**
 * 处理信息表单手机单据插件
 */
public final class OnbrdHandleMobileBillPlugin extends AbstractMobBillPlugIn {

    //收起
    private static final String PANEL_DOWN = "panel_down";
    //展开
    private static final String PANEL_UP = "panel_up";
    //点击面板收起的控件集合（用于注册监听）
    private static final List<String> CLICK_DOWN_LIST =
        Arrays.asList(PANEL_DOWN, "lbl_down", "vectorap_down");
    //点击面板展开的控件集合（用于注册监听）
    private static final List<String> CLICK_UP_LIST =
        Arrays.asList(PANEL_UP, "lbl_up", "vectorap_up");
    //缓存控件状态的用户-状态映射
    private static final Map<Long, String> CACHE = new ConcurrentHashMap<>();
    //默认隐藏时的状态分支
    private static final String HIDDEN_FLEX = "hiddenflex";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 注册面板点击事件
        addClickListeners(CLICK_DOWN_LIST.toArray(new String[] {}));
        addClickListeners(CLICK_UP_LIST.toArray(new String[] {}));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        // 获取单据数据包
        DynamicObject dataEntity = getModel().getDataEntity();
        // 处理信息默认值
        setHandleInfoDefaultValue(dataEntity);

        // 用户面板状态缺省为展开
        long currUserId = RequestContext.get().getCurrUserId();
        // A user with no stored state gets PANEL_UP, the expanded state; a stored state is kept as
        // it is.
        String cache = getCacheMap().get(currUserId);
        if (HRStringUtils.isEmpty(cache)) {
            getCacheMap().put(currUserId, PANEL_UP);
        }

    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);

    }

    /**
     * 处理信息默认值
     *
     * @param dataEntity DynamicObject
     */
    private void setHandleInfoDefaultValue(DynamicObject dataEntity) {

        // 默认入职领导
        OnBrdHandleHelper.setLeader(getView());

        //默认交接人
        IPersonFileIntegrateService.getInstance().getResponsible(getView());

    }

    /**
     * Returns the shared map.
     */
    private Map<Long, String> getCacheMap() {
        return CACHE;
    }
}

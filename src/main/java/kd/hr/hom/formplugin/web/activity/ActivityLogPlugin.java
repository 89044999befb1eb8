/*
 * Renders the newest operation records of one collaboration activity as a vertical stack of
 * embedded log cards. After data binding, initLog resolves the activity instance from the
 * collaboration entry and asks the hrcs service for up to 20 records. It drops records carrying
 * the "$$transferremake$$" audit message. buildLogPanel must then rebuild the "logpanel2"
 * container with one child panel per remaining record before any card is shown. Each card is a
 * hom_commonlogshow form opened into the child keyed by its index.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;

public final class ActivityLogPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(ActivityLogPlugin.class);


    private static final String LOG_PANEL = "logpanel2";
    private static final String COLUMN = "column";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        initLog();
    }

    /**
     * Runs on every bind, so the whole panel is rebuilt each time instead of being appended to.
     */
    private void initLog() {
        // 获取id
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
        DynamicObject dy = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activityins", entryId);
        // The filter matches a single activity instance, the one linked to the collaboration
        // entry.
        QFilter billFilter = new QFilter("activityins", "in", dy.getLong("activityins.id"));

        // 查询操作记录
        DynamicObjectCollection logs = (DynamicObjectCollection) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivityInsOPRecColl", new Object[]{
                "creator,activityins,assigntype,createtime,auditmessage,mulhandler",
                billFilter, "createtime desc", 20});

        if (null == logs) {
            return;
        }
        // Filtering happens after the limit of 20, so fewer than 20 cards may appear even when
        // older records exist.
        List<DynamicObject> dynamicObjectList = logs.stream().filter(dynamicObject -> !HRStringUtils.equals(dynamicObject.getString("auditmessage"), "$$transferremake$$")).collect(Collectors.toList());
        int size = dynamicObjectList.size();
        // The child panels must exist before the forms below target "logpanel" plus the index, so
        // this call has to precede the loop.
        buildLogPanel(size);

        for (int index = 0; index < size; index++) {
            DynamicObject item = dynamicObjectList.get(index);

            // 操作意见
            String description = item.getString("auditmessage");
            // 操作类型
            String operate = item.getString("assigntype");
            // 操作人
            String handler = item.getString("creator.name");
            // 操作人工号
            String handlerNumber = item.getString("creator.number");
            // 操作人图像链接
            String headScrupture = item.getString("creator.picturefield");
            // 操作时间
            String handTime = HRInteDateTimeUtil.formatDate("hrcs_actassignrec", "createtime", item.getDate("createtime"));

            // 接受人
            String recevier = getAllHandlers(item.getDynamicObjectCollection("mulhandler"));

            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hom_commonlogshow");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);

            Map<String, Object> paramsMap = new HashMap<>();

            paramsMap.put("handlerName", handler);
            paramsMap.put("handletime", handTime);
            paramsMap.put("headsculpture", HRImageUrlUtil.getImageFullUrl(headScrupture));
            paramsMap.put("handlerNum", handlerNumber);
            // The receiver text goes under both "handler" and "receivorName" for the log card
            // form.
            paramsMap.put("handler", recevier);
            paramsMap.put("receivorName", recevier);
            paramsMap.put("operate", operate);
            paramsMap.put("description", description);
            paramsMap.put("taskname", ResManager.loadKDString("协作任务","ActivityCommonPlugin_4","hr-hom-formplugin"));
            // Only the first, newest card gets "1", the others "0".
            if (index == 0) {
                paramsMap.put("isShowBlank", "1");
            } else {
                paramsMap.put("isShowBlank", "0");
            }
            showParameter.setCustomParams(paramsMap);
            // id不能以数字开头
            showParameter.getOpenStyle().setTargetKey(LOG_PANEL + index);
            this.getView().showForm(showParameter);
        }
    }

    private void buildLogPanel(int size) {
        // Describes the container itself; the runtime control is replaced through
        // updateControlMetadata, so keys must match the existing "logpanel2" control.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setId(LOG_PANEL);
        headPanelAp.setName(ResManager.getLocaleString("日志", "ActivityCommonPlugin_3", "hr-hom-formplugin"));
        headPanelAp.setKey(LOG_PANEL);
        headPanelAp.setDirection(COLUMN);
        headPanelAp.setJustifyContent("flex-start");
        headPanelAp.setAlignItems("stretch");
        headPanelAp.setWrap(false);
        headPanelAp.setGrow(0);

        for (int index = 0; index < size; index++) {
            // Child keys follow the same LOG_PANEL plus index pattern used as target keys in
            // initLog, e.g. "logpanel20" for index 0.
            FlexPanelAp flexPanelAp = createMappedFieldApBuilder(LOG_PANEL + index).build();
            headPanelAp.getItems().add(flexPanelAp);
        }
        this.getView().updateControlMetadata(LOG_PANEL, headPanelAp.createControl());
    }

    private static HRFlexPanelAp.Builder createMappedFieldApBuilder(String flexKey) {
        return new HRFlexPanelAp.Builder(flexKey).setDirection("row")
                .setJustifyContent("center").setAlignItems("center")
                .setGrow(0).setShrink(0).setClickable(true);
    }


    /**
     * Builds "name | number" for each handler, joined by ';'. Two handlers give "A | 001;B | 002;"
     * and the last ';' is removed, giving "A | 001;B | 002". A null collection gives "-" and an
     * empty one gives "".
     */
    private static String getAllHandlers(DynamicObjectCollection dyCol) {
        if (dyCol == null) {
            return "-";
        }
        StringBuilder handlerSb = new StringBuilder();
        dyCol.forEach(item -> {
            handlerSb.append(item.getString("fbasedataid.name"));
            handlerSb.append(" | ");
            handlerSb.append(item.getString("fbasedataid.number"));
            handlerSb.append(';');
        });
        int length = handlerSb.length();
        return length > 0 ? handlerSb.deleteCharAt(length - 1).toString() : "";
    }
}

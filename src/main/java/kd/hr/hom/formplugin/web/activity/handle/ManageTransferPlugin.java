/*
 * Backs the transfer dialog in which the user picks new handlers for one or more activities. The
 * chosen user ids travel through the page cache key personid, which is kept both on this dialog
 * and on the parent view so that a reopened dialog can restore the earlier choice. beforeBindData
 * reads that cache from the parent and prefills user_batch, but only when the parent is a handling
 * page and none of the cached users already handles the activities. The F7 selector excludes the
 * current handlers found by getUserIds. Any operation returns the ids to the parent and closes the
 * dialog, and TRANSFER_CLOSE tells the parent whether the dialog was confirmed or cancelled.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;

/**
 * @Description: 转办插件
 */

public final class ManageTransferPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Key of the multi-select user field. registerListener casts this control to MulBasedataEdit,
     * so it must be of that type on the form.
     */
    static final String USER_BATCH = "user_batch";
    /**
     * Path of the referenced id in each row of a multi-basedata collection. It is used for both
     * the picked users and the activity handlers.
     */
    static final String FBASE_DATA_NUMBER = "fbasedataid.id";

    // 注册
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        MulBasedataEdit handlers = (MulBasedataEdit) this.getControl(USER_BATCH);
        handlers.addBeforeF7SelectListener(this);
    }

    // 改变值
    @Override
    public void propertyChanged(final PropertyChangedArgs event) {
        IDataEntityProperty property = event.getProperty();
        String name = property.getName();
        if (USER_BATCH.equals(name)) {
            changeProperty(event);
        }
    }


    /**
     * 属性改变
     **/
    private void changeProperty(final PropertyChangedArgs event) {
        IDataEntityProperty property = event.getProperty();
        String name = property.getName();
        HRPageCache thisCache = new HRPageCache(this.getView());
        HRPageCache parenCache = new HRPageCache(this.getView().getParentView());
        ChangeData[] changeData = event.getChangeSet();
        List<Long> ids;
        if (USER_BATCH.equals(name)) {
            // Only the first change entry is read. Its new value is the field's whole row
            // collection, so clearing the field yields an empty list.
            DynamicObjectCollection person = (DynamicObjectCollection) changeData[0].getNewValue();
            if (CollectionUtils.isEmpty(person)) {
                ids = new ArrayList<>(0);
                // Clearing removes personid from this page's cache, but the empty list is written
                // back below. The key therefore ends up present and empty on both views.
                this.getView().getPageCache().remove("personid");
            } else {
                // Each row is reduced to its referenced user id, so rows for users 101 and 102
                // give [101, 102].
                ids = person.stream().map(dy -> dy.getLong(FBASE_DATA_NUMBER)).collect(Collectors.toList());
            }
        } else {
            DynamicObject user = (DynamicObject) changeData[0].getNewValue();
            if (HRObjectUtils.isEmpty(user)) {
                return;
            }
            ids = new ArrayList<>(1);
            ids.add(user.getLong("id"));
        }
        // 将人员id放入缓存
        thisCache.put("personid", ids);
        parenCache.put("personid", ids);

    }


    // 事件
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String key = eventArgs.getOperateKey();
        HRPageCache thisCache = new HRPageCache(this.getView());
        Map<String, Object> resultMap = new HashMap<>();
        HRPageCache parentCache = new HRPageCache(this.getView().getParentView());
        List<Long> ids = new ArrayList<>();
        // The ids come from this dialog's cache. They are empty if the field was never changed and
        // beforeBindData did not cache anything.
        if (null != thisCache.get("personid", List.class)) {
            ids.addAll(thisCache.get("personid", List.class));
        }
        // The parent cache is overwritten for every operation, including cancel, so the latest
        // state carries over to the next opening.
        parentCache.put("personid", ids);
        // determine returns the ids, the transferremake text and TRANSFER_CLOSE false. Every other
        // operation key returns the ids as cachepersonid with TRANSFER_CLOSE true.
        if (StringUtils.equals("determine", key)) {
            resultMap.put("personid", ids);
            resultMap.put("operation", "determine");
            // 意见备注
            String text = (String) this.getView().getModel().getValue("transferremake");
            resultMap.put("transferremake", text);
            // 确定转办时TRANSFER_CLOSE为false
            resultMap.put("TRANSFER_CLOSE", false);
        } else {
            resultMap.put("cachepersonid", ids);
            resultMap.put("TRANSFER_CLOSE", true);
        }

        // returnDataToParent runs before close so that the parent receives the map.
        this.getView().returnDataToParent(resultMap);
        // 关闭转办
        this.getView().close();
    }


    // 加载数据
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 获取人员id
        HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        // A missing or empty parent cache leaves the field blank and this dialog's cache
        // untouched.
        List<Object> cachedPersonIds = pageCache.get("personid", List.class);
        if (CollectionUtils.isEmpty(cachedPersonIds)) {
            return;
        }
        // 转成long
        List<Long> personIds = getLongList(cachedPersonIds);
        HRPageCache thisCache = new HRPageCache(this.getView());
        thisCache.put("personid", personIds);

        List<Long> handlerIds = getUserIds();

        // 缓存人员与当前办理人有重叠时，字段值不填充
        if (!Collections.disjoint(handlerIds, personIds)) {
            return;
        }
        // The prefill also requires the parent's form id to be listed in ActivityNum.HANDLE_PAGE.
        if (isFromHandle()) {
            this.getView().getModel().setValue(USER_BATCH, personIds.toArray(new Long[0]));
        }
    }


    // List<Object>转为List<Long>
    private List<Long> getLongList(final List<Object> list) {
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>(0);
        }

        List<Long> ids = new ArrayList<>(list.size());
        list.forEach(obj -> {
            ids.add(Long.valueOf(obj.toString()));
        });
        return ids;
    }


    /**
     * 是否来自任务界面
     **/
    private boolean isFromHandle() {
        // For a list parent, its bill form id is checked. For any other parent, the form id it was
        // opened with is checked.
        IFormView view = this.getView().getParentView();
        String page;
        if (view instanceof IListView) {
            IListView listView = (IListView) view;
            page = listView.getBillFormId();
        } else {
            page = view.getFormShowParameter().getFormId();
        }
        return ActivityNum.HANDLE_PAGE.contains(page);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Users who already handle the selected activities are removed from the selector, so a
        // transfer cannot pick an existing handler.
        List<Long> handlerIds = getUserIds();

        ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter()
                .setFilter(new QFilter("id", QCP.not_in, handlerIds));
    }


    /**
     * Collects the handler user ids of the activities behind the parent view. A list parent
     * contributes every key returned by getKeyList, and a form parent contributes its single
     * activity id. Ids are appended per activity without removing duplicates, so two activities
     * both handled by user 5 give [5, 5].
     */
    private List<Long> getUserIds() {
        // 通过父界面获得人员
        IFormView view = this.getView().getParentView();
        List<Long> activityInfoIds = new ArrayList<>();

        // 父界面是列表
        if (view instanceof IListView) {
            IListView listView = (IListView) view;

            List<Long> ids = IActivityCommonInfoService.getInstance().getKeyList(listView);
            activityInfoIds.addAll(ids);
        } else {
            Long id = IActivityCommonInfoService.getInstance().getActivityId(view);
            activityInfoIds.add(id);
        }

        // 获取活动的信息
        DynamicObject[] activityInfos = IActivityCommonInfoService.getInstance().getActivityInfo(activityInfoIds);
        List<Long> personIds = new ArrayList<>();
        Stream.of(activityInfos).forEach(dy -> {
            // 活动办理人集合
            DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
            // 收集办理人id
            personIds.addAll(handlers.stream()
                    .map(item -> item.getLong(FBASE_DATA_NUMBER)).collect(Collectors.toList()));
        });


        return personIds;
    }

}

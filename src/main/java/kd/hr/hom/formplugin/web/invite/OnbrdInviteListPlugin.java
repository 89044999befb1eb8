/*
 * Narrows and orders the onboarding invite list, and opens the invite detail itself when a link in
 * the onbrd_ba_em_name column is clicked, in place of the list's default link handling.
 */
package kd.hr.hom.formplugin.web.invite;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.hr.hom.formplugin.common.InviteHelper;

public final class OnbrdInviteListPlugin extends HRDataBaseList {
    private static final String ONBRD_BA_EM_NAME = "onbrd_ba_em_name";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();

        // The taskswitch filter is added only when the hrcs_activityins metadata actually has that
        // property, so no filter is ever built on a missing field.
        DynamicProperty property = EntityMetadataCache.getDataEntityType("hrcs_activityins")
                .getProperty("taskswitch");
        //判断活动实例是否有任务开关字段
        if (!HRObjectUtils.isEmpty(property)) {
            // 排除任务开关为STR_THREE的数据
            QFilter qFilter = new QFilter("inviteins.taskswitch", "!=", ActivityinsTaskSwitchEnum.STR_THREE.getValue());
            qFilters.add(qFilter);
        }

        // Rows sort by onbrd.starttime descending. Rows with equal start times then sort by
        // onbrd.b_effectivedate descending.
        setFilterEvent.setOrderBy("onbrd.starttime desc,onbrd.b_effectivedate desc");
    }


    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String columnName = args.getHyperLinkClickEvent().getFieldName();
        if (ONBRD_BA_EM_NAME.equals(columnName)) {
            // Cancelling stops the list's default hyperlink handling, so only the detail opened
            // below is shown.
            args.setCancel(true);
            // 获取列表参数
            IFormView view = this.getView();
            if (view instanceof IListView) {
                IListView listView = (IListView) view;
                // The focused row's primary key is cast to Long, so the list's key type must be
                // Long.
                Long pkId = (Long) listView.getFocusRowPkId();
                // 打开详情
                InviteHelper.showInvite(pkId, this.getView());
            }
        }
    }
}

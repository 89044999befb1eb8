/*
 * When a list operation with key unsubmit finishes, this takes the primary keys of the rows
 * selected in the list, turns each into a string and passes them, with the current user's id, to
 * the batch revocation service in one call.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;

/**
 * hr-hom-formplugin
 * 活动撤回
 */
public class ActivityRevocationPlugin extends HRDataBaseList {

    /**
     * Operation key tested against each finished list operation; no other key starts a revocation.
     */
    private static final String UNSUBMIT = "unsubmit";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        if (HRStringUtils.equals(UNSUBMIT, operateKey) && eventArgs.getOperationResult() != null
                && eventArgs.getOperationResult().isSuccess()) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection rows = listView.getSelectedRows();
            // Primary keys come back as plain objects, so each is turned into text for the
            // service; for example, keys 101 and 102 become "101" and "102".
            List<String> collect = Arrays.stream(rows.getPrimaryKeyValues()).map(Object::toString).collect(Collectors.toList());
            IHomToHrcsAppService.getInstance().batchRevocation(collect, RequestContext.get().getCurrUserId());

        }

    }


}

/*
 * List plugin that, after the getempno operation, takes the selected onboarding rows and tries to
 * take a mutex lock on each one. Only when every row is locked does it open the hom_empnumberrule
 * form as a modal in edit status, passing the selected ids. If any lock fails, it releases the
 * locks it did take and shows the names of the rows that could not be locked.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.constant.EmpNoRuleCodeConstants;

public final class OnbrdGetEmpNoPlugin extends HRDataBaseList implements EmpNoRuleCodeConstants {

    final static Log LOG = LogFactory.getLog(OnbrdGetEmpNoPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Triggered by the operate key alone; the operation result is not checked here.
        if (HRStringUtils.equals("getempno", operateKey)) {
            showNumberCodePage();
        }
    }

    public void showNumberCodePage() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection rows = listView.getSelectedRows();

        showPage(rows);

    }
    public void showPage(ListSelectedRowCollection rows) {
        // An empty selection does nothing: no lock is taken and no form is opened.
        if (CollectionUtil.isEmpty(rows)) {
            return;
        }
        // Primary keys are converted through toString into Long, so a non-numeric key throws
        // NumberFormatException.
        Long[] onbrdIdArray = Arrays.stream(rows.getPrimaryKeyValues()).map(pkId -> Long.valueOf(pkId.toString())).toArray(Long[]::new);
        // Locks are requested before the form opens; on any failure the form is not shown.
        List<Long> failList = getBatchLock(rows);
        if (!CollectionUtils.isEmpty(failList)) {
            showLockString(failList);
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hom_empnumberrule");
        showParameter.setStatus(OperationStatus.EDIT);
        // The ids reach the opened form as a Long array under select_ids.
        showParameter.setCustomParam("select_ids", onbrdIdArray);
        this.getView().showForm(showParameter);
    }

    public List<Long> getBatchLock(ListSelectedRowCollection selectRows) {
        // 批量锁定
        List<Long> ids = selectRows.stream().map(selRow -> Long.valueOf(selRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // The map holds, for each id, whether its lock under hom_personwaitonbrd and getempno was
        // obtained.
        Map<Long, Boolean> batchRequireResult = IHomDataMutexService.getInstance().batchRequire(ids, "hom_personwaitonbrd", "getempno", true);
        List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(entry -> !entry.getValue()).map(entry -> entry.getKey()).collect(Collectors.toList());
        List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(entry -> entry.getValue()).map(entry -> entry.getKey()).collect(Collectors.toList());
        // 释放不能操作的锁
        if (!CollectionUtils.isEmpty(failLockIds)) {
            // Makes locking all or nothing. For example, if ids 1, 2 and 3 are requested and 2
            // fails, the locks on 1 and 3 are released and [2] is returned. When nothing fails,
            // the locks are kept while the number rule form is open.
            IHomDataMutexService.getInstance().batchRelease(successLockIds, "hom_personwaitonbrd", "getempno");
        }
        return failLockIds;
    }

    private void showLockString(List<Long> ids) {
        // Looks up the failed ids in hom_onbrdbillbase and reads ba_em_name from each result.
        DynamicObject[] dys = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbillbase", "ba_em_name", ids.toArray(new Object[0]));
        if (ArrayUtils.isEmpty(dys)) {
            // If nothing is found, only a log line is written and no tip is shown.
            LOG.info("OnbrdGetEmpNoPlugin_showLockString_nothing");
            return;
        }
        List<String> nameList = Arrays.stream(dys).map(dy -> dy.getString("ba_em_name")).collect(Collectors.toList());
        // List.toString gives "[a, b]", and the substring strips the brackets so "a, b" fills the
        // %s placeholder.
        String msg = nameList.toString();
        String str = ResManager.loadKDString("%s正在生成工号，不能进行此操作。", "OnbrdGetEmpNoPlugin_2", "hr-hom-formplugin", msg.substring(1, msg.length() - 1));
        getView().showTipNotification(str);
    }
}

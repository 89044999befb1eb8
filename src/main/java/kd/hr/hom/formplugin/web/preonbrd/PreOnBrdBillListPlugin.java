/*
 * Customises the pre-onboarding bill list. A click on a bill link is taken over: the bill number
 * is looked up by id, and the bill opens through PreOnBrdCommonUtil.showPage with a caption built
 * from that number. A confirmation dialog answered Yes re-runs the operation named by its callback
 * id, carrying the current app id and, for unsubmit, a confirmed flag. List data is loaded through
 * PreOnBrdListProvider in place of the default provider.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 预入职单据-列表插件
 */
public final class PreOnBrdBillListPlugin extends HRCoreBaseBillList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the list's default link handling, so only the page opened below
        // appears.
        args.setCancel(true);
        IListView listview = (IListView)this.getView();
        // The focused row's primary key is cast to Long, so list rows must be keyed by Long ids.
        long preOnBrdBillId = (Long)listview.getFocusRowPkId();
        String billNo = getBillNoByBillId(preOnBrdBillId);
        Map<String, Object> customParams = new HashMap<>(16);
        // The caption template takes the bill number as its one argument; when the lookup finds no
        // number, the caption shows an empty number.
        String caption = ResManager.loadKDString("预入职申请-%s", "PreOnBrdBillListPlugin_0",
            "hr-hom-formplugin", new Object[] {billNo});

        PreOnBrdCommonUtil.showPage(this.getView(), "hom_preonbrdbasebill", preOnBrdBillId, caption, customParams);
    }

    private String getBillNoByBillId(long preOnBrdBillId) {
        String name = "";
        // Only the billno field of the bill with this id is queried; a missing bill or an empty
        // number yields "".
        DynamicObject query = IPreOnBrdService.getInstance().queryOne("billno", preOnBrdBillId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("billno"))) {
            name = query.getString("billno");
        }
        return name;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            // The callback id is also the operation key that gets invoked, so only unsubmit gets
            // the confirmation flag, and other confirmed operations run with just the app id.
            if ("unsubmit".equals(callBackId)) {
                operateOption.setVariableValue("unsubmitconfirm", "true");
            }
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }
    
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new PreOnBrdListProvider());
    }
}

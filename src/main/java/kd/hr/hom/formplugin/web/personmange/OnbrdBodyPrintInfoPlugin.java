/*
 * Supplies custom print data for the onboarding bill body. It loads the bill by the data source's
 * primary key, reads the candidate's "hcf_canaddress" rows, and fills a single DataRowSet. The
 * row's contents depend on the dataset name: "hcf_address" gets the home and communication
 * address, and "hom_onbrd" gets the position name, falling back to the job name. That one row is
 * always appended, even when nothing was put into it.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.HcfCandidateConstants;

public class OnbrdBodyPrintInfoPlugin extends AbstractPrintPlugin {
    private static final Log LOG = LogFactory.getLog(OnbrdBodyPrintInfoPlugin.class);

    private static final String HCF_HOMEADDRESS = "hcf_homeaddress";
    private static final String HCF_ADDRESS = "hcf_address";
    private static final String HCF_TELLADDRESS = "hcf_telladdress";
    private static final String HOM_ONBRD = "hom_onbrd";
    private static final String HOM_POSITION = "hom_position";

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        // id-入职办理单id
        // ba_em_name-员工姓名
        // candidate-候选人id

        String selProp =
                new StringBuilder().append("id").append(",").append("ba_em_name")
                        .append(",").append("candidate").append(",")
                        .append("ba_po_position").append(",")
                        .append("ba_po_job").toString();
        // A missing primary key stops the print with a KDBizException carrying the "bill no longer
        // exists" message.
        if (HRObjectUtils.isEmpty(evt.getDataSource().getPkId())) {
            throw new KDBizException(ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，可能已经被删除。",
                    "HomOnbrdDataBaseEdit_6", "hr-hom-formplugin", new Object[0]));
        }
        // The primary key is cast directly to Long.
        Long pkId = (Long)evt.getDataSource().getPkId();
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById(selProp, pkId);
        // The candidate's address rows are loaded for every dataset, including "hom_onbrd", which
        // does not use them.
        Long candidateId = onbrdDyObj.getLong("candidate.id");
        DynamicObjectCollection hcfAddressList =
                IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, "hcf_canaddress");

        CustomDataSource customDataSource = evt.getDataSource();
        List<DataRowSet> customDataRows = evt.getCustomDataRows();
        DataRowSet dataRowSet = new DataRowSet();

        // Address fields are written only for the "hcf_address" dataset, and only when the
        // candidate has at least one address row.
        if (HCF_ADDRESS.equals(customDataSource.getDsName()) && !CollectionUtils.isEmpty(hcfAddressList)) {

            for (DynamicObject dynamicObject : hcfAddressList) {
                LOG.debug("===ContactInfoPlugin dynamicObject==={}", dynamicObject.toString());
                DynamicObject addressType = dynamicObject.getDynamicObject("addresstype");
                // 地址类型为空时跳过
                if (Objects.isNull(addressType)) {
                    continue;
                }
                Long addressTypeId = addressType.getLong("id");
                // 户口所在地
                if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID)) {
                    continue;
                }
                // 家庭住址
                if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID)) {
                    // 详细地址
                    dataRowSet.put(HCF_HOMEADDRESS, new TextField(dynamicObject.getString("addressinfo")));
                    continue;
                }
                // 通讯地址
                if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID)) {
                    // 详细地址
                    dataRowSet.put(HCF_TELLADDRESS, new TextField(dynamicObject.getString("addressinfo")));
                    continue;
                }
            }

        }
        // The position name is used when a position is set, and otherwise the job name. With
        // neither set, no "hom_position" field is written.
        if (HOM_ONBRD.equals(customDataSource.getDsName()) && !HRObjectUtils.isEmpty(onbrdDyObj)) {
            DynamicObject pos = onbrdDyObj.getDynamicObject("ba_po_position");
            DynamicObject job = onbrdDyObj.getDynamicObject("ba_po_job");
            if (Objects.nonNull(pos)) {
                dataRowSet.put(HOM_POSITION, new TextField(onbrdDyObj.getString("ba_po_position.name")));
            } else if (Objects.nonNull(job)) {
                dataRowSet.put(HOM_POSITION, new TextField(onbrdDyObj.getString("ba_po_job.name")));
            }

        }
        // Exactly one row is added per call. Fields that were not filled above are absent from it.
        customDataRows.add(dataRowSet);
    }
}

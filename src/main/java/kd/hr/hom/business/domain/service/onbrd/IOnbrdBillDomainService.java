/*
 * Domain service for onboarding bills (hom_onbrdinfo).
 */
package kd.hr.hom.business.domain.service.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdBillDomainServiceImpl;

/**
 * @description: 入职单领域服务
 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return new OnbrdBillDomainServiceImpl();
    }

    /**
     * @return the first onboarding bill that passes the filters, or null when none does
     */
    DynamicObject findOnbrdBill(String properties, QFilter[] filters);

    /**
     * @return the onboarding bill with this id, or null when there is none
     */
    DynamicObject findOnbrdBillById(String properties, Long id);

    /**
     * @return true when the onboarding process of the bill has ended (enrolled or broken up), so no
     *         collection or acceptance operation may change it any more
     */
    boolean isCanOperate(Long onbrdId);

    /**
     * @return every onboarding bill that passes the filters, in store order
     */
    DynamicObject[] findOnbrdBills(String properties, QFilter[] filters);

    /**
     * Saves one onboarding bill.
     */
    void saveOnbrdBillInfo(DynamicObject onbrdBill);

    /**
     * Saves onboarding bills.
     */
    void saveOnbrdBillInfos(DynamicObject[] onbrdBills);

    /**
     * @return true when the bill has ended its onboarding (enrolled or broken up)
     */
    boolean isEnrolled(Long onbrdId);

    /**
     * @return true when any of the bills has ended its onboarding (enrolled or broken up)
     */
    boolean isEnrolled(Object[] onbrdIds);

    /**
     * @return the number of onboarding bills that pass the filters
     */
    int getCount(QFilter[] filters);

    /**
     * Marks the bills as waiting for check-in (checkinstatus), without saving them.
     */
    void setWaitCheckin(DynamicObject[] onbrdBills);

    /**
     * Locks the given controls of the view (panels, buttons) once the bill's onboarding is finished:
     * onboarded or broken up. A bill still in progress, or none with that id, leaves the view as it is.
     */
    void generateViewForEnrollStatus(Long onbrdId, IFormView view, String[] keys);

    /**
     * @return a tip naming the other onboarding bill still in process (waiting to start or for
     *         onboarding) that holds this certificate type and number; empty when there is none
     */
    java.util.Optional<String> validateCertNum(long billId, String certTypeId, String certNumber);

    /**
     * @return the onboarding bills that pass the filters, as stored
     */
    DynamicObject[] queryOriginalArray(String properties, QFilter[] filters);

    /**
     * Checks the cadre columns of an imported onboarding row: a cadre needs a cadre type and an
     * appointment document number; a row that is not a cadre may fill neither.
     *
     * @return the messages of the broken rules (none when the row passes)
     */
    kd.hr.hom.common.entity.DataDiv<Object> validateImportCadreInfo(boolean isCadre, com.alibaba.fastjson.JSONObject cadreType, String appDispatchNum);

    /**
     * @return the onboarding bills that pass the filters, with all their fields, ready to be changed and saved
     */
    DynamicObject[] loadOnbrdBills(QFilter[] filters);
}

/*
 * Application service for what the onboarding pages share: permission checks that tell the user
 * when they fail.
 */
package kd.hr.hom.business.application.service.onbrd;

import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdCommonAppServiceImpl;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 入职通用应用服务
 */
public interface IOnbrdCommonAppService {

    static IOnbrdCommonAppService getInstance() {
        return new OnbrdCommonAppServiceImpl();
    }

    /**
     * @param entityNum  the entity the permission item belongs to
     * @param permItemId the permission item
     * @param view       the view whose app is checked and that shows the tip when the check fails
     * @return whether the current user holds the item
     */
    boolean checkPermissionAndShowTips(String entityNum, String permItemId, IFormView view);

    /**
     * Checks the bill's entry date (b_effectivedate) against the organisation fields it names
     * (ba_po_adminorg, ba_po_position, ba_po_job): each one set must already be in effect on that
     * day (its bsed not later) and not yet ended (its bsled not earlier).
     *
     * @return the reasons it fails, joined, or an empty string when it passes
     */
    String validateEffectDateWithOrgField(DynamicObject onbrdBill);

    /**
     * The check of {@link #validateEffectDateWithOrgField(DynamicObject)} for several bills.
     *
     * @return bill id -> the reasons it fails (empty when it passes)
     */
    Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBills);

    /**
     * @param onbrdInfos records whose values are looked for (not yet saved)
     * @param fields     the fields compared (certificatenumber, peremail, phone, ...)
     * @return the in-process onboarding bills (hom_onbrdinfo, enrollstatus waiting to start or
     * waiting for onboarding), other than the given records, that hold one of the records' values
     * in one of the fields
     */
    Set<DynamicObject> batchValidField(List<DynamicObject> onbrdInfos, List<String> fields);

    /**
     * The check of {@link #batchValidField(List, List)} for records built from pre-onboarding rows.
     */
    Set<DynamicObject> validSameFieldByHomForPre(List<String> fields, List<DynamicObject> onbrdInfos);

    /**
     * Checks that the person name on the bill (ba_em_name) is the name of the employee picked in the
     * F7 (bb_em_tid); a differing name is shown as a tip.
     *
     * @return the message when the names differ, empty otherwise
     */
    Optional<String> validateF7Name(IFormView view);

    /**
     * Takes the current user's edit lock on an onboarding bill for a page. When the bill no longer
     * exists or another user holds the lock, the view shows why.
     *
     * @return whether the lock is held by the current user now
     */
    boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView view, String entityName);

    /**
     * Gives back the current user's edit lock on an onboarding bill for a page, if held.
     */
    void releaseLockWithOnbrdCheck(Long onbrdId, String entityName);

    /**
     * @return whether the current user holds the permission item on the entity in the app
     */
    boolean checkPermission(String entityNum, String permItemId, String appId);

    /**
     * Tells the user that the onboarding bills are locked by another operation, naming their persons.
     *
     * @param operationName the operation that could not run
     */
    void showMutexMsgWithOnbrdBill(IFormView view, java.util.List<Long> onbrdIds, String operationName);

    /**
     * Stores each onboarding bill's login scheme (loginscheme of hom_onbrdinfo).
     *
     * @param onbrdId                the bill whose login URL is wanted
     * @param onbrdLoginConfigIdMap  onboarding bill id -> login scheme id
     * @return the guest login URL of that bill's person under its scheme, or null when it has none
     */
    String saveOnbrdLoginConfig(Long onbrdId, Map<Long, Long> onbrdLoginConfigIdMap);

    /**
     * Takes the edit lock (modify) of an onboarding bill for the current user; when another user holds it and a
     * view is given, the view shows a tip.
     *
     * @return true when the lock is now the current user's
     */
    boolean tryRequireLockWithOnbrdBill(long onbrdId, IFormView view, String entityName);

    /**
     * Releases the current user's edit lock (modify) of an onboarding bill.
     */
    void releaseLockWithOnbrdBill(Long onbrdId, String entityName);

    /**
     * Opens the detail page of the bill's candidate (hom_onbrdpersoninfo) in a new main tab.
     */
    void openOnbrdCandidateInfoPage(IFormView view, DynamicObject onbrdBill);

    /**
     * @return a tip when another onboarding bill in process holds the same value of the field as the
     *         view's bill (also shown on the view), empty otherwise
     */
    Optional<String> vaildSameFieldByHom(String field, IFormView view);

    /**
     * @return a tip when the bill's employee number (ba_em_empnumber) already belongs to an employee
     *         (hrpi_employee; also shown on the view, when given), empty otherwise
     */
    Optional<String> validNumber(DynamicObject onbrdBill, IFormView view);

    /**
     * @return the onboarding bills in process, other than the given ones, that hold the same value of the field
     */
    java.util.Set<DynamicObject> batchValidSingleField(java.util.List<DynamicObject> onbrdInfos, String field);

    /**
     * @return the candidate number of another onboarding bill in process that holds this value of the field,
     *         empty text when none does
     */
    String validPhoneAndNum(DynamicObject onbrdBill, String field, String value);
}

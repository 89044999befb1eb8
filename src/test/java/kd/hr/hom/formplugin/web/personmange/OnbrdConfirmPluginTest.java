/*
 * Checks the confirm flow from the waiting list. A validate-only submiteffect call collects
 * per-bill results, the licence check runs, and the count form lists each person with a yes/no
 * flag and a reason; later steps open the batch page and report the sync message or service
 * errors. Other tests cover the single-bill path, a missing or failing selection, the fields
 * handed to the single confirm page and per-bill reasons from submiteffect. One test calls
 * OnbrdConfirmAppServiceImpl directly and reads the shared Report text.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.formplugin.Scenarios;

public class OnbrdConfirmPluginTest {
    @Test
    public void confirmValidatesChecksStatusAndLicenceThenOpensCountForm() {
        String r = Scenarios.run("onbrdconfirm");
        // The first call only validates, under op key doconfirm, with an empty id list.
        assertTrue(r, r.contains("service submiteffect hom_personwaitonbrd [] {confirmcount=confirmcount, operate_key=doconfirm, onlyvalidate=true"));
        // no licence: nobody fits, so the count form lists both with their reasons
        assertTrue(r, r.contains("form hom_onbrdconfirmcount Modal {fitperson=0, nofitperson=2, allperson=2, fitIds=[]"));
        // Each person row carries the display fields, the two flags and a reason; an unaudited
        // bill gets the "bill not audited" reason.
        assertTrue(r, r.contains("ba_em_name=Ann, candidatenumber=C1, b_effectivedate=2026/12/20, enrollstatus=2, synchstatus=1, "
                + "iseligibleonboard=否, ifCanDoConfirm=否, canNotConfirmReason=入职单未审核，不能确认入职。"));
        // A bill in the wrong enrolment status gets the status reason instead.
        assertTrue(r, r.contains("ifCanDoConfirm=否, canNotConfirmReason=只能对入职状态为“入职流程中”"));
        // the list's bills are the onboarding records, none of them missing
        assertFalse(r, r.contains("数据不存在或已被删除"));
        // Only the single fitting id reaches the batch page, together with a no-fit count of 2.
        assertTrue(r, r.contains("form hom_onbrdconfirmmulti Modal {fitIds=[3000001001], nofitnum=2}\n"));
        // The success message about syncing comes before the next close callback.
        assertTrue(r, r.contains("message success: 操作成功，入职人员信息同步中。\n> closedCallBack"));
        // A service error is shown, and the list is refreshed after it.
        assertTrue(r, r.contains("message error: Position is closed\noperation refresh ok\n"));
    }

    @Test
    public void singleBillStopsAtLicenceNoticeAndMissingOrFailedStopEarly() {
        String single = Scenarios.run("onbrdconfirm_single");
        // The single path validates under op key btn_confirmcheckin.
        assertTrue(single, single.contains("operate_key=btn_confirmcheckin, onlyvalidate=true"));
        // The single confirm page never opens in this scenario.
        assertFalse(single, single.contains("form hom_onbrdconfirm"));
        String none = Scenarios.run("onbrdconfirm_none");
        // With no matching record, an error is shown and the operation fails.
        assertTrue(none, none.contains("message error: 数据库中找不到对应记录。\n"));
        assertTrue(none, none.contains("operation btn_confirmcheckin failed: not allowed\n= model"));
    }

    @Test
    public void singleConfirmPageGetsTheBillsFields() {
        // the licence check refuses before every caller shows the page, so it is shown here directly over the bills
        String r = Scenarios.run("onbrdconfirm_single");
        // Makes sure the scenario reached the licence notice before the page is shown by hand
        // below.
        assertTrue(r, r.contains("service submiteffect hom_personwaitonbrd [1001] {") && r.contains("form hbp_certnotice Modal {infoType=forbidden"));
        // A new service instance is enough here; the calls below need only the ids and a view.
        OnbrdConfirmAppServiceImpl service = new OnbrdConfirmAppServiceImpl();
        // getOnbrdBillsForShowPage loads both bills, and each is shown on a fresh FormView with
        // the same op key.
        for (DynamicObject bill : service.getOnbrdBillsForShowPage(new Long[] {1001L, 1002L})) {
            service.showOnBrdConfirmPageWithOneData(new FormView(new FormShowParameter(), null), bill, null, "btn_confirmcheckin");
        }
        // Report.text returns what the direct calls logged, so the page forms are read from it.
        r = Report.text();
        // Bill 1001 has every field, including the candidate's number, and the date is passed in
        // ISO form.
        assertTrue(r, r.contains("form hom_onbrdconfirmsingle Modal {onbrdid=1001, operatekey=btn_confirmcheckin, id=1001, picturefield=img/ann.png, "
                + "ba_em_name=Ann, candidate={number=R-1}, ba_em_empnumber=E0001, certificatetype=1, certificatenumber=110101199001011234, b_effectivedate=2026-03-09}\n"));
        // Bill 1002 lacks the optional fields, and each is passed as null rather than left out.
        assertTrue(r, r.contains("{onbrdid=1002, operatekey=btn_confirmcheckin, id=1002, picturefield=null, ba_em_name=Bob, candidate=null, "
                + "ba_em_empnumber=null, certificatetype=null, certificatenumber=null, b_effectivedate=null}\n"));
    }

    @Test
    public void submitEffectGivesEachBillItsReason() {
        String r = Scenarios.run("onbrdconfirm_checks");
        // Only the passing bill is listed in the call's id list.
        assertTrue(r, r.contains("service submiteffect hom_personwaitonbrd [3000002001] {"));
        // Failures are keyed by bill id with one reason each: missing fields for one, an employee
        // number already in use for the other.
        assertTrue(r, r.contains("failed: [3000002002: 以下信息未填写：证件类型、证件号码、手机号码、岗位。, 3000002003: 工号E0300已被员工使用。]\n"));
        // The passing bill is marked yes twice, and no reason key follows.
        assertTrue(r, r.contains("ba_em_empnumber=E0001, iseligibleonboard=是, candidatenumber=null, ifCanDoConfirm=是}"));
        assertTrue(r, r.contains("iseligibleonboard=否, candidatenumber=null, ifCanDoConfirm=否, canNotConfirmReason=以下信息未填写："));
        // The reason from submiteffect is copied into the count row as it stands.
        assertTrue(r, r.contains("ifCanDoConfirm=否, canNotConfirmReason=工号E0300已被员工使用。}"));
    }
}

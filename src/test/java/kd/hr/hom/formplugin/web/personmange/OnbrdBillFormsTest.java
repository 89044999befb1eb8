/*
 * Drives the onboarding bill form plugins, each test with its own scenario plus suffixed variants,
 * and matches exact transcript lines. These cover values set, controls shown or hidden, forms
 * opened with their parameters, confirms, saves and operation results. Multi-line expectations pin
 * the order of steps as well as their content, so reordering calls fails even when every line
 * still appears. One test loops over two scenarios that must give the same tips.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBillFormsTest {
    @Test
    public void quickBillMarksAgainBillsAndSubmitEffectWaitsForOnboarding() {
        String r = Scenarios.run("onbrdquickv2editplugin");
        // automaticinfo is set on open before the effective date gets an upper bound, and only the
        // start of the maxDate line is matched.
        assertTrue(r, r.contains("> open\nvalue automaticinfo = 1\ncontrol b_effectivedate maxDate="));
        // Submit effect writes enrollstatus 2 and synchstatus 1 before reporting ok, and the
        // _routine run must write neither of these nor automaticinfo.
        assertTrue(r, r.contains("value enrollstatus = 2\nvalue synchstatus = 1\noperation submiteffect ok"));
        String routine = Scenarios.run("onbrdquickv2editplugin_routine");
        assertFalse(routine, routine.contains("automaticinfo"));
        assertFalse(routine, routine.contains("value enrollstatus"));
    }

    @Test
    public void embedPanelsFollowOrgParamsAndSavedBillStoresContractAttachments() {
        String r = Scenarios.run("onbrdembedpaneleditplugin");
        // Each handle flag is written right after its panel's visibility: hidden contract gives
        // false, and shown salary gives true.
        assertTrue(r, r.contains("control fs_contractinfo visible=false\nvalue ishandlecontract = false\n"
                + "control fs_salaryinfo visible=true\nvalue ishandlesalary = true\ncontrol fs_other visible=true\n"));
        // The failed submit is followed by a save, whose attachments are checked next.
        assertTrue(r, r.contains("operation submit failed: Entry date is required\n> operation save"));
        // Contract attachments are stored under form hlcm_contractonbrd_ly with interid 77 and key
        // attachmentpanel, and both contract.pdf and annex.pdf must be stored.
        assertTrue(r, r.contains("store save bos_attachment 1000005 {formid=hlcm_contractonbrd_ly, interid=77, "
                + "attachkey=attachmentpanel, name=contract.pdf"));
        assertTrue(r, r.contains("name=annex.pdf"));
    }

    @Test
    public void mobileEmbedPanelsFallBackToThePanelFlag() {
        String r = Scenarios.run("onbrdembedpanelmobeditplugin");
        // On mobile, contract and salary are shown with their flags true while the other panel
        // stays hidden.
        assertTrue(r, r.contains("control m_contract visible=true\nvalue ishandlecontract = true\n"
                + "control m_salary visible=true\nvalue ishandlesalary = true\ncontrol m_other visible=false\n"));
    }

    @Test
    public void printDataGivesAddressesByTypeAndPositionBeforeJob() {
        String r = Scenarios.run("onbrdbodyprintinfoplugin");
        // Home and mail addresses land in one row, each in the field for its address type.
        assertTrue(r, r.contains("print hcf_address row {hcf_homeaddress=Home road 2, hcf_telladdress=Mail lane 3}\n"));
        assertTrue(r, r.contains("print hom_onbrd row {hom_position=Engineer}\n"));
        assertTrue(r, r.contains("print hom_onbrd row {hom_position=Team lead}\n"));
        // Printing a bill that does not exist must raise a KDBizException with the not-found text.
        assertTrue(r, r.contains("exception kd.bos.exception.KDBizException: 您要读取的入职办理单数据在系统中不存在"));
    }

    @Test
    public void cadreDispatchNumberLinksTheSingleAppointmentAfterConfirm() {
        String r = Scenarios.run("onboardcadreinfoedit");
        // The confirm holds the save back: save is cancelled, and only the callback sets
        // appremoverel to 71. The expected text keeps a carriage return followed by a literal
        // backslash and n.
        assertTrue(r, r.contains("confirm appremoverel: 系统检测到员工(姓名：Ann）已有基于发文文号“D-1”的任命信息，"
                + "是否确认根据该任命信息进行入职申请？\r\\n任命信息：Acme/Manager\n> operation save\noperation save cancelled\n"
                + "> confirmCallBack appremoverel\nvalue appremoverel = 71\n"));
        // two matches, a cancelled confirm and an empty number all clear the link; the flag is gone after the answer
        assertTrue(r, r.contains("value appdispatchnum = D-2\nvalue appremoverel = null\n"));
        assertTrue(r, r.contains("> confirmCallBack appremoverel\nvalue appremoverel = null\n"));
        // An empty dispatch number clears the link, and the save then goes through to the store.
        assertTrue(r, r.contains("value appdispatchnum = \nvalue appremoverel = null\n> operation save\nstore save"));
        // In the _direct run, D-1 links 71 on the very next line with no confirm, and D-3 clears
        // the link.
        String direct = Scenarios.run("onboardcadreinfoedit_direct");
        assertTrue(direct, direct.contains("value appdispatchnum = D-1\nvalue appremoverel = 71\n"));
        assertTrue(direct, direct.contains("value appdispatchnum = D-3\nvalue appremoverel = null\n"));
    }

    @Test
    public void personBodyShowsStatusButtonsAnchorsAndPassesBillToEmbeddedForms() {
        String r = Scenarios.run("onbrdpersonbodyinfoplugin");
        // On open, start is hidden, the header is embedded with id 501 and an empty billno, and
        // only two anchors are listed.
        assertTrue(r, r.contains("> open\ncontrol barstart visible=false\n"
                + "form hom_onbrdpersoninfohead InContainer:persononbrdhead {id=501, billno=}\n"
                + "control anchorcontrolap anchors=[fs_baseinfo:基本信息, fs_contactinfo:联系方式]\n"));
        assertTrue(r, r.contains("form hom_contactinfo InContainer:embed_contactinfo {candidateid=9, onbrdid=501, isenroll=false, canedit=true}"));
        // Moving on to the handle body passes checkRightAppId null with the bill and candidate
        // ids.
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {checkRightAppId=null, onbrdid=501, candidateid=9}"));
        assertTrue(r, r.contains("close hom_onbrdpersoninfo"));
        // a finished bill is locked and read-only; a No answer keeps the page open
        String done = Scenarios.run("onbrdpersonbodyinfoplugin_done");
        // A finished bill disables the main panel and hides save before anything else on open.
        assertTrue(done, done.contains("> open\ncontrol flexpanelap enable=false\ncontrol barsave visible=false\n"));
        assertTrue(done, done.contains("{candidateid=8, onbrdid=502, isenroll=true, canedit=false}"));
        assertFalse(done, done.contains("close hom_onbrdpersoninfo"));
    }

    @Test
    public void headerFillsViewPanelsFromTheBillAndFaceChecksEachNewPhoto() {
        String r = Scenarios.run("onbrdheadinfoplugin");
        assertTrue(r, r.contains("control viewtypename text=追加入职\ncontrol panel_new visible=false\n"));
        assertTrue(r, r.contains("control view_has visible=true\ncontrol view_has text=已入职\ncontrol viewtype text=追加入职\n"));
        assertTrue(r, r.contains("control emailpanelap visible=false\n"));
        assertTrue(r, r.contains("control processstatus text=处理中\n"));
        // A photo with no face gets a tip yet is still saved, while a recognised photo is saved
        // before modify and then re-enables the picture field.
        assertTrue(r, r.contains("message tip: 未识别到人像内容，请上传人像图片。\n"
                + "store save hom_onbrdinfo 501 {picturefield=face/landscape.json}\n"));
        assertTrue(r, r.contains("store save hom_onbrdinfo 501 {picturefield=face/ann.json}\n> operation modify\n"
                + "operation modify ok\ncontrol picturefield enable=true\n"));
        // the photo save keeps the bill's other fields
        assertTrue(r, r.contains("= store hom_onbrdinfo 501 {id=501, picturefield=face/ann.json, billno=ONB-001"));
        String missing = Scenarios.run("onbrdheadinfoplugin_new");
        // The _new run shows only the new-bill panel, filled with the generated number and the
        // creator.
        assertTrue(missing, missing.contains("control panel_new visible=true\ncontrol panel_viewa visible=false\n"
                + "control panel_viewb visible=false\ncontrol new_billno text=ONB-NEW-7\ncontrol new_creator text=hr1\n"));
    }

    @Test
    public void againV2LoadsTheEmployeeAdaptsSchemesAndGuardsTheNewNumber() {
        String r = Scenarios.run("againonbrdinfov2editplugin");
        assertTrue(r, r.contains("value affaction = 31\n"));
        // The employee's certificate, phone and email are copied, and nationality is written as
        // null.
        assertTrue(r, r.contains("value certificatetype = 1\nvalue certificatenumber = ID-1\nvalue phone = 13800000000\n"
                + "value peremail = ann@example.com\nvalue nationality = null\n"));
        assertTrue(r, r.contains("form hom_routineskiptip Modal {routineskip=Routine checks were skipped}"));
        // After check result 2, scheme 1 copies the former number E100 into both number fields,
        // and the service age scheme is hidden and set to 2.
        assertTrue(r, r.contains("value againcheckresults = 2\nvalue employeenoscheme = 1\nvalue automaticinfo = 1\n"
                + "value newemployeeno = E100\nvalue ba_em_empnumber = E100\ncontrol serviceagescheme visible=false\n"
                + "value serviceagescheme = 2\n"));
        // Choosing to inherit clears the number and writes the former one, E100.
        assertTrue(r, r.contains("message tip: 您选择继承工号，已清空工号数据并赋值前工号E100。\nvalue newemployeeno = E100\n"));
        // A new number equal to the former one is refused and cleared to empty.
        assertTrue(r, r.contains("message tip: 新工号不允许与前工号相同。\nvalue newemployeeno = \n"));
        assertTrue(r, r.contains("form hom_rechecktips Modal {}"));
        assertTrue(r, r.contains("message tip: 入职日期须晚于离职日期（"));
        // The risk tip lists its reasons, and its close callback writes check result 2.
        assertTrue(r, r.contains("form hom_againrisktipv2 Modal {tipslist=[Left within 6 months]}\n"
                + "> closedCallBack startschema\nvalue againcheckresults = 2\n"));
        // no employee passed in: nothing is loaded until one is picked; a blacklisted one is forbidden
        String forbid = Scenarios.run("againonbrdinfov2editplugin_forbid");
        assertTrue(forbid, forbid.contains("value certificatetype = 2\nvalue certificatenumber = ID-6\n"));
        // For a forbidden employee, the forbid dialog's callback is the last step before the model
        // dump.
        assertTrue(forbid, forbid.contains("form hom_againforbidtipv2 Modal {tipslist=[On the blacklist]}\n> closedCallBack startschema\n= model"));
    }

    @Test
    public void againCardTipsTheParentAndRunsTheCheckFromStartSchema() {
        String r = Scenarios.run("againonbrdinfoedit");
        // The tip text and its panel are set before hom_persononbrdhandlebody is notified.
        assertTrue(r, r.contains("control tiphtmlap content=Check the former employee before re-entry\n"
                + "control tipflexpanelap visible=true\nsend hom_persononbrdhandlebody\n"));
        // The employee picker turns required and the name optional.
        assertTrue(r, r.contains("control bb_em_tid mustInput=true\ncontrol ba_em_name mustInput=false\n"));
        assertTrue(r, r.contains("form hom_againrisktip Modal {enterWay=1}\n> closedCallBack hom_againrisktip_startschema\n"
                + "value againcheckresults = 2\n"));
        // Running startschema directly writes check result 0, scheme 1 and new number E200.
        assertTrue(r, r.contains("operation startschema ok\nvalue againcheckresults = 0\nvalue employeenoscheme = 1\n"
                + "value newemployeeno = E200\n"));
        String routine = Scenarios.run("againonbrdinfoedit_routine");
        // The _routine run sets viewtype 0, hides the number, employee and continuation fields,
        // and never opens the recheck tips.
        assertTrue(routine, routine.contains("value viewtype = 0\ncontrol bb_em_empnumber visible=false\n"
                + "control bb_em_tid visible=false\ncontrol fs_againcontischeme visible=false\n"));
        assertFalse(routine, routine.contains("form hom_rechecktips"));
    }

    @Test
    public void handlePageEmbedsTheBillAndRunsModifySaveConfirmAndBreakup() {
        String r = Scenarios.run("onbrdbodyhandleinfoplugin");
        assertTrue(r, r.contains("control barstart visible=false\ncontrol barunsubmitap visible=true\ncontrol btn_syncperson visible=false\n"));
        assertTrue(r, r.contains("form hom_activityoverview InContainer:activitypanel {onbrdid=501} pk=61\n"));
        // Modify takes a data mutex on bill 501 for user 7, which startupflow deletes before
        // saving.
        assertTrue(r, r.contains("store save hom_datamutex 1000003 {dataid=501, entitykey=hom_onbrdinfo, operationkey=modify, userid=7"));
        assertTrue(r, r.contains("operationStatus=EDIT, targetPanel=onbrdpanel} pk=501\n"));
        assertTrue(r, r.contains("control modify visible=false\ncontrol barsave visible=true\n"));
        assertTrue(r, r.contains("message success: 保存成功。\nform hom_persononbrdhandlebody InCurrentForm {checkRightAppId=null, onbrdid=501"));
        // starting onboarding saves the embedded bill, then asks for the start-up confirmation
        assertTrue(r, r.contains("> operation startupflow\nstore delete hom_datamutex 1000003\n"));
        // The embedded bill is saved with b_effectivedate required, and only after that save
        // succeeds does the start-up confirm open with [501].
        assertTrue(r, r.contains("option save {mustInputFields=[\"b_effectivedate\"]}\nstore save hom_onbrdinfo 501 {}\noperation save ok\n"));
        assertTrue(r, r.contains("form hom_onbrdstartupconfirm Modal {onbrdids=[501]}\noperation startupflow ok\n"));
        // the licence check stays in force before the confirm page
        assertTrue(r, r.contains("form hbp_certnotice Modal {infoType=forbidden"));
        // While the licence is forbidden, the single confirm form must not open.
        assertFalse(r, r.contains("form hom_onbrdconfirmsingle"));
        assertTrue(r, r.contains("errorNotification=Bank card missing"));
        assertTrue(r, r.contains("form hom_onbrdbreakup Modal {breakup_onbrd_person_ids=[501]}"));
        assertTrue(r, r.contains("control warnflexpanelap visible=true\n"));
        String missing = Scenarios.run("onbrdbodyhandleinfoplugin_new");
        // With no bill yet, the licence notice opens and start stays shown, and a failing
        // bill-number rule shows an error.
        assertTrue(missing, missing.contains("form hbp_certnotice Modal {infoType=forbidden}\ncontrol barstart visible=true\n"));
        assertTrue(missing, missing.contains("message error: 单据编号生成失败，请检查编码规则。"));
    }

    @Test
    public void infoV2FillsOrgValuesChecksBlacklistAndConfirmsSubmit() {
        String r = Scenarios.run("onbrdinfov2editplugin");
        // Hiding salary and breakup leaves the activity section as the only anchor.
        assertTrue(r, r.contains("control fs_salaryinfo visible=false\ncontrol fs_breakupinfo visible=false\n"
                + "control anchorcontrolap anchors=[fs_activityinfo:入职活动]\n"));
        // The org-related values are written consecutively in this order, from superior 77 through
        // company pair and workplace to the responsible person.
        assertTrue(r, r.contains("value ba_su_superior = 77\nvalue ba_a_manageadminorg = 201\nvalue ba_a_manageadminorgbo = 2001\n"
                + "value ba_po_adminorgbo = 2001\nvalue ba_a_org = 10\nvalue acompany = 3002\nvalue acompanybo = 3001\n"
                + "value ba_po_workplace = 41\nvalue responsible = Lee\n"));
        // The blacklist hit is passed with its id, phone, reason and creator at validLevel 1.
        assertTrue(r, r.contains("form hom_blacklistvalidconfirm Modal {blackListInfo={id=5001, phone=13900000000, toreason=Fraud, "
                + "creator=hr9}, validLevel=1}"));
        assertTrue(r, r.contains("message error: 证件号码格式有误，请重新填写。"));
        // The confirm cancels the first submit, and the callback resubmits with confirmCallBack=1
        // and saves bill 501.
        assertTrue(r, r.contains("confirm submit: 确认启动入职流程吗？\noperation submit cancelled\n> confirmCallBack submit\n"
                + "option submit {confirmCallBack=1}\nstore save hom_onbrdinfo 501"));
        // After submit the form turns VIEW, refreshes and releases the mutex on bill 501, in that
        // order.
        assertTrue(r, r.contains("operation submit ok\nstatus VIEW\noperation refresh ok\nmutex release hom_onbrdinfo 501\n"));
        assertTrue(r, r.contains("form hom_onbrdbreakup Modal {breakup_onbrd_person_ids=[501]}"));
        // a bill not yet started cannot be confirmed; an emptied phone is not checked
        String waiting = Scenarios.run("onbrdinfov2editplugin_waitstart");
        assertFalse(waiting, waiting.contains("hom_blacklistvalidconfirm"));
        // Confirming entry on a bill outside the flow shows the status rule, refreshes and cancels
        // submiteffect.
        assertTrue(waiting, waiting.contains("message error: 只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。\n"
                + "operation refresh ok\noperation submiteffect cancelled"));
    }

    @Test
    public void infoEditLaysOutTheBillChecksBlacklistAndNormalisesBeforeSave() {
        String r = Scenarios.run("onbrdinfoedit");
        assertTrue(r, r.contains("control fs_basicinfo visible=false\ncontrol enterprisein visible=true\n"));
        assertTrue(r, r.contains("value candidatenumber = C-9\n"));
        // The cadre panel is shown, and the effective date is copied to effectdatebak.
        assertTrue(r, r.contains("control cadreinfo visible=true\nvalue effectdatebak = 2026-12-01\n"));
        assertTrue(r, r.contains("value ba_a_org = 10\n"));
        assertTrue(r, r.contains("value acompany = 3002\n"));
        assertTrue(r, r.contains("value responsible = Lee\n"));
        assertTrue(r, r.contains("form hom_blacklistvalidconfirm Modal {blackListInfo={id=5001, phone=13900000000, toreason=Fraud}, validLevel=1}"));
        assertTrue(r, r.contains("value ignorereason = Cleared by audit\n"));
        // The reason returned by the confirm is written, and the pass status is set to 1.
        assertTrue(r, r.contains("value passblackliststatus = 1\n"));
        assertTrue(r, r.contains("message error: 证件号码格式有误，请重新填写。"));
        assertTrue(r, r.contains("value perprobationtime = 1\n"));
        assertTrue(r, r.contains("value ba_em_name = {zh_CN=Ann}\n"));
        assertTrue(r, r.contains("value ba_em_empnumber = E100\n"));
        // Save requires the effective date and both probation fields.
        assertTrue(r, r.contains("option save {mustInputFields=[\"b_effectivedate\",\"perprobationtime\",\"probationtime\"]}"));
        assertTrue(r, r.contains("operation save ok\nupdate\n"));
        // a new bill takes the list's org; an ID card of a former employee opens a re-entry application instead
        String fresh = Scenarios.run("onbrdinfoedit_new");
        // A new bill takes the list's org 101 on open and then gets a generated bill number.
        assertTrue(fresh, fresh.contains("> open\nvalue org = 101\n"));
        assertTrue(fresh, fresh.contains("value billno = ONB-NEW-1\n"));
        assertTrue(fresh, fresh.contains("value gender = 2\n"));
        assertTrue(fresh, fresh.contains("value bb_em_tid = 5\n"));
        // The handle body is closed and notified, and a new one opens in a new tab with the
        // certificate, viewtype 1, routine_skip and former employee 5.
        assertTrue(fresh, fresh.contains("close hom_persononbrdhandlebody\nsend hom_persononbrdhandlebody\n"));
        assertTrue(fresh, fresh.contains("form hom_persononbrdhandlebody MainNewTabPage {certificatetype.id=1010, "
                + "certificatenumber=11010519491231002X, onbrdid=0, candidateid=0, viewtype=1, routine_skip=true, bb_em_tid=5}"));
    }

    @Test
    public void infoEditsTellOfPhonesAndNumbersUsedElsewhere() {
        for (String name : new String[] {"onbrdinfoedit_dup", "onbrdinfov2editplugin_dup"}) {
            String r = Scenarios.run(name);
            // Each assertion runs for both edit plugins, so the two must give identical tips.
            assertTrue(r, r.contains("value phone = 13800000001\nmessage tip: 13800000001已被入职单ONB-002使用，请调整。\n"));
            // a finished bill's phone is free again
            assertFalse(r, r.contains("13800000002已被"));
            // A number on another bill in progress names that bill, while a number held by an
            // employee gets its own tip.
            assertTrue(r, r.contains("value ba_em_empnumber = E200\nmessage tip: E200已被入职单ONB-002使用，请调整。\n"));
            assertTrue(r, r.contains("value ba_em_empnumber = E300\nmessage tip: 工号E300已被员工使用，请调整。\n"));
        }
        // the bill is stored without the cadre checkbox, which reads unticked: cadretype is not required
        String r = Scenarios.run("onbrdinfoedit_dup");
        assertTrue(r, r.contains("control enterprisein visible=true\ncontrol managementscopein visible=true\ncontrol cadretype mustInput=false\n"));
    }

    @Test
    public void infoV2SubmitEffectChecksTheBillThenStopsAtTheLicence() {
        String r = Scenarios.run("onbrdinfov2editplugin_effect");
        // Submit effect fails first on a number taken by another bill.
        assertTrue(r, r.contains("operation submiteffect failed: 工号E0200已被其他入职单使用。\n"));
        // a number off the rule only warns, and the warning was accepted: the licence refuses
        assertTrue(r, r.contains("operation submiteffect failed: No licence for hom is installed: 1 more person(s) cannot be taken on.\n"));
        // Neither failure stores the bill.
        assertFalse(r, r.contains("store save hom_onbrdinfo"));
    }
}

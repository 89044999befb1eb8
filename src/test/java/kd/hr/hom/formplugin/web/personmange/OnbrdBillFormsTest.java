package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBillFormsTest {
    @Test
    public void quickBillMarksAgainBillsAndSubmitEffectWaitsForOnboarding() {
        String r = Scenarios.run("onbrdquickv2editplugin");
        assertTrue(r, r.contains("> open\nvalue automaticinfo = 1\ncontrol b_effectivedate maxDate="));
        assertTrue(r, r.contains("value enrollstatus = 2\nvalue synchstatus = 1\noperation submiteffect ok"));
        String routine = Scenarios.run("onbrdquickv2editplugin_routine");
        assertFalse(routine, routine.contains("automaticinfo"));
        assertFalse(routine, routine.contains("value enrollstatus"));
    }

    @Test
    public void embedPanelsFollowOrgParamsAndSavedBillStoresContractAttachments() {
        String r = Scenarios.run("onbrdembedpaneleditplugin");
        assertTrue(r, r.contains("control fs_contractinfo visible=false\nvalue ishandlecontract = false\n"
                + "control fs_salaryinfo visible=true\nvalue ishandlesalary = true\ncontrol fs_other visible=true\n"));
        assertTrue(r, r.contains("operation submit failed: Entry date is required\n> operation save"));
        assertTrue(r, r.contains("store save bos_attachment 1000003 {formid=hlcm_contractonbrd_ly, interid=77, "
                + "attachkey=attachmentpanel, name=contract.pdf"));
        assertTrue(r, r.contains("name=annex.pdf"));
    }

    @Test
    public void mobileEmbedPanelsFallBackToThePanelFlag() {
        String r = Scenarios.run("onbrdembedpanelmobeditplugin");
        assertTrue(r, r.contains("control m_contract visible=true\nvalue ishandlecontract = true\n"
                + "control m_salary visible=true\nvalue ishandlesalary = true\ncontrol m_other visible=false\n"));
    }

    @Test
    public void printDataGivesAddressesByTypeAndPositionBeforeJob() {
        String r = Scenarios.run("onbrdbodyprintinfoplugin");
        assertTrue(r, r.contains("print hcf_address row {hcf_homeaddress=Home road 2, hcf_telladdress=Mail lane 3}\n"));
        assertTrue(r, r.contains("print hom_onbrd row {hom_position=Engineer}\n"));
        assertTrue(r, r.contains("print hom_onbrd row {hom_position=Team lead}\n"));
        assertTrue(r, r.contains("exception kd.bos.exception.KDBizException: 您要读取的入职办理单数据在系统中不存在"));
    }

    @Test
    public void cadreDispatchNumberLinksTheSingleAppointmentAfterConfirm() {
        String r = Scenarios.run("onboardcadreinfoedit");
        assertTrue(r, r.contains("confirm appremoverel: 系统检测到员工(姓名：Ann）已有基于发文文号“D-1”的任命信息，"
                + "是否确认根据该任命信息进行入职申请？\r\n任命信息：Acme/Manager\n> operation save\noperation save cancelled\n"
                + "> confirmCallBack appremoverel\nvalue appremoverel = 71\n"));
        // two matches, a cancelled confirm and an empty number all clear the link; the flag is gone after the answer
        assertTrue(r, r.contains("value appdispatchnum = D-2\nvalue appremoverel = null\n"));
        assertTrue(r, r.contains("> confirmCallBack appremoverel\nvalue appremoverel = null\n"));
        assertTrue(r, r.contains("value appdispatchnum = \nvalue appremoverel = null\n> operation save\nstore save"));
        String direct = Scenarios.run("onboardcadreinfoedit_direct");
        assertTrue(direct, direct.contains("value appdispatchnum = D-1\nvalue appremoverel = 71\n"));
        assertTrue(direct, direct.contains("value appdispatchnum = D-3\nvalue appremoverel = null\n"));
    }

    @Test
    public void personBodyShowsStatusButtonsAnchorsAndPassesBillToEmbeddedForms() {
        String r = Scenarios.run("onbrdpersonbodyinfoplugin");
        assertTrue(r, r.contains("> open\ncontrol barstart visible=false\n"
                + "form hom_onbrdpersoninfohead InContainer:persononbrdhead {id=501, billno=}\n"
                + "control anchorcontrolap anchors=[fs_baseinfo:基本信息, fs_contactinfo:联系方式]\n"));
        assertTrue(r, r.contains("form hom_contactinfo InContainer:embed_contactinfo {candidateid=9, onbrdid=501, isenroll=false, canedit=true}"));
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {checkRightAppId=null, onbrdid=501, candidateid=9}"));
        assertTrue(r, r.contains("close hom_onbrdpersoninfo"));
        // a finished bill is locked and read-only; a No answer keeps the page open
        String done = Scenarios.run("onbrdpersonbodyinfoplugin_done");
        assertTrue(done, done.contains("> open\ncontrol flexpanelap enable=false\ncontrol barsave visible=false\n"));
        assertTrue(done, done.contains("{candidateid=8, onbrdid=502, isenroll=true, canedit=false}"));
        assertFalse(done, done.contains("close hom_onbrdpersoninfo"));
    }
}

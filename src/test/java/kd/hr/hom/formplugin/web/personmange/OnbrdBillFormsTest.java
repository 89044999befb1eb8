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
}

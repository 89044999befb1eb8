package kd.hr.hom.formplugin.web.invite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class InviteFormsTest {
    @Test
    public void bothTemplatePickersOfferOnlyOnboardingTemplates() {
        String r = Scenarios.run("messagetplf7filter");
        assertTrue(r, r.contains("f7 sendinvitemessagetpl offers msg_template [1, 3]\n"));
        assertTrue(r, r.contains("f7 loginremindmessagetpl offers msg_template [1, 3]\n"));
    }

    @Test
    public void orderConfirmShowsCountsExportsAndReturnsOkOrCancel() {
        String r = Scenarios.run("orderonbrdconfirmedit");
        assertTrue(r, r.contains("control allperson text=3\ncontrol fitperson text=2\ncontrol nofitperson text=1\n"));
        assertTrue(r, r.contains("> click exportexcel\nclient download file:") && r.contains("order-h8.csv\n"));
        assertTrue(r, r.contains("return {result=ok}\nclose hom_orderonbrdconfirm\n"));
        String cancel = Scenarios.run("orderonbrdconfirmedit_cancel");
        assertTrue(cancel, cancel.contains("( Fail to cast json ! Reason: )\nexception kd.bos.exception.KDException"));
        assertTrue(cancel, cancel.contains("return {result=cancel}\nclose hom_orderonbrdconfirm\n"));
    }

    @Test
    public void remindLoginConfirmReturnsFitPeopleOnlyWithPermissionOfTheOpeningApp() {
        String r = Scenarios.run("remindloginconfirmedit");
        assertTrue(r, r.contains("return {fitperson=2, fitpersonid=[1001, 1002]}\nclose hom_remindloginconfirm\n"));
        String hstc = Scenarios.run("remindloginconfirmedit_hstc");
        assertTrue(hstc, hstc.contains("> click btn_confirm\nmessage error: 您没有“hom_invitesendbill”的该项操作权限。\n= model"));
    }

    @Test
    public void inviteConfirmReturnsIdsWithModelExcludeFlagOrStopsWithoutPermission() {
        String r = Scenarios.run("onbrdinviteconfirmedit");
        assertTrue(r, r.contains("control endperson text=1\ncontrol nofitperson text=0\n"));
        assertTrue(r, r.contains("return {waitsendid=[1001, 1002], flowpersonid=[1003], isexcludehassend=false, sendperson=2}\n"));
        String none = Scenarios.run("onbrdinviteconfirmedit_noperm");
        assertTrue(none, none.contains("> click btn_confirm\nmessage error: 您没有“hom_onbrdinvite”的该项操作权限。\n= model"));
    }
}

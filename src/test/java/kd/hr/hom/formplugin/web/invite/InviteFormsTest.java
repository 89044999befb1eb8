/*
 * Runs named invitation scenarios through Scenarios.run and searches the returned transcript for
 * exact lines. Most expected lines end in a newline, so a match cannot run on into a longer value.
 * Each assertion passes the whole transcript as its failure message, so a failing check prints
 * what the scenario actually produced. Suffixed variants such as _cancel, _noperm or _ended drive
 * the refusal paths of the same form.
 */
package kd.hr.hom.formplugin.web.invite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class InviteFormsTest {
    @Test
    public void bothTemplatePickersOfferOnlyOnboardingTemplates() {
        // Both picker fields must offer the same ids, [1, 3], so a filter applied to only one
        // picker fails one of the two checks.
        String r = Scenarios.run("messagetplf7filter");
        assertTrue(r, r.contains("f7 sendinvitemessagetpl offers msg_template [1, 3]\n"));
        assertTrue(r, r.contains("f7 loginremindmessagetpl offers msg_template [1, 3]\n"));
    }

    @Test
    public void orderConfirmShowsCountsExportsAndReturnsOkOrCancel() {
        String r = Scenarios.run("orderonbrdconfirmedit");
        // The three counts must sit on consecutive lines, 3 in total, 2 fit and 1 not fit, so 2 +
        // 1 adds up to the total.
        assertTrue(r, r.contains("control allperson text=3\ncontrol fitperson text=2\ncontrol nofitperson text=1\n"));
        // The download is checked in two pieces: only its start after the export click and the
        // order-h8.csv ending are fixed.
        assertTrue(r, r.contains("> click exportexcel\nclient download file:") && r.contains("order-h8.csv\n"));
        assertTrue(r, r.contains("return {result=ok}\nclose hom_orderonbrdconfirm\n"));
        String cancel = Scenarios.run("orderonbrdconfirmedit_cancel");
        // In the cancel variant the json cast failure must surface as a KDException, and the form
        // must still return result=cancel and close.
        assertTrue(cancel, cancel.contains("( Fail to cast json ! Reason: )\nexception kd.bos.exception.KDException"));
        assertTrue(cancel, cancel.contains("return {result=cancel}\nclose hom_orderonbrdconfirm\n"));
    }

    @Test
    public void remindLoginConfirmReturnsFitPeopleOnlyWithPermissionOfTheOpeningApp() {
        String r = Scenarios.run("remindloginconfirmedit");
        assertTrue(r, r.contains("return {fitperson=2, fitpersonid=[1001, 1002]}\nclose hom_remindloginconfirm\n"));
        String hstc = Scenarios.run("remindloginconfirmedit_hstc");
        // The permission error names hom_invitesendbill, and the next line is the model dump, so
        // no return or close follows the refused click.
        assertTrue(hstc, hstc.contains("> click btn_confirm\nmessage error: 您没有“hom_invitesendbill”的该项操作权限。\n= model"));
    }

    @Test
    public void inviteConfirmReturnsIdsWithModelExcludeFlagOrStopsWithoutPermission() {
        String r = Scenarios.run("onbrdinviteconfirmedit");
        assertTrue(r, r.contains("control endperson text=1\ncontrol nofitperson text=0\n"));
        // sendperson=2 equals the size of waitsendid, and flowpersonid holds the one id kept apart
        // from it.
        assertTrue(r, r.contains("return {waitsendid=[1001, 1002], flowpersonid=[1003], isexcludehassend=false, sendperson=2}\n"));
        String none = Scenarios.run("onbrdinviteconfirmedit_noperm");
        assertTrue(none, none.contains("> click btn_confirm\nmessage error: 您没有“hom_onbrdinvite”的该项操作权限。\n= model"));
    }

    @Test
    public void inviteListHidesSwitchedOffInvitesAndOpensTheNamedInvite() {
        String r = Scenarios.run("onbrdinvitelistplugin");
        // Rows whose inviteins.taskswitch is 3 are dropped, and the rest sort by start time and
        // then effective date, both descending.
        assertTrue(r, r.contains("list filters [inviteins.taskswitch != 3] order onbrd.starttime desc,onbrd.b_effectivedate desc\n"
                + "list row {id=2001, inviteins=1, onbrd=1001}\n"));
        // Opening a row passes onbrdid and id and uses the row id 2001 as pk.
        assertTrue(r, r.contains("form hom_invitesendbill MainNewTabPage {onbrdid=1001, id=2001} pk=2001 caption=入职邀约-Ann\n"));
        assertTrue(r, r.contains("message tip: 数据不存在或已被删除，请刷新页面。\n"));
        assertTrue(r, r.contains("> hyperLinkClick billno\nform hom_invitesendbill MainNewTabPage {pk=2001}\n"));
    }

    @Test
    public void inviteSendBillSendsOnTemplateChannelsAsksBeforeResendAndRemindsLogin() {
        String r = Scenarios.run("invitesendbillplugin");
        assertTrue(r, r.contains("form hom_onbrdactivityhead InContainer:onbrdinvitehead {id=1001, sendstatus=0, activity.id=1010, "
                + "activitystatusdesc=待发送, statusNumber=2}\n"));
        assertTrue(r, r.contains("{sendstatus=1, sendtime="));
        // The same text goes out by sms and then by email before the bill is saved with
        // sendstatus=1, and the match stops at the sendtime value.
        assertTrue(r, r.contains("sms 13900000001: Welcome Ann, please log in.\nemail ann@example.com Welcome: Welcome Ann, please log in.\n"
                + "store save hom_invitesendbill 2001 {sendstatus=1, sendtime="));
        assertTrue(r, r.contains("welcomelettersendstatus=1, invitemessagesendstatus=1}\nmessage success: 发送邀约成功\noperation refresh ok\n"
                + "store save hom_collaborationdetail 3001 {activityins.taskstatus=3"));
        // A second send on an already sent invite asks first and continues only through
        // confirmCallBack sendinvitesingle.
        assertTrue(r, r.contains("confirm sendinvitesingle: 已向该入职员工发送过邀约消息，请确认再次发送？\n> confirmCallBack sendinvitesingle\n"));
        assertTrue(r, r.contains("sms 13900000001: 登录提醒: 您有入职邀约待处理，请登录入职平台完成入职准备。\nstore save hom_invitesendbill 2001 {remindcount=1"));
        assertTrue(r, r.contains("message success: 提醒登录成功\nupdate\n"));
    }

    @Test
    public void inviteSendBillStopsUnsentRemindersUnfitPeopleAndEndedOnboardings() {
        String unfit = Scenarios.run("invitesendbillplugin_unfit");
        assertTrue(unfit, unfit.contains("message tip: 请先操作“发送邀约”。\noperation remindlogin cancelled\n"));
        // A missing phone stops the send with a confirm message that ends the run, even though the
        // operation itself reported ok.
        assertTrue(unfit, unfit.contains("operation sendinvite ok\nconfirm : 待入职人员未维护手机号，无法发送短信。\n= model"));
        String ended = Scenarios.run("invitesendbillplugin_ended");
        assertTrue(ended, ended.contains("control sendinvite enable=false\ncontrol remindlogin enable=false\n"));
        assertTrue(ended, ended.contains("operation remindlogin ok\nmessage tip: 此待入职人员已入职/已终止入职，不可发送入职邀约。\n= model"));
        String off = Scenarios.run("invitesendbillplugin_channeloff");
        assertTrue(off, off.contains("sms 13900000001: Welcome Ann, please log in.\nmessage tip: 消息通道email未启用。\n= model"));
        // With the email channel off, the stored bill keeps sendstatus=0 although the sms already
        // went out.
        assertTrue(off, off.contains("= store hom_invitesendbill 2001 {id=2001, sendstatus=0, "));
    }
}

/*
 * Checks the collaboration activity pages through scenario transcripts: the no-data block, the
 * manage page with its transfer dialog, the multi-row embed, the activity header and the log.
 * Several pages embed child forms in named panels and pass the bill id and form keys as
 * parameters. Variant scenarios switch the page to view mode, a finished task or missing overview
 * data, so the tests check both sides of each visibility rule.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ActivityPagesTest {
    @Test
    public void noDataBlockOpensConfiguredFormInParentPanelAndHidesWhenNotEditable() {
        String r = Scenarios.run("homblocknodata");
        // Clicking newlabel opens the configured form in the parent's panel, passes the form key
        // and panel name, and updates hom_collectactivity.
        assertTrue(r, r.contains("> click newlabel\nform hom_eduexp InContainer:eduexppanel {embedform_refformid=hom_eduexp, "
                + "embedform_panel=eduexppanel, onbrdid=1001}\nsend hom_collectactivity\n"));
        // In edit mode the main panel is never hidden.
        assertFalse(r, r.contains("flexpanelap visible=false"));
        String view = Scenarios.run("homblocknodata_view");
        // In view mode the panel is hidden right after open.
        assertTrue(view, view.contains("> open\ncontrol flexpanelap visible=false\n"));
    }

    @Test
    public void manageTransferDialogAndConfirmedTransferMovesTheActivity() {
        String r = Scenarios.run("activitymanage");
        // The page opens in VIEW with transfer visible and the attachment panel disabled.
        assertTrue(r, r.contains("status VIEW\ncontrol transfer visible=true\ncontrol attachmentpanel enable=false\n"));
        assertTrue(r, r.contains("form hom_activitytransfer Modal {}\n"));
        // The confirmed transfer records the transfer type, the remark and the creating user.
        assertTrue(r, r.contains("assigntype=transfer, auditmessage=On leave, creator=7"));
        assertTrue(r, r.contains("store save hrcs_activityins 3001 {handlers=[{fbasedataid=8}]}\n"));
        // Saving the new handler comes first, then the detail save, then a refresh and an update
        // to hom_collaborationdetail.
        assertTrue(r, r.contains("store save hom_collaborationdetail 501 {}\n"
                + "operation refresh ok\nsend hom_collaborationdetail\n"));
    }

    @Test
    public void manageHidesTransferWhenFinishedAndCancelledDialogChangesNothing() {
        String r = Scenarios.run("activitymanage_done");
        // A finished activity hides the transfer button.
        assertTrue(r, r.contains("control transfer visible=false\n"));
        // endsWith shows that a closed dialog without confirmation is the last event and leaves
        // the model unchanged.
        assertTrue(r, r.endsWith("> closedCallBack transfer_callback\n= model {id=502, activityins=3002}\n"));
    }

    @Test
    public void multiEmbedStacksOneViewFormPerRowAndRebuildsAfterAdd() {
        String r = Scenarios.run("activitymultiembed");
        // The operate panel is hidden before the first row's view form is embedded in its own
        // container, named form key plus row id.
        assertTrue(r, r.contains("control operatepanel visible=false\nform hom_caneduexp InContainer:hom_caneduexp101 "));
        // Each embedded view gets seq and approveFormId, and once a row exists the no-data label
        // is hidden and the panel titled.
        assertTrue(r, r.contains("seq=1, approveFormId=hom_collectactivity} pk=102\ncontrol nodataap visible=false\n"
                + "control contentpanel metadata={\"key\":\"contentpanel\",\"name\":\"Education\""));
        // Row 103 must never be embedded.
        assertFalse(r, r.contains("hom_caneduexp103"));
        // Adding opens the same form as a modal with an entity parameter.
        assertTrue(r, r.contains("form hom_caneduexp Modal {entity=hcf_caneduexp"));
        // After the add dialog closes, the rows are rebuilt starting with the hidden operate
        // panel.
        assertTrue(r, r.contains("> closedCallBack addnew\n> closedCallBack addnew\ncontrol operatepanel visible=false\n"));
        String empty = Scenarios.run("activitymultiembed_empty");
        // With no rows, the no-data label is shown right after open.
        assertTrue(empty, empty.contains("> open\ncontrol nodataap visible=true\n= model"));
    }

    @Test
    public void headerShowsBillDetailsHandlersAndDeadlineOfTheOpenActivity() {
        String r = Scenarios.run("onbrdactivityhead");
        // The activity name and an orange "处理中" (in progress) status label head the page.
        assertTrue(r, r.contains("control activityname text=Prepare laptop\ncontrol activitystatus metadata={\"key\":\"activitystatus\","
                + "\"name\":\"处理中\",\"fc\":\"#FF991C\""));
        // The position panel is shown with the position name.
        assertTrue(r, r.contains("control flexpanelappos visible=true\ncontrol ba_po_position text=Clerk\n"));
        // The enroll status is shown as "待入职" (awaiting onboarding).
        assertTrue(r, r.contains("control enrollstatus text=待入职\n"));
        // Handler names join with commas and codes, the handler list joins with semicolons, "常规入职"
        // is regular onboarding, and the handle time is hidden while the task is open.
        assertTrue(r, r.contains("control handlername text=hr1,U07\ncontrol viewtype text=常规入职\ncontrol handlers text=hr1;it2\n"
                + "control createtime text=2026-03-30 09:00\ncontrol handletimeap visible=false\n"));
        // The deadline is shown to the minute.
        assertTrue(r, r.contains("control latestdeadline text=2026-04-05 18:00\n"));
    }

    @Test
    public void headerOfCompletedSscTaskShowsSlaTimeAndWithoutOverviewOnlyTheBill() {
        String r = Scenarios.run("onbrdactivityhead_done");
        // A completed task is named "信息采集" (information collection).
        assertTrue(r, r.contains("control activityname text=信息采集\n"));
        // A null enroll status is still written and then hidden.
        assertTrue(r, r.contains("control enrollstatus text=null\ncontrol enrollstatus visible=false\n"));
        // A finished task shows the handle time and duration and hides the deadline.
        assertTrue(r, r.contains("control handletime text=2026-03-02 10:30\ncontrol activitytime text=1天2小时\n"
                + "control latestdeadlineap visible=false\n"));
        String none = Scenarios.run("onbrdactivityhead_nooverview");
        // The position and job panels are both hidden first, then the job panel is shown again
        // with its name.
        assertTrue(none, none.contains("control flexpanelappos visible=false\ncontrol flexpanelapjob visible=false\n"
                + "control flexpanelapjob visible=true\ncontrol ba_po_job text=Clerk\n"));
        // "追加入职" is additional onboarding. The model follows directly, so no handler data is
        // written.
        assertTrue(none, none.contains("control viewtype text=追加入职\n= model"));
        assertFalse(none, none.contains("handlers"));
    }

    @Test
    public void logShowsNewestRecordsFirstWithoutTransferRemarks() {
        String r = Scenarios.run("activitylog");
        // The newest log panel, logpanel20, comes first in the items.
        assertTrue(r, r.contains("\"items\":[{\"key\":\"logpanel20\""));
        // A transfer entry shows handler name and code, isShowBlank 1 and its description.
        assertTrue(r, r.contains("form hom_commonlogshow InContainer:logpanel20 {handletime=2026-03-03 10:30, handler=it3 | U09, "
                + "operate=transfer, isShowBlank=1, handlerNum=U08, description=On leave"));
        // The older assign entry lists two handlers joined by ";" with isShowBlank 0.
        assertTrue(r, r.contains("InContainer:logpanel21 {handletime=2026-03-01 09:00, handler=it2 | U08;it3 | U09, operate=assign, "
                + "isShowBlank=0"));
        // Log panels beyond the second and records of other activities are left out.
        assertFalse(r, r.contains("logpanel22") || r.contains("Other activity"));
        String none = Scenarios.run("activitylog_remarkonly");
        // When the only record is a remark, no items and no log forms are produced.
        assertFalse(none, none.contains("items") || none.contains("form hom_commonlogshow"));
    }
}

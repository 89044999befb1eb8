/*
 * Covers the smaller pre-onboarding plug-ins: the template switch, the toolbar, the bill head, the
 * side approval panel, F7 lookups and the bill list. Each test runs one scenario and usually a
 * suffixed variant for another case, then searches the logs. Positive checks match exact
 * multi-line runs, so the order of events inside each fragment counts. Negative checks prove that
 * an effect is absent anywhere in a variant's log.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class PreOnBrdBillFormsTest {
    @Test
    public void switchEnablesUpdateAndNewTemplateOnlyWhileNoBillExists() {
        String r = Scenarios.run("preonbrdbillswitch");
        // Only template 1 is saved, with enable=1.
        assertTrue(r, r.contains("store save hies_template 1 {enable=1}"));
        // Template 2 must not appear anywhere in the log.
        assertFalse(r, r.contains("hies_template 2"));
        String exists = Scenarios.run("preonbrdbillswitch_exists");
        // When a bill already exists, the switch writes nothing to the store.
        assertFalse(exists, exists.contains("store save"));
    }

    @Test
    public void buttonsFollowBillStatusAndFormStatus() {
        String r = Scenarios.run("preonbrdbutton");
        // In this state the flowchart button is made visible and then hidden again within one
        // pass, and the fragment fixes that order.
        assertTrue(r, r.contains("control bar_unsubmit visible=true\ncontrol bar_viewflowchart visible=true\n"
                + "control bar_close visible=true\ncontrol bar_viewflowchart visible=false\n"));
        // For a saved bill, modify, submit and close end up visible right before the model dump.
        assertTrue(r, r.contains("control bar_modify visible=true\ncontrol bar_submit visible=true\ncontrol bar_close visible=true\n= model"));
        String other = Scenarios.run("preonbrdbutton_other");
        // In the other scenario no control is made visible at all.
        assertFalse(other, other.contains("visible=true"));
    }

    @Test
    public void headShowsBillNoTimeCreatorAndStatusName() {
        String r = Scenarios.run("preonbrdbillhead");
        // The head fills number, creation time and creator, then shows the status label before
        // setting its text to the status name.
        assertTrue(r, r.contains("control lblbillno text=PRE-0005\ncontrol lblcreatetime text=2025-03-04 09:30\n"
                + "control lblcreator text=hr1\ncontrol lblbillstatus visible=true\ncontrol lblbillstatus text=审核中\n"));
        String fresh = Scenarios.run("preonbrdbillhead_new");
        // A new bill gets an empty creator text right before the model dump.
        assertTrue(fresh, fresh.contains("control lblcreator text=\n= model"));
        // The status label of a new bill is never made visible.
        assertFalse(fresh, fresh.contains("lblbillstatus visible=true"));
    }

    @Test
    public void sidePanelShowsForSavedBillsOutsideApprovalAndKeyFollowsOperation() {
        String r = Scenarios.run("sideworkflow");
        // The right panel is shown for a saved bill outside approval.
        assertTrue(r, r.contains("control rightmainpanel visible=true\n"));
        // The approval record key follows the last operation: a refresh sets it to bill id 5.
        assertTrue(r, r.contains("operation refresh ok\ncontrol approvalrecordap businessKey=5\n"));
        // A submit resets the key to 0.
        assertTrue(r, r.contains("operation submit ok\ncontrol approvalrecordap businessKey=0\n"));
        String audit = Scenarios.run("sideworkflow_audit");
        // During audit the side panel stays hidden.
        assertFalse(audit, audit.contains("visible=true"));
        String fresh = Scenarios.run("sideworkflow_new");
        assertFalse(fresh, fresh.contains("visible=true"));
        // A new bill keeps the panel hidden and its key at 0.
        assertTrue(fresh, fresh.contains("businessKey=0"));
    }

    @Test
    public void f7OffersOnlyTheJobSeriesOfTheRowsJob() {
        String r = Scenarios.run("preonbrdf7select");
        // The job scheme lookup offers only schemes 31 and 32, the schemes of the row's job.
        assertTrue(r, r.contains("f7 ajobscm offers hbjm_jobscmhr [31, 32]\n"));
        // With no job on the row, the filter becomes id = 0 and nothing is offered.
        assertTrue(r, r.contains("f7 ajobscm filters [id = 0]\nf7 ajobscm offers hbjm_jobscmhr []\n"));
        // The certificate type lookup gets no filter.
        assertTrue(r, r.contains("f7 certificatetype filters []\n"));
    }

    @Test
    public void listCountsEntriesAndEnrolledAndOpensTheClickedBill() {
        String r = Scenarios.run("preonbrdbilllist");
        // Each list row counts the bill's entries and those already enrolled; bill 7 has no number
        // and no entries, so both counts are 0.
        assertTrue(r, r.contains("list row {id=5, billno=PRE-0005, billstatus=C, employees=3, hademployees=1}\n"
                + "list row {id=6, billno=PRE-0006, billstatus=A, employees=1, hademployees=1}\nlist row {id=7, billstatus=A, employees=0, hademployees=0}\n"));
        // the bill opens captioned with its number; a bill with no number, with none
        assertTrue(r, r.contains("form hom_preonbrdbasebill MainNewTabPage {} pk=6 caption=预入职申请-PRE-0006\n"));
        // The caption keeps its trailing dash when the bill has no number, and the form opens
        // after it.
        assertTrue(r, r.contains("form hom_preonbrdbasebill MainNewTabPage {} pk=7 caption=预入职申请-\n> open hom_preonbrdbasebill\n"));
        // it opens with its plug-ins: the head shows the bill, the toolbar its saved-bill buttons
        assertTrue(r, r.contains("control lblbillno text=PRE-0006\n"));
        // A bill opened from the list runs its toolbar plug-in, so the saved-bill buttons appear
        // before the next hyperlink event.
        assertTrue(r, r.contains("control bar_modify visible=true\ncontrol bar_submit visible=true\ncontrol bar_close visible=true\n> hyperLinkClick"));
        // Unsubmit adds a confirm flag to its options.
        assertTrue(r, r.contains("option unsubmit {currbizappid=null, unsubmitconfirm=true}\noperation unsubmit ok\n"));
        // Submit passes only the app id.
        assertTrue(r, r.contains("option submit {currbizappid=null}\n"));
        // The run ends with the unsubmit confirmation callback, then the model and store dumps.
        assertTrue(r, r.endsWith("> confirmCallBack unsubmit\n= model {id=1000001}\n= store hom_preonbrdbilllist 1000001 {id=1000001}\n"));
        String empty = Scenarios.run("preonbrdbilllist_empty");
        // With no bills, the list logs no rows.
        assertFalse(empty, empty.contains("list row"));
    }
}

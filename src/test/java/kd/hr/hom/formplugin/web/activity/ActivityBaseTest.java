/*
 * Checks the activity base list and its onboarding info page through scenario transcripts. The
 * list tests cover row filtering, cell styling, duration text and the transfer flow. In that flow,
 * a confirmed transfer is saved only after a client callback, and the data mutex is deleted
 * afterwards or when the dialog is cancelled. The info tests check the embedded header and that
 * closing releases the lock only where one was held.
 */
package kd.hr.hom.formplugin.web.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class ActivityBaseTest {
    @Test
    public void baseListFiltersStylesAndTimesRows() {
        String r = Scenarios.run("activitybaselist");
        // The list filters exclude task status 1, limit rows to bill 1001, drop rows without an
        // activity instance and restrict the app.
        assertTrue(r, r.contains("list filters [activityins.taskstatus != 1, onbrdid in [1001], activityins != 0, "
                + "activity.app.id = 1WXB5G9/BL46]\n"));
        // Cell styles are addressed as field[row index] with a colour name.
        assertTrue(r, r.contains("cellStyle=[activityins_taskstatus[0] orange, daysremaining[0] red, activityins_taskstatus[1] green"));
        // Durations are written as days 天 and hours 小时, so 2天3小时 is 2 days and 3 hours.
        assertTrue(r, r.contains("timeconsuming=2天3小时"));
        // This row has a deadline but an empty daysremaining value.
        assertTrue(r, r.contains("latestdeadline=2026-03-05 18:00:00, activityins=3002, timeconsuming=1天2小时, daysremaining=,"));
        // Rows 503 to 505 must not appear in any form.
        assertFalse(r, r.contains("id=503") || r.contains("id=504") || r.contains("id=505"));
        assertTrue(r, r.contains("filter activity.name items [2001:Prepare laptop]\n"));
        assertTrue(r, r.contains("operation transfer_for_other ok\n> itemClick"));
        // Closing the list form also sends an update to the same list key.
        assertTrue(r, r.contains("operation close ok\nclose hom_activehandlelist\nsend hom_activehandlelist\n"));
    }

    @Test
    public void baseListTransferSavesThenTransfersOnClientCallbackAndReleasesLocks() {
        String r = Scenarios.run("activitybaselist_transfer");
        assertTrue(r, r.contains("form hom_activitytransfer Modal {}\n"));
        // The refresh completes before the asynDealTransfer client callback does the actual
        // transfer.
        assertTrue(r, r.contains("operation refresh ok\nclient callback asynDealTransfer\n"));
        assertTrue(r, r.contains("store save hrcs_activityins 3002 {handlers=[{fbasedataid=8}]}\n"));
        // The collaboration detail is saved before the mutex is deleted, and the lock release
        // comes last, just before the model.
        assertTrue(r, r.contains("store save hom_collaborationdetail 502 {}\n"
                + "store delete hom_datamutex 1\n= model"));
        String cancel = Scenarios.run("activitybaselist_cancel");
        // Cancelling the transfer dialog still deletes the mutex.
        assertTrue(cancel, cancel.contains("> closedCallBack transfer_callback\nstore delete hom_datamutex 1\n"));
    }

    @Test
    public void baseListWithoutSelectionOrCachedUsersChangesNothing() {
        String r = Scenarios.run("activitybaselist_noselection");
        assertTrue(r, r.contains("> closedCallBack transfer_callback\n> clientCallBack"));
        // With nothing selected, the callback produces an exception line.
        assertTrue(r, r.contains("exception kd.bos.exception.KDException: Index 0 out of bounds for length 0\n"));
        // No store line appears at all in this run.
        assertFalse(r, r.contains("store"));
    }

    @Test
    public void onbInfoEmbedsHeaderWithStatusAndReleasesItsLockOnClose() {
        String r = Scenarios.run("activitybaseonbinfo");
        // The header is embedded with the bill id, activity id, status text "已驳回" (rejected) and
        // status number 4.
        assertTrue(r, r.contains("value enrollstatus = 2\nform hom_onbrdactivityhead InContainer:onbrdcheckinhead "
                + "{id=1001, activity.id=2001, activitystatusdesc=已驳回, statusNumber=4}\n"));
        assertTrue(r, r.contains("> close\nstore delete hom_datamutex 1\nclose hom_activebase\n"));
        String other = Scenarios.run("activitybaseonbinfo_nolock");
        // Without a matching status, both the text and the number are null.
        assertTrue(other, other.contains("{id=1002, activity.id=2002, activitystatusdesc=null, statusNumber=null}\n"));
        // Closing without a held lock closes the form with no mutex delete.
        assertTrue(other, other.contains("> close\nclose hom_activebase\n"));
    }
}

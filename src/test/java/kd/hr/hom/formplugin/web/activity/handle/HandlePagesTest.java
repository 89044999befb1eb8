/*
 * Runs the handle detail page and the transfer dialog through Scenarios.run. The detail page locks
 * the record on open, sets its caption and refreshes the parent after consent. The transfer dialog
 * prefills cached users, filters out current handlers and returns the choice or the cache to its
 * caller.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class HandlePagesTest {
    @Test
    public void handleDetailLocksCaptionsAndConsentRefreshesParent() {
        String r = Scenarios.run("handledetail");
        // Opening the page saves a lock row for data 501 with the operation transfer and user 7.
        assertTrue(r, r.contains("> open\ncontrol transfer visible=false\nstore save hom_datamutex 1000001 {dataid=501, "
                + "entitykey=hom_activebase, operationkey=transfer, userid=7"));
        assertTrue(r, r.contains("caption Prepare laptop-Ann\n"));
        // After consent the parent list is refreshed and notified before the detail closes.
        assertTrue(r, r.contains("operation consent ok\nmessage success: 操作成功。\noperation refresh ok\n"
                + "send hom_activehandling_l\nclose hom_activehandle\n"));
    }

    @Test
    public void handleDetailFinishedOrLockedIsReadOnlyAndMissingRecordIsReported() {
        String r = Scenarios.run("handledetail_locked");
        // A finished or locked task makes the panel read-only, switches to VIEW, hides the actions
        // and saves no lock.
        assertTrue(r, r.contains("value remarks = _\ncontrol taskpanelap enable=false\n"));
        assertTrue(r, r.contains("status VIEW\ncontrol transfer visible=false\ncontrol consent visible=false\n"));
        assertFalse(r, r.contains("store save hom_datamutex"));
        String missing = Scenarios.run("handledetail_missing");
        // A missing record shows an error, and the caption is then null.
        assertTrue(missing, missing.contains("message error: 数据库中找不到对应记录。\n> caption\ncaption null\n"));
    }

    @Test
    public void transferDialogPrefillsCachedUsersExcludesHandlersAndReturnsChoice() {
        String r = Scenarios.run("managetransfer");
        // The cached users 8 and 9 are prefilled, and the F7 offers only users who are not
        // handlers.
        assertTrue(r, r.contains("> open\nvalue user_batch = [{fbasedataid=8}, {fbasedataid=9}]\n"));
        assertTrue(r, r.contains("f7 user_batch offers bos_user [8, 9]\n"));
        // Confirming returns the chosen person, the remark, TRANSFER_CLOSE=false and the operation
        // key, and then closes the dialog.
        assertTrue(r, r.contains("return {personid=[9], transferremake=On leave, TRANSFER_CLOSE=false, operation=determine}\n"
                + "close hom_activitytransfer\n"));
    }

    @Test
    public void transferDialogSkipsPrefillOverlappingHandlersAndCancelReturnsCache() {
        String r = Scenarios.run("managetransfer_cancel");
        // When the cached users overlap the handlers nothing is prefilled, and cancelling returns
        // TRANSFER_CLOSE=true with the cached ids.
        assertTrue(r, r.contains("> open\n> operation cancel\noperation cancel ok\n"
                + "return {TRANSFER_CLOSE=true, cachepersonid=[7, 8]}\n"));
    }
}

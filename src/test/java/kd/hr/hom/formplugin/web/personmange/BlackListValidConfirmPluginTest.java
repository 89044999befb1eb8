/*
 * Drives the blacklist confirmation dialog at a weak and a strict level and through the form that
 * opens it. It checks which buttons and labels are hidden and the map returned on close. It also
 * checks how the opener writes the answer back and opens the next hit only after the first dialog
 * has closed.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class BlackListValidConfirmPluginTest {
    @Test
    public void weakLevelShowsHitAndReturnsChoiceWithReason() {
        String r = Scenarios.run("blacklistvalidconfirm");
        // At the weak level cancel and the etips label are hidden, and the hit's reason, Fraud, is
        // shown.
        assertTrue(r, r.contains("control btncancel visible=false\ncontrol etipslabelap visible=false\ncontrol labelapaddreason text=Fraud\n"));
        assertTrue(r, r.contains("return {ignorereason=Cleared by audit, btnKey=btnok, blackListId=5001}\nclose "));
    }

    @Test
    public void strictLevelLeavesOnlyCancelAndMissingIdReturnsNullText() {
        String r = Scenarios.run("blacklistvalidconfirm_strict");
        // At the strict level ok, no, the wtips label and the reason field are all hidden, leaving
        // only cancel.
        assertTrue(r, r.contains("control btnno visible=false\ncontrol btnok visible=false\ncontrol wtipslabelap visible=false\ncontrol ignorereason visible=false\n"));
        assertTrue(r, r.contains("return {ignorereason=null, btnKey=btncancel, blackListId=null}"));
    }

    @Test
    public void closingHandsTheChoiceToTheOpenerWhichThenShowsTheNextHit() {
        String r = Scenarios.run("blacklistvalidconfirm_opener");
        assertTrue(r, r.contains("return {ignorereason=Cleared by audit, btnKey=btnok, blackListId=5001}\nclose hom_blacklistvalidconfirm\n"
                + "value ignorereason = Cleared by audit\n"));
        // no second dialog while one is open; once it closed, the next hit opens one
        assertTrue(r, r.split("form hom_blacklistvalidconfirm").length == 3 && r.contains("{blackListInfo={id=5002, phone=13900000002"));
        // the next one is declined with btnno: the bill is marked not passed
        assertTrue(r, r.contains("return {ignorereason=null, btnKey=btnno, blackListId=5002}\nclose hom_blacklistvalidconfirm\n"));
        // endsWith pins this as the last line: after the btnno answer the bill holds
        // passblackliststatus=0 and no ignore reason.
        assertTrue(r, r.endsWith("ignorereason=null, passblackliststatus=0}\n"));
    }
}

/*
 * Drives three list scenarios through Scenarios.run and looks for exact substrings in each
 * transcript, so newlines and event order are part of every expectation. The asserts pin down the
 * sort order, red styling of a failed sync cell, the action filter and picker, the org cache,
 * opening a bill from its hyperlink, a deleted bill and the info list variant.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class OnbrdBillListPluginTest {
    @Test
    public void brokenUpListSortsStylesFailedSyncAndOpensBillClosingQuickSearch() {
        String r = Scenarios.run("onbrdbilllist");
        // Sorting goes by breakup date, then effective date, start time and id, and the style line
        // comes straight after the order line.
        assertTrue(r, r.contains("order breakupdate desc,b_effectivedate desc,starttime desc,id asc\ncontrol billlistap cellStyle=[synchstatus[0] red]\n"));
        // Both the filter items and the picker's offered ids are limited to actions 71 and 72.
        assertTrue(r, r.contains("filter affaction items [71:Hire, 72:Rehire]\n"));
        assertTrue(r, r.contains("f7 affaction offers hpfs_chgaction [71, 72]\n"));
        assertTrue(r, r.contains("cache {org_cache=[10]}"));
        assertTrue(r, r.contains("form hom_persononbrdhandlebody MainNewTabPage {onbrdid=1002, candidateid=502}"));
        // The quick search form is closed and then sent to before the hyperlink click is handled.
        assertTrue(r, r.contains("close hom_wbquicksearch\nsend hom_wbquicksearch\n> hyperLinkClick billno\n> operation"));
        assertTrue(r, r.contains("operation donothing_retry ok\noperation refresh ok\n"));
    }

    @Test
    public void missingBillRefreshesAndDefaultsApplyWithoutStatusOrSingleOrg() {
        String r = Scenarios.run("onbrdbilllist_missing");
        assertTrue(r, r.contains("order modifytime desc,id asc\nlist row {id=1003"));
        assertTrue(r, r.contains("cache {org_cache=null}"));
        // A missing bill gives a tip and a direct list refresh rather than a refresh operation,
        // which the next assert rules out.
        assertTrue(r, r.contains("message tip: 数据不存在或已被删除，将自动刷新列表。\nrefresh hom_onbrdbilllist\n"));
        assertFalse(r, r.contains("operation refresh"));
        // After the list closes, the page cache dump is empty.
        assertTrue(r, r.contains("close hom_onbrdbilllist\n> pageCache\ncache {}\n"));
    }

    @Test
    public void infoListSortsByCreateTimeAndOpensPersonInfo() {
        String r = Scenarios.run("onbrdbillinfolist");
        assertTrue(r, r.contains("order createtime desc\nlist row {id=1002"));
        assertTrue(r, r.contains("form hom_onbrdpersoninfo MainNewTabPage {onbrdid=1001, candidateid=501}"));
        // The transcript has to end with the hyperlink click and an empty model dump, so nothing
        // else follows the page opening.
        assertTrue(r, r.endsWith("> hyperLinkClick billno\n= model {}\n"));
    }
}

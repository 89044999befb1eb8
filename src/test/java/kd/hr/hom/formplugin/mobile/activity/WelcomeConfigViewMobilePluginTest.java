/*
 * Scenario tests for the mobile welcome-letter preview: the report must show the letter HTML, the
 * default background image and the letter's own attachment list, or, when the letter is absent,
 * nothing but the panel being hidden.
 */
package kd.hr.hom.formplugin.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class WelcomeConfigViewMobilePluginTest {
    @Test
    public void previewShowsLetterBackgroundAndItsOwnAttachments() {
        String r = Scenarios.run("welcomeview");
        assertTrue(r, r.contains("control htmlap content=<div>Hi Ann<br /><div>Welcome<br />\n"));
        assertTrue(r, r.contains("control backgroundap url=/images/mobile/banner/hr_defaultbg2_1080_421.png\n"));
        assertTrue(r, r.contains("control attachmentpanelap v=[{uid=9001, name=handbook.pdf, url=/att/handbook.pdf}, "
                + "{uid=9002, name=map.png, url=/att/map.png}]\n"));
    }

    @Test
    public void missingLetterOnlyHidesThePanel() {
        // assertEquals on the whole report proves that opening, hiding flexpanelap and an empty
        // model are the only things that happen.
        assertEquals("> open\ncontrol flexpanelap visible=false\n= model {}\n", Scenarios.run("welcomeview_missing"));
    }
}

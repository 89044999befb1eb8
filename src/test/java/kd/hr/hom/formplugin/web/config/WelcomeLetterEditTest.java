/*
 * Runs the welcome letter editor scenarios. They cover choosing and uploading a background image,
 * attachment panels rebuilt in containers on open, upload and remove, and rich text content copied
 * into a tag field. A preview saves first and then opens the mobile QR code modal; a failed save
 * opens no preview.
 */
package kd.hr.hom.formplugin.web.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class WelcomeLetterEditTest {
    @Test
    public void editingKeepsControlsInStepAndPreviewSavesFirst() {
        String r = Scenarios.run("welcomeletter");
        // The default background shows first. bakimagerad later takes value 5, and the uploaded
        // image's URL replaces the background.
        assertTrue(r, r.contains("control backgroundap url=/images/mobile/banner/hr_defaultbg3_1080_421.png\n"));
        assertTrue(r, r.contains("value bakimagerad = 5\n"));
        assertTrue(r, r.contains("control backgroundap url=http://localhost:8080/image/upload/bg.png\n"));
        // the stored attachment shows on open, before the uploads
        assertTrue(r, r.contains("value selectcustompicture = /images/mobile/banner/hr_defaultbg2_1080_421.png\nform hom_attachmentpanelap "
                + "InContainer:attachmentpanel0 {attachmentpanelap={\"uid\":9001,\"name\":\"campus-map.pdf\""));
        assertTrue(r, r.contains("form hom_attachmentpanelap InContainer:attachmentpanel1 {attachmentpanelap={\"uid\":\"rc-upload-2\""));
        // Removing an attachment rebuilds the panels from container 0, with the stored attachment
        // first.
        assertTrue(r, r.contains("> remove attachmentpanelap\nform hom_attachmentpanelap InContainer:attachmentpanel0 "
                + "{attachmentpanelap={\"uid\":9001,"));
        assertTrue(r, r.contains("form hom_attachmentpanelap InContainer:attachmentpanel1 {attachmentpanelap={\"uid\":\"rc-upload-3\""));
        // A rich text event copies its HTML into welcomecontent_tag. A later event with no value
        // line is followed by the preview operation.
        assertTrue(r, r.contains("> customEvent richtexteditorap\nvalue welcomecontent_tag = <p>Hello Ann</p>\n"));
        assertTrue(r, r.contains("> customEvent richtexteditorap\n> operation viewpage\n"));
        // Preview saves first, keeps EDIT status and opens the QR modal with the saved id 3001.
        assertTrue(r, r.contains("operation save ok\nstatus EDIT\nform hom_configviewqrcode Modal {entityid=hom_welcomeconfigview, id=3001} caption=欢迎信移动端预览\n"));
        // the save stores the upload as the letter's attachment, as the mobile preview reads it; once
        assertTrue(r, r.contains("store save bos_attachment 1000001 {formid=hom_welcomeletter, interid=3001, attachkey=attachmentpanelap, "
                + "name=map.png, url=/upload/map.png, id=1000001}\noperation save ok\n"));
        // removing the stored attachment and saving deletes its record, so the mobile preview no longer lists it; the other stays
        assertTrue(r, r.contains("> operation save\nstore save hom_welcomeletter 3001 {}\nstore delete bos_attachment 9001\n"
                + "operation save ok\nclose hom_welcomeletter\n"));
    }

    @Test
    public void failedSaveOpensNoPreview() {
        String r = Scenarios.run("welcomeletter_new");
        // With a failed save the log ends right after the failure line.
        assertTrue(r, r.contains("operation save failed: name already used\n= model"));
        assertFalse(r, r.contains("hom_configviewqrcode"));
    }
}

/*
 * Drives the shared base form plugins through named scenarios and asserts on exact fragments of
 * each returned text log, which also serves as the failure message. The scenarios cover OCR field
 * filling with confirm callbacks, and result and confirm dialogs that fill labels and export CSV
 * files. They also cover the onboarding place form with its map and its one-default-address rule,
 * and a container form that reopens its child in view mode and releases the lock. Exported files
 * are found through the log's download line and read back for a byte-exact comparison.
 */
package kd.hr.hom.formplugin.web.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class BaseFormsTest {
    /**
     * Pulls the download URL out of the report. With (?s) the greedy .* also spans newlines, so
     * the whole report is replaced by the token after the last "client download " line; for
     * example "...client download file:/x.csv\n..." becomes "file:/x.csv". File(URI) needs a file
     * URI. If no download line exists, the report comes back unchanged and cannot parse as a URI,
     * so the test errors instead of failing an assertion.
     */
    private static String file(String report) throws Exception {
        String url = report.replaceAll("(?s).*client download (\\S+)\n.*", "$1");
        return new String(Files.readAllBytes(new File(new java.net.URI(url)).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void homDataBaseEditSkipsEmptyOcrValuesAndClosesOnConfirmedCancel() {
        String r = Scenarios.run("homdatabaseedit");
        // The second OCR call logs no value line: an empty OCR value is skipped and does not
        // overwrite the field.
        assertTrue(r, r.contains("> method setFieldValueWithOcr\nvalue name = Bob\n> method setFieldValueWithOcr\n> confirmCallBack"));
        // Nothing is logged between the first cancel answer and the second, so only the second
        // cancel closes hom_onbrdinfo.
        assertTrue(r, r.contains("> confirmCallBack other\n> confirmCallBack cancel\n> confirmCallBack cancel\nclose hom_onbrdinfo\n"));
        assertTrue(r, r.contains("= model {name=Bob, phone=130}"));
    }

    @Test
    public void resultPluginFillsLabelsAndExportsRows() throws Exception {
        String r = Scenarios.run("resultplugin");
        assertTrue(r, r.contains("control successperson text=2\ncontrol successoperation text=booked\ncontrol failperson text=1\n"));
        assertTrue(r, r.contains("> click other\n> click viewdetails\nclient download "));
        // Rows end in CRLF. An empty reason leaves a trailing comma, as in "Ann,", and a reason
        // that holds a comma is wrapped in double quotes, as in "expired, 2 days".
        assertTrue(file(r), file(r).equals("Name,Reason\r\nAnn,\r\nBob,\"expired, 2 days\"\r\n"));
        String bad = Scenarios.run("resultplugin_badhead");
        // With a malformed header the export still happens and no error message appears.
        assertTrue(bad, bad.contains("client download ") && !bad.contains("message error"));
    }

    @Test
    public void confirmPluginOffersNextStepOnlyWithFittingPeople() throws Exception {
        String r = Scenarios.run("confirmplugin");
        assertTrue(r, r.contains("control operation text=booking\ncontrol flexpanel_needclose visible=false\n"));
        assertFalse(r, r.contains("fitoperation"));
        assertTrue(r, r.contains("return {result=ok}\nclose hom_orderonbrdmodal\n"));
        assertTrue(file(r), file(r).equals("Name\r\nAnn\r\nBob\r\nCy\r\n"));
        // When no one fits, the final label and the next-step panel hide, the close panel shows,
        // the JSON cast failure and a KDException are logged, and nothing is exported.
        String none = Scenarios.run("confirmplugin_nofit");
        assertTrue(none, none.contains("control label_final visible=false\ncontrol flexpanel_candonext visible=false\ncontrol flexpanel_needclose visible=true\n"));
        assertTrue(none, none.contains("Fail to cast json ! Reason: )\nexception kd.bos.exception.KDException"));
        assertFalse(none, none.contains("client download"));
    }

    @Test
    public void showResultPluginFillsLabelsByFormId() throws Exception {
        String fail = Scenarios.run("showresultplugin");
        // The plain scenario is the failure variant: the labels show 2 people and the not-booked
        // text, and the export lists each person's reason.
        assertTrue(fail, fail.contains("> open\ncontrol failperson text=2\ncontrol failoperation text=not booked\n> click"));
        assertTrue(file(fail), file(fail).equals("Name,Reason\r\nAnn,expired\r\nBob,finished\r\n"));
        String success = Scenarios.run("showresultplugin_success");
        assertTrue(success, success.contains("> open\ncontrol successperson text=3\ncontrol successoperation text=booked\n> click"));
        assertTrue(success, success.contains("Fail to cast json ! Reason: )\nexception "));
        String all = Scenarios.run("showresultplugin_all");
        // With both outcomes present, the success and failure labels are set in one pass, success
        // first.
        assertTrue(all, all.contains("control successoperation text=booked\ncontrol failperson text=1\ncontrol failoperation text=not booked\n"));
    }

    @Test
    public void onbrdPlaceKeepsMapInStepAndOneDefaultAddressPerCity() {
        String r = Scenarios.run("onbrdplaceplugin");
        assertTrue(r, r.contains("> open\ncontrol mapcontrolap address=1 Century Ave, Shanghai\n"));
        assertTrue(r, r.contains("client callback selectPoint\n> mapSelect"));
        // The chosen point is echoed back with its coordinates and address, and the log shows a
        // single space for title, province and city.
        assertTrue(r, r.contains("control mapcontrolap point={lat=31.24, lng=121.49, address=8 Bund Rd, title= , province= , city= }\n"));
        // City 21 already has a default address, so setting the flag there shows a tip and resets
        // isdefaultaddress to false. For city 22 the flag stays true.
        assertTrue(r, r.contains("value city = 21\nmessage tip: 该城市已有默认地址，请先修改原数据为非默认地址。\nvalue isdefaultaddress = false\n"));
        assertTrue(r, r.contains("value city = 22\nvalue isdefaultaddress = true\n"));
        assertTrue(r, r.contains("value issetgpsinfo = false\ncontrol longitude mustInput=false\n"));
        // After a successful save the entry closes, a success message shows and hom_placeentrylist
        // is sent an update, in that order.
        assertTrue(r, r.contains("operation save ok\nclose hom_placeentry\nmessage success: 保存成功。\nsend hom_placeentrylist\n"));
        String plain = Scenarios.run("onbrdplaceplugin_noconfig");
        // Without the map configuration the point keeps zero coordinates and only an address.
        // Typing an address then updates the map, and the form never closes.
        assertTrue(plain, plain.contains("client callback selectPoint\ncontrol mapcontrolap point={lat=0.0, lng=0.0, address=9 Lab St}\n> mapSelect mapcontrolap\n> propertyChanged"));
        assertTrue(plain, plain.contains("value address = {zh_CN=10 Lab St}\ncontrol mapcontrolap address=10 Lab St\n"));
        assertFalse(plain, plain.contains("close hom_placeentry"));
    }

    @Test
    public void homOnbrdDataBaseEditReopensChildInViewAndReleasesLock() {
        String r = Scenarios.run("homonbrddatabaseedit");
        // Two closeBack answers come before the child hom_onbrdinfo reopens in VIEW inside
        // flex_baseinfo.
        assertTrue(r, r.contains("> confirmCallBack closeBack\n> confirmCallBack closeBack\nform hom_onbrdinfo InContainer:flex_baseinfo {billno=, viewtype=1,"));
        assertTrue(r, r.contains("operationStatus=VIEW, targetPanel=flex_baseinfo} pk=1001\n> open hom_onbrdinfo\n"));
        // After the reopen, modify shows, save and close hide, and hom_datamutex record 31 is
        // deleted.
        assertTrue(r, r.contains("control btn_modify visible=true\ncontrol btn_save visible=false\ncontrol btn_close visible=false\n"
                + "store delete hom_datamutex 31\n"));
        String attached = Scenarios.run("homonbrddatabaseedit_attached");
        // In the attached variant the check-in child opens in flex_checkin with the selected row
        // as its id, and lock 33 is released instead.
        assertTrue(attached, attached.contains("form hom_checkinfo InContainer:flex_checkin {selectedRowIds=1001, id=1001, candidateid=9, operationStatus=VIEW"));
        assertTrue(attached, attached.contains("store delete hom_datamutex 33\n"));
    }
}

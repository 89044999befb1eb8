package kd.hr.hom.formplugin.web.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class BaseFormsTest {
    private static String file(String report) throws Exception {
        String url = report.replaceAll("(?s).*client download (\\S+)\n.*", "$1");
        return new String(Files.readAllBytes(new File(new java.net.URI(url)).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void homDataBaseEditSkipsEmptyOcrValuesAndClosesOnConfirmedCancel() {
        String r = Scenarios.run("homdatabaseedit");
        assertTrue(r, r.contains("> method setFieldValueWithOcr\nvalue name = Bob\n> method setFieldValueWithOcr\n> confirmCallBack"));
        assertTrue(r, r.contains("> confirmCallBack other\n> confirmCallBack cancel\n> confirmCallBack cancel\nclose hom_onbrdinfo\n"));
        assertTrue(r, r.contains("= model {name=Bob, phone=130}"));
    }

    @Test
    public void resultPluginFillsLabelsAndExportsRows() throws Exception {
        String r = Scenarios.run("resultplugin");
        assertTrue(r, r.contains("control successperson text=2\ncontrol successoperation text=booked\ncontrol failperson text=1\n"));
        assertTrue(r, r.contains("> click other\n> click viewdetails\nclient download "));
        assertTrue(file(r), file(r).equals("Name,Reason\r\nAnn,\r\nBob,\"expired, 2 days\"\r\n"));
        String bad = Scenarios.run("resultplugin_badhead");
        assertTrue(bad, bad.contains("client download ") && !bad.contains("message error"));
    }

    @Test
    public void confirmPluginOffersNextStepOnlyWithFittingPeople() throws Exception {
        String r = Scenarios.run("confirmplugin");
        assertTrue(r, r.contains("control operation text=booking\ncontrol flexpanel_needclose visible=false\n"));
        assertFalse(r, r.contains("fitoperation"));
        assertTrue(r, r.contains("return {result=ok}\nclose hom_orderonbrdmodal\n"));
        assertTrue(file(r), file(r).equals("Name\r\nAnn\r\nBob\r\nCy\r\n"));
        String none = Scenarios.run("confirmplugin_nofit");
        assertTrue(none, none.contains("control label_final visible=false\ncontrol flexpanel_candonext visible=false\ncontrol flexpanel_needclose visible=true\n"));
        assertTrue(none, none.contains("Fail to cast json ! Reason: )\nexception kd.bos.exception.KDException"));
        assertFalse(none, none.contains("client download"));
    }

    @Test
    public void showResultPluginFillsLabelsByFormId() throws Exception {
        String fail = Scenarios.run("showresultplugin");
        assertTrue(fail, fail.contains("> open\ncontrol failperson text=2\ncontrol failoperation text=not booked\n> click"));
        assertTrue(file(fail), file(fail).equals("Name,Reason\r\nAnn,expired\r\nBob,finished\r\n"));
        String success = Scenarios.run("showresultplugin_success");
        assertTrue(success, success.contains("> open\ncontrol successperson text=3\ncontrol successoperation text=booked\n> click"));
        assertTrue(success, success.contains("Fail to cast json ! Reason: )\nexception "));
        String all = Scenarios.run("showresultplugin_all");
        assertTrue(all, all.contains("control successoperation text=booked\ncontrol failperson text=1\ncontrol failoperation text=not booked\n"));
    }
}

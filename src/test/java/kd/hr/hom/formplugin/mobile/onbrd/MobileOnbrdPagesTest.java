package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class MobileOnbrdPagesTest {
    @Test
    public void checkinMapOpensTheMapPageInItsContainer() {
        assertTrue(Scenarios.run("checkinmapplugin").contains("form hom_outmap InContainer:contentcontain {onbrdid=1001}\n"));
    }

    @Test
    public void privacyShowsContentOnlyForAnExistingBill() {
        assertTrue(Scenarios.run("privacyshowplugin").contains("form hom_privacycontent InContainer:contentcontain {onbrdid=1001}\n"));
        String missing = Scenarios.run("privacyshowplugin_missing");
        assertTrue(missing, missing.contains("message error: 找不到数据，请联系管理员。\n"));
        assertFalse(missing, missing.contains("hom_privacycontent"));
    }

    @Test
    public void languageSwitchesOnlyAfterYesAndRestoresOnNo() {
        String r = Scenarios.run("languagemobplugin");
        assertTrue(r, r.contains("control inte_syslang items=[zh_CN:中文, en_US:English]\nvalue inte_syslang = zh_CN\n"));
        assertTrue(r, r.contains("> confirmCallBack hom_moblanguage\nvalue inte_syslang = zh_CN\n"));
        assertTrue(r, r.contains("message tip: 请选择一种语言。\n"));
        assertTrue(r, r.contains("lang en_US\nclose hom_moblanguage\noperation refresh ok\nsend hom_homepage\n"));
    }

    @Test
    public void outMapSwapsPanelsAndComeMarksACheckinException() {
        String r = Scenarios.run("outmapmobileplugin");
        assertTrue(r, r.contains("control labelaploc text=2 Hill Street\n"));
        assertTrue(r, r.contains("control flexpanelapin2 visible=true\ncontrol flexpanelapin21 visible=false\n"));
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {checkinstatus=3, checkintype=1, ischeckinexception=true, exceptioncause=1}\n"
                + "form hom_checkined Floating {onbrdid=1001}\n"));
        assertTrue(Scenarios.run("outmapmobileplugin_missing").contains("operation come ok\nmessage error: 找不到数据，请联系管理员。\n"));
    }

    @Test
    public void handleBillDefaultsLeaderAndResponsibleFromTheOrg() {
        assertTrue(Scenarios.run("onbrdhandlemobilebillplugin").contains("value ba_su_superior = 900\nvalue responsible = Lee\n"));
        assertTrue(Scenarios.run("onbrdhandlemobilebillplugin_noleader").contains("value ba_su_superior = null\nvalue responsible = \n"));
    }

    @Test
    public void personalCenterFillsLabelsAndRoutesOperations() {
        String r = Scenarios.run("personalcentermobileplugin");
        assertTrue(r, r.contains("value headphoto = /photo/ann.png\ncontrol ba_em_name text=Ann\ncontrol ba_po_adminorg text=Sales\n"
                + "control ba_po_workplace text=-\ncontrol validuntil text=2027-01-31\n"));
        assertTrue(r, r.contains("form hom_privacyshow Floating {onbrdid=1001}\n"));
        assertTrue(r, r.contains("logout hom_personalcenter\n"));
        assertTrue(Scenarios.run("personalcentermobileplugin_missing").contains("> open\nmessage error: 找不到数据，请联系管理员。\n> operation"));
    }

    @Test
    public void locMapCentresOnlyOnPlacesWithGps() {
        String r = Scenarios.run("locmapmobileplugin");
        assertTrue(r, r.contains("control mapcontrolap point={lng=114.1, lat=22.3, address=1 Harbour Road, city=Harbour office"));
        String noGps = Scenarios.run("locmapmobileplugin_nogps");
        assertTrue(noGps, noGps.contains("control labelapaddress text=2 Hill Street\nmessage tip: 您的报到地点未配置GPS信息。\n"));
        assertFalse(noGps, noGps.contains("point="));
    }
}

/*
 * Drives the mobile onboarding pages through named scenarios and checks the text transcript that
 * each run returns. Every test calls Scenarios.run with a scenario key and asserts that exact
 * fragments appear. A fragment that spans several lines therefore also pins the order and
 * adjacency of those lines. In the expected text, a line starting with "> " names an event such as
 * open, click, operation or a callback, and the lines after it are the form opens, control
 * updates, messages and store saves that follow. Keys with a suffix such as _missing or _nogps run
 * the same page down another path.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class MobileOnbrdPagesTest {
    @Test
    public void checkinMapOpensTheMapPageInItsContainer() {
        // The map page is embedded in the contentcontain container, not opened as a separate form,
        // and the line ending right after {onbrdid=1001} pins the bill id as its only parameter.
        assertTrue(Scenarios.run("checkinmapplugin").contains("form hom_outmap InContainer:contentcontain {onbrdid=1001}\n"));
    }

    @Test
    public void privacyShowsContentOnlyForAnExistingBill() {
        assertTrue(Scenarios.run("privacyshowplugin").contains("form hom_privacycontent InContainer:contentcontain {onbrdid=1001}\n"));
        String missing = Scenarios.run("privacyshowplugin_missing");
        // Passing the transcript as the assertion message prints the whole run when the fragment
        // is absent. The expected error reads "data not found, please contact the administrator".
        assertTrue(missing, missing.contains("message error: 找不到数据，请联系管理员。\n"));
        // Searching for the bare form key, not the full open line, ensures the content form is
        // opened nowhere when the bill is missing.
        assertFalse(missing, missing.contains("hom_privacycontent"));
    }

    @Test
    public void languageSwitchesOnlyAfterYesAndRestoresOnNo() {
        String r = Scenarios.run("languagemobplugin");
        // The language combo gets its two items first and is then set to the current language,
        // before any user choice.
        assertTrue(r, r.contains("control inte_syslang items=[zh_CN:中文, en_US:English]\nvalue inte_syslang = zh_CN\n"));
        // Right after the confirm callback the value is set back to zh_CN, which is the "no"
        // answer restoring the previous language.
        assertTrue(r, r.contains("> confirmCallBack hom_moblanguage\nvalue inte_syslang = zh_CN\n"));
        // Tip text: "please choose a language".
        assertTrue(r, r.contains("message tip: 请选择一种语言。\n"));
        // On "yes" the language is switched, the language form is closed, the page is refreshed
        // and the home page is sent an update, in exactly this order.
        assertTrue(r, r.contains("lang en_US\nclose hom_moblanguage\noperation refresh ok\nsend hom_homepage\n"));
    }

    @Test
    public void outMapSwapsPanelsAndComeMarksACheckinException() {
        String r = Scenarios.run("outmapmobileplugin");
        assertTrue(r, r.contains("control labelaploc text=2 Hill Street\n"));
        // The first in-place panel is shown and its sibling hidden as a pair, so both lines must
        // stay adjacent.
        assertTrue(r, r.contains("control flexpanelapin2 visible=true\ncontrol flexpanelapin21 visible=false\n"));
        // A "come" check-in from the out-of-range map saves status 3, type 1 and an exception with
        // cause 1, and only then opens the checked-in page floating under the platform caption.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {checkinstatus=3, checkintype=1, ischeckinexception=true, exceptioncause=1}\n"
                + "form hom_checkined Floating {onbrdid=1001} caption=入职服务平台\n"));
        // With the bill missing, the come operation is still reported ok before the not-found
        // error appears.
        assertTrue(Scenarios.run("outmapmobileplugin_missing").contains("operation come ok\nmessage error: 找不到数据，请联系管理员。\n"));
    }

    @Test
    public void handleBillDefaultsLeaderAndResponsibleFromTheOrg() {
        // Both the leader id and the responsible name are filled from the organisation.
        assertTrue(Scenarios.run("onbrdhandlemobilebillplugin").contains("value ba_su_superior = 900\nvalue responsible = Lee\n"));
        // Without a leader the superior becomes null and the responsible field an empty string,
        // not null.
        assertTrue(Scenarios.run("onbrdhandlemobilebillplugin_noleader").contains("value ba_su_superior = null\nvalue responsible = \n"));
    }

    @Test
    public void personalCenterFillsLabelsAndRoutesOperations() {
        String r = Scenarios.run("personalcentermobileplugin");
        // A label with no value shows "-", as the workplace does here.
        assertTrue(r, r.contains("value headphoto = /photo/ann.png\ncontrol ba_em_name text=Ann\ncontrol ba_po_adminorg text=Sales\n"
                + "control ba_po_workplace text=-\ncontrol validuntil text=2027-01-31\n"));
        assertTrue(r, r.contains("form hom_privacyshow Floating {onbrdid=1001} caption=入职服务平台\n"));
        assertTrue(r, r.contains("logout hom_personalcenter\n"));
        // The not-found error follows open directly, and the run still goes on to deliver
        // operation events.
        assertTrue(Scenarios.run("personalcentermobileplugin_missing").contains("> open\nmessage error: 找不到数据，请联系管理员。\n> operation"));
    }

    @Test
    public void locMapCentresOnlyOnPlacesWithGps() {
        String r = Scenarios.run("locmapmobileplugin");
        // The map point carries longitude, latitude, the address and the place name in its city
        // key.
        assertTrue(r, r.contains("control mapcontrolap point={lng=114.1, lat=22.3, address=1 Harbour Road, city=Harbour office"));
        String noGps = Scenarios.run("locmapmobileplugin_nogps");
        // Without GPS the address label is still filled before the tip saying the check-in place
        // has no GPS configured.
        assertTrue(noGps, noGps.contains("control labelapaddress text=2 Hill Street\nmessage tip: 您的报到地点未配置GPS信息。\n"));
        // No map point is set at all when GPS data is absent.
        assertFalse(noGps, noGps.contains("point="));
    }

    @Test
    public void dataCheckBuildsOneRowPerCheckedFieldAndStylesTheStatus() {
        String r = Scenarios.run("datacheckmobileplugin");
        // The navigation bar is embedded in toppanel, opened, and its custom menu gets three
        // captions: personal centre, language and logout.
        assertTrue(r, r.contains("form hom_navigationbar InContainer:toppanel {onbrdid=1001}\n> open hom_navigationbar\n"
                + "control custommenu data={personalcenterName=个人中心, languageName=语言, logoutName=退出}\n"));
        // There is one entry row per checked field with its title and remark. Only the second row
        // also carries line=1.
        assertTrue(r, r.contains("= model {entryentity=[{title=ID card, remark=Photo is blurred}, {title=Degree, remark=Missing stamp, line=1}]}"));
        // Status labels are styled through JSON metadata: "不通过" (failed) is white on red with a
        // 1px solid red border.
        assertTrue(r, r.contains("\"name\":\"不通过\",\"fc\":\"#FFFFFF\",\"bc\":\"#FB2323\",\"ls\":\"1\",\"s\":{\"b\":{\"b\":\"1px_solid_#FB2323\","));
        // "验收中" (under acceptance) keeps white text but uses a blue background.
        assertTrue(Scenarios.run("datacheckmobileplugin_checking").contains("\"name\":\"验收中\",\"fc\":\"#FFFFFF\",\"bc\":\"#276FF5\""));
    }

    @Test
    public void guideShowsArticleAbstractOrPassedEntity() {
        String article = Scenarios.run("guidemobileplugin");
        // An article shows title, author and HTML detail, hides the modify time and lists
        // attachments as uid, name and url.
        assertTrue(article, article.contains("control mailtitle text=First day\ncontrol author text=HR\ncontrol modifytimeap visible=false\n"
                + "control detail content=<div>Come at 9<br />\ncontrol attachmentpanelap v=[{uid=9101, name=map.pdf, url=/att/map.pdf}]\n"));
        // The abstract variant fills the abstract title and short name and hides the content
        // panel.
        assertTrue(Scenarios.run("guidemobileplugin_abstract").contains("control abstracttitleap text=First day\ncontrol simplenameap text=Day 1\n"
                + "control contentflexap visible=false\n"));
        String entity = Scenarios.run("guidemobileplugin_entity");
        // When an entity is passed in, time, title and author come from it instead of an article.
        assertTrue(entity, entity.contains("control time text=2026-12-01\ncontrol mailtitle text=Welcome\ncontrol author text=Lee\n"));
        // endsWith proves the missing-guide run stops here: the main panel is hidden and the model
        // is left empty.
        assertTrue(Scenarios.run("guidemobileplugin_missing").endsWith("> open\ncontrol flexpanelap visible=false\n= model {}\n"));
    }

    @Test
    public void checkinCardOpensItsGuideOrTipsWhenMissing() {
        String r = Scenarios.run("homecheckinplugin");
        // An empty remark is written as an empty text, and labelap24 is hidden.
        assertTrue(r, r.contains("control checkinname text=Bring documents\ncontrol checkinremark text=\ncontrol labelap24 visible=false\n"));
        // The guide form receives the whole guide entity as a parameter and takes its title as the
        // caption.
        assertTrue(r, r.contains("form hom_onbrdguide Floating {onbrdid=1001, entity={attachs=[{uid=9101, name=map.pdf, url=/att/map.pdf}], "
                + "imgUrl=/img/a.png, modifytime=2026-12-01, author=HR, detail=Come at 9, title=First day}} caption=First day\n"));
        // Tip text: "this onboarding guide has no details to view".
        assertTrue(Scenarios.run("homecheckinplugin_missing").contains("message tip: 该入职指引没有详情可查看。\n"));
    }

    @Test
    public void navigationBarDrawsRoutesTogglesLanguageAndGoesBack() {
        String r = Scenarios.run("navigationbarmobplugin");
        // The logo keeps a relative path, while the photo is set as a full URL.
        assertTrue(r, r.contains("control logo_company url=logo/acme.png\ncontrol picturefield url=http://localhost:8080/image/photo/ann.png\n"));
        // Clicking the logo opens the home page floating under the platform caption.
        assertTrue(r, r.contains("> click logo_company\nform hom_homepage Floating {onbrdid=1001} caption=入职服务平台\n> open hom_homepage\n"));
        // on the home page the bar hides its back arrow, and its language panel switches the language
        String home = Scenarios.run("navigationbarmobplugin_home");
        assertTrue(home, home.contains("control vectorap visible=false\n> click flexpanel_language\nvalue languageName = en_US\nupdate languageName\n"
                + "lang en_US\n"));
        // On other pages the language panel switches the language the same way.
        assertTrue(r, r.contains("> click flexpanel_language\nvalue languageName = en_US\nupdate languageName\nlang en_US\n"));
        // After the language form closes, the bar is reopened in the current form for the same
        // bill.
        assertTrue(r, r.contains("> closedCallBack hom_moblanguage\nform hom_navigationbar InCurrentForm {onbrdid=1001}\n"));
        // The back operation closes the form and then closes hom_collectdetailmob.
        assertTrue(r, r.contains("> customEvent othermenu\n> operation back\noperation close ok\nclose hom_collectdetailmob\n"));
        String noBill = Scenarios.run("navigationbarmobplugin_nobill");
        // Without a bill, the menu captions are still drawn right after open and before any click.
        assertTrue(noBill, noBill.contains("> open\ncontrol custommenu data={personalcenterName=个人中心, languageName=语言, logoutName=退出}\n> click"));
        // Without a bill, logout applies to the bar itself, and back refreshes and sends to
        // hom_home instead of closing.
        assertTrue(noBill, noBill.contains("logout hom_navigationbar\n> operation back\noperation refresh ok\nsend hom_home\n"));
    }

    @Test
    public void inMapChecksInInsideTheRadiusAndAsksFirstOutsideIt() {
        String r = Scenarios.run("inmapmobileplugin");
        // The showGPSInfo client callback first shows the "not in range" panel.
        assertTrue(r, r.contains("client callback showGPSInfo\ncontrol flexpanelapnotin visible=true\n"));
        // A locate event inside the radius swaps it for the "in range" panel.
        assertTrue(r, r.contains("> locate\ncontrol flexpanelapnotin visible=false\ncontrol flexpanelapin visible=true\n"));
        // An in-range check-in saves status 2, type 04, no exception and an empty cause.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {checkinstatus=2, checkintype=04, ischeckinexception=false, exceptioncause=}\n"));
        String far = Scenarios.run("inmapmobileplugin_far");
        // Outside the radius, "come" asks first. The confirm has id 3 and reads "according to your
        // location you have not yet reached the check-in address".
        assertTrue(far, far.contains("> operation come\noperation come ok\nconfirm 3: 根据定位信息，您尚未到达报到地址附近。"));
        // Two callbacks with id 3 come before the save, which records status 3, type 3 and an
        // exception with cause 3.
        assertTrue(far, far.contains("> confirmCallBack 3\n> confirmCallBack 3\nstore save hom_onbrdinfo 1002 {checkinstatus=3, checkintype=3, "
                + "ischeckinexception=true, exceptioncause=3}\n"));
        // located, but the bill has no check-in place: the check-in is saved for staff to review
        String noPlace = Scenarios.run("inmapmobileplugin_noplace");
        // The save carries only status 3 and the exception flag, with no type or cause.
        assertTrue(noPlace, noPlace.contains("> operation come\noperation come ok\nstore save hom_onbrdinfo 1001 {checkinstatus=3, ischeckinexception=true}\n"));
    }

    @Test
    public void reservationNeedsDateAndPlaceThenWaitsForHr() {
        String r = Scenarios.run("reservationmobileplugin");
        // The status label shows "待预约" (awaiting reservation), and the city is defaulted to 77.
        assertTrue(r, r.contains("control lbl_preenrollstatus text=待预约\nvalue preenonbrdtcity = 77\n"));
        // Confirming with incomplete data gives "please complete the reservation information" and
        // no save.
        assertTrue(r, r.contains("> operation confirm\nmessage error: 请完善预约信息。\n"));
        // Only the prefix is matched, so the saved date value itself is not checked.
        assertTrue(r, r.contains("store save hom_onbrdinfo 1001 {preenrollstatus=2, preeneffectdate="));
        // After the save, a success message, an update to the home page and closing the
        // reservation form follow in this order.
        assertTrue(r, r.contains("update\nmessage success: 入职预约成功\nsend hom_homepage\nclose hom_reservation\n"));
    }

    @Test
    public void bookedReservationIsViewOnlyUntilEditAndCanBeCancelled() {
        String r = Scenarios.run("reservationmobileplugin_booked");
        // A booked reservation shows the edit button, enables confirm and sets a minimum date on
        // the date field.
        assertTrue(r, r.contains("control btn_edit visible=true\ncontrol btn_confirm enable=true\ncontrol preeneffectdate minDate="));
        // The page stays in VIEW status until the edit operation arrives.
        assertTrue(r, r.contains("status VIEW\n> operation edit\n"));
        // The switch to EDIT happens before the operation is reported ok.
        assertTrue(r, r.contains("status EDIT\noperation edit ok\n"));
        // Cancelling resets the status to 1 and clears both the date and the city.
        assertTrue(r, r.contains("> confirmCallBack cancel_appoint\nstore save hom_onbrdinfo 1002 {preenrollstatus=1, preeneffectdate=null, preenonbrdtcity=null}\n"));
        // When the bill is missing, both buttons are hidden after the error.
        assertTrue(Scenarios.run("reservationmobileplugin_missing").contains(
                "message error: 找不到数据，请联系管理员。\ncontrol btn_confirm visible=false\ncontrol btn_edit visible=false\n"));
    }

    @Test
    public void homePageStylesEachCardAndRoutesTaps() {
        String r = Scenarios.run("homepagemobileplugin");
        // Each check-in card is embedded in its own container and receives the bill id, index,
        // card id and name.
        assertTrue(r, r.contains("form hom_homecheckin InContainer:homecheckinflex1 {onbrdid=1001, index=1last, id=4002, checkinname=Dress code"));
        // The reservation card is labelled "预约待确认" (reservation awaiting confirmation).
        assertTrue(r, r.contains("\"name\":\"预约待确认\""));
        assertTrue(r, r.contains("control appointremark text=预约时间：2026-12-20\n"));
        assertTrue(r, r.contains("control inforemark text=信息采集已完成。\n"));
        // The check-in activity is not open yet here, so the tap on it further down is refused.
        assertTrue(r, r.contains("value checkinallot = 0\n"));
        assertTrue(r, r.contains("control dataacceptremark text=可以带着材料去报到。\n"));
        // Tip text: "self check-in has not started yet, please finish the preceding items first".
        assertTrue(r, r.contains("> operation click_checkin\noperation click_checkin ok\nmessage tip: 自助报到事项暂未开始，请先完成前序事项。\n"));
        assertTrue(r, r.contains("form hom_collectmob Floating {onbrdid=1001} caption=入职服务平台\n"));
        // The data-check form receives the accept entries and a status, split over two assertions
        // so the middle of the list stays unpinned.
        assertTrue(r, r.contains("form hom_datacheckmob Floating {onbrdid=1001, acceptentity=[{fieldName=Photo"));
        assertTrue(r, r.contains("fieldRecheckStand=Clear face, fieldType=1}], status=10}\n"));
    }

    @Test
    public void homePageRefusesTapsOnActivitiesNotStarted() {
        String r = Scenarios.run("homepagemobileplugin_notstarted");
        // All four activity flags are 0, so every card tap is refused.
        assertTrue(r, r.contains("= model {infoallot=0, appointallot=0, dataacceptallot=0, checkinallot=0}"));
        // The "尚未开始" (not started) label is grey on light grey.
        assertTrue(r, r.contains("control checkinlabel metadata={\"key\":\"checkinlabel\",\"name\":\"尚未开始\",\"fc\":\"#B2B2B2\",\"bc\":\"#F5F5F5\","));
        // Reservation and data acceptance taps each give their own "not started yet" tip.
        assertTrue(r, r.contains("message tip: 入职预约事项暂未开始，请先完成前序事项。\n"));
        assertTrue(r, r.contains("message tip: 资料验收事项暂未开始，请先完成前序事项。\n"));
    }
}

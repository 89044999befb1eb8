/*
 * Exercises the information-collection configuration forms through scenario logs. It covers
 * renaming a group with a duplicate-name check, and a field picker that mirrors its selection into
 * a second entry and returns the chosen ids. It also covers the configuration list's display modes
 * and the template form, which splits group fields into tabs, opens previews and pickers, and
 * guards saves by name, organisation and a bank-card group rule. A preset template is saved while
 * it opens, along with a code rule serial update.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CollectConfigFormsTest {
    @Test
    public void groupRenameBlocksOnlyANewNameAnotherRowHas() {
        String r = Scenarios.run("infogroupeditplugin");
        // A name held by another row cancels the submit. Submitting the row's unchanged name is
        // accepted, so the row's own name never counts as a clash.
        assertTrue(r, r.contains("message error: 名称已存在，请修改。\nclick submit cancelled\n"));
        assertTrue(r, r.contains("value infogroupname = Family\n> click submit\nreturn {infogroupname=Family, origininfogroupname=Family}\n"));
        // A fresh name returns both the new name and the original name.
        assertTrue(r, r.contains("return {infogroupname=Contacts, origininfogroupname=Family}\n"));
    }

    @Test
    public void fieldAddListsMissingFieldsMirrorsSelectionInCardsAndReturnsThem() {
        String r = Scenarios.run("infogroupfieldaddplugin");
        // The fields the group lacks fill infogroupfield rows, and the selected count starts at 0.
        assertTrue(r, r.contains("value infogroupfield[0] = 3000000001\nvalue infogroupfield[1] = 3000000003\ncontrol labelap2 text=已选字段（0）\n"));
        assertTrue(r, r.contains("control labelap2 text=已选字段（2）\nrow fieldselectentity cleared\nrow fieldselectentity + 0\nrow fieldselectentity + 1\n"));
        // Clicking a row in the select entry selects the matching row of infogroupfieldentity and
        // recounts the selection.
        assertTrue(r, r.contains("> cellClick fieldselectentity\ncontrol infogroupfieldentity selectrows=[1]\ncontrol labelap2 text=已选字段（1）\n"));
        // Submit returns the chosen field ids and selRow. Clearing the selection gives an empty
        // collect list but keeps selRow 1.
        assertTrue(r, r.contains("return {collect=[3000000003], selRow=1}\n"));
        assertTrue(r, r.contains("control labelap2 text=已选字段（0）\nrow fieldselectentity cleared\n> click submit\nreturn {collect=[], selRow=1}\n"));
        String none = Scenarios.run("infogroupfieldaddplugin_none");
        // With no fields to offer, selRow comes back null.
        assertTrue(none, none.contains("row fieldselectentity cleared\n> click submit\nreturn {collect=[], selRow=null}\n"));
    }

    @Test
    public void configListOpenedAsListShowsOnlyTheGridUnlessLookUp() {
        String r = Scenarios.run("infocollectconfiglistplugin");
        // Opened as a plain list, the filter panel, toolbar and row checkboxes hide. In lookup
        // mode the log goes straight from open to an empty filter list.
        assertTrue(r, r.contains("control filtercontainerap visible=false\ncontrol toolbarap visible=false\ncontrol gridview showselcheckbox=false\n"));
        String lookUp = Scenarios.run("infocollectconfiglistplugin_lookup");
        assertTrue(lookUp, lookUp.contains("> open\nlist filters []\n= model"));
    }

    @Test
    public void templateLoadsDefaultGroupsSplitsFieldsIntoTabsAndSavesAsItOpens() {
        String r = Scenarios.run("infocollectconfigplugin");
        // Group names show their field count in brackets, for example Bank card(4), and tab
        // captions carry counts the same way.
        assertTrue(r, r.contains("value infogroupnameshow[0] = Bank card(4)\n"));
        assertTrue(r, r.contains("row textentity + 1\nvalue textfield[1] = 1110\nvalue textinput[1] = true\n"));
        assertTrue(r, r.contains("control tabpagetext text={zh_CN=文本类信息(1)}\n"));
        assertTrue(r, r.contains("control fieldadd visible=false\ncontrol fieldremove visible=false\ncontrol flexpanelap7 visible=true\n"));
        // The group picker offers only hom_infogroup 1500.
        assertTrue(r, r.contains("f7 infogroupbd offers hom_infogroup [1500]\n"));
        assertTrue(r, r.contains("value infogroupnameshow[2] = Attachments(1)\n"));
        assertTrue(r, r.contains("form hom_infogroupdynpreview MainNewTabPage {config={"));
        // the preset template saves as it opens: its fields start as required and needing approval
        assertTrue(r, r.contains("value field[0] = 1120\nvalue fieldmustinput[0] = true\nvalue fieldapprove[0] = true\n"));
        assertTrue(r, r.contains("> operation donothing_save\noperation donothing_save ok\n"));
        // The stored template nests each group's fields under it. The code rule's serial is stored
        // as 5, and only then does the form close.
        assertTrue(r, r.contains("store save hom_infocollectconfig 1000003 {number=T2, name=New template, createorg=1, certmulbd=[], "
                + "infogroupentity=[{infogroup=1100, infogroupname={zh_CN=Bank card}, infogroupnameshow=Bank card(4), infomustinput=true, "
                + "infoapprove=true, infogroupmustinput=null, infofieldentity=[{field=1120, fieldmustinput=true, fieldapprove=true"));
        assertTrue(r, r.contains("store save bos_coderule 1000001 {serial=5}\nclose hom_infocollectconfig\n"));
    }

    @Test
    public void templateFieldToolsKeepMetadataRequiredFieldsAndSaveChecksNameAndOrg() {
        String r = Scenarios.run("infocollectconfigplugin_checks");
        // Removing with nothing ticked only shows a tip.
        assertTrue(r, r.contains("message tip: 请先勾选需要删除的字段。\n"));
        // Moving a row reorders textentity to 0, 2, 1.
        assertTrue(r, r.contains("row textentity order [0, 2, 1]\n"));
        // A field that metadata marks as required refuses removal with a tip; the next confirmed
        // removal deletes row 0.
        assertTrue(r, r.contains("> confirmCallBack fieldremove\nmessage tip: 元数据设置为必填，需要先在元数据设置里去掉必填后再删除字段。\n"));
        assertTrue(r, r.contains("> confirmCallBack fieldremove\nrow textentity - 0\n"));
        // Row 0's input flag stays editable while row 1's is disabled.
        assertTrue(r, r.contains("control textinput[0] enable=true\ncontrol textinput[1] enable=false\n"));
        // The field picker excludes ids already in the group, limits itself to group 1100 and
        // skips field number cardback, which leaves 1120 and 1150.
        assertTrue(r, r.contains("f7 infogroupfield filters [id not in [1130, 1110, 1140] and infogroup = 1100, fieldnumber not in [cardback]]\n"
                + "f7 infogroupfield offers hom_infogroupfield [1120, 1150]\n"));
        // the field picked in the picker becomes a row of the group and shows on its tab
        assertTrue(r, r.contains("> afterF7Select infogroupfield\nrow infofieldentity + 3\nvalue field[3] = 1150\n"));
        assertTrue(r, r.contains("row textentity + 2\nvalue textfield[2] = 1150\n"));
        assertTrue(r, r.contains("form hom_infogroupedit Modal:hom_infogroupedit {origininfogroupname=Bank card} caption=编辑\n"));
        // A duplicate code or name, or a missing or invalid organisation, cancels bar_save with an
        // error.
        assertTrue(r, r.contains("message error: 编码或者名称已存在。\nitem bar_save cancelled\n"));
        assertTrue(r, r.contains("message error: 创建组织不存在或已失效。\nitem bar_save cancelled\n"));
        // a required bank field was removed: the bank group rule refuses the save
        assertTrue(r, r.contains("> operation donothing_save\nmessage tip: 银行卡信息组中，账户名、银行账号、开户银行为必填项，请修改配置。\n"
                + "operation donothing_save cancelled\n"));
    }
}

package kd.hr.hom.formplugin.web.collectconfig;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class CollectConfigFormsTest {
    @Test
    public void groupRenameBlocksOnlyANewNameAnotherRowHas() {
        String r = Scenarios.run("infogroupeditplugin");
        assertTrue(r, r.contains("message error: 名称已存在，请修改。\nclick submit cancelled\n"));
        assertTrue(r, r.contains("value infogroupname = Family\n> click submit\nreturn {infogroupname=Family, origininfogroupname=Family}\n"));
        assertTrue(r, r.contains("return {infogroupname=Contacts, origininfogroupname=Family}\n"));
    }

    @Test
    public void fieldAddListsMissingFieldsMirrorsSelectionInCardsAndReturnsThem() {
        String r = Scenarios.run("infogroupfieldaddplugin");
        assertTrue(r, r.contains("value infogroupfield[0] = 3000000001\nvalue infogroupfield[1] = 3000000003\ncontrol labelap2 text=已选字段（0）\n"));
        assertTrue(r, r.contains("control labelap2 text=已选字段（2）\nrow fieldselectentity cleared\nrow fieldselectentity + 0\nrow fieldselectentity + 1\n"));
        assertTrue(r, r.contains("> cellClick fieldselectentity\ncontrol infogroupfieldentity selectrows=[1]\ncontrol labelap2 text=已选字段（1）\n"));
        assertTrue(r, r.contains("return {collect=[3000000003], selRow=1}\n"));
        assertTrue(r, r.contains("control labelap2 text=已选字段（0）\nrow fieldselectentity cleared\n> click submit\nreturn {collect=[], selRow=1}\n"));
        String none = Scenarios.run("infogroupfieldaddplugin_none");
        assertTrue(none, none.contains("row fieldselectentity cleared\n> click submit\nreturn {collect=[], selRow=null}\n"));
    }

    @Test
    public void configListOpenedAsListShowsOnlyTheGridUnlessLookUp() {
        String r = Scenarios.run("infocollectconfiglistplugin");
        assertTrue(r, r.contains("control filtercontainerap visible=false\ncontrol toolbarap visible=false\ncontrol gridview showselcheckbox=false\n"));
        String lookUp = Scenarios.run("infocollectconfiglistplugin_lookup");
        assertTrue(lookUp, lookUp.contains("> open\nlist filters []\n= model"));
    }
}

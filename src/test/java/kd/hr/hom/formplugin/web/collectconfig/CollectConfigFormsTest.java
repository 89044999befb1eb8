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
}

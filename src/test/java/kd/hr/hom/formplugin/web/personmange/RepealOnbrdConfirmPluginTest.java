/*
 * Checks the withdrawal action: one selected row opens the withdrawal form after the operation and
 * again after the yes answer. Several rows are refused to prevent mistakes, and the service centre
 * case hides the button.
 */
package kd.hr.hom.formplugin.web.personmange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class RepealOnbrdConfirmPluginTest {
    @Test
    public void singleRowOpensWithdrawalAfterOperationAndAfterYes() {
        String r = Scenarios.run("repealonbrdconfirm");
        // Two confirm callbacks come in, and the form opens once after them.
        assertTrue(r, r.contains("operation repealconfirm ok\nform hom_repealonbrdconfirm Modal {id=1001}\n"
                + "> confirmCallBack repealconfirm\n> confirmCallBack repealconfirm\nform hom_repealonbrdconfirm Modal {id=1001}\n"));
        // The button is never hidden in this scenario.
        assertFalse(r, r.contains("btn_repealconfirm"));
    }

    @Test
    public void severalRowsAreRefusedAndServiceCentreHidesButton() {
        String r = Scenarios.run("repealonbrdconfirm_multi");
        // The button is hidden before any click.
        assertTrue(r, r.contains("control btn_repealconfirm visible=false\n"));
        // The refusal message comes before the operation is cancelled.
        assertTrue(r, r.contains("message error: 为防止误操作，撤回不支持批量操作\noperation repealconfirm cancelled\n"));
    }
}

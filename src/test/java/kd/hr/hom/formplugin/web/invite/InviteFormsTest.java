package kd.hr.hom.formplugin.web.invite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hom.formplugin.Scenarios;

public class InviteFormsTest {
    @Test
    public void bothTemplatePickersOfferOnlyOnboardingTemplates() {
        String r = Scenarios.run("messagetplf7filter");
        assertTrue(r, r.contains("f7 sendinvitemessagetpl offers msg_template [1, 3]\n"));
        assertTrue(r, r.contains("f7 loginremindmessagetpl offers msg_template [1, 3]\n"));
    }
}

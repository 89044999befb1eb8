// Stand-in for the multi-entry import framework's event before validators are set up: the form, and the custom validators
// added, which then run when the rows are validated (host.ImportContext).
package kd.hrmp.hies.multientry.common.plugin.impt;

import host.ImportContext;
import host.Report;
import kd.bos.form.IFormView;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs {
    private IFormView formView;

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler validator) {
        ImportContext.addValidator(validator);
        Report.line("import validator " + kind + " " + validator.getClass().getSimpleName() + " " + validator.setValidatorRole());
    }
}

// Stand-in for the HR import framework's event before validators are set up: the run's context and the validators added.
package kd.hr.impt.common.plugin;

import host.ImportContext;
import host.Report;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs extends ImportEventArgs {
    /** The run's template number. */
    public static class Context {
        public String getTplNumber() {
            return ImportContext.tplNumber();
        }
    }

    public Context getContext() {
        return new Context();
    }

    /** The scenario gives the template number of the run. */
    public void setTplNumber(String tplNumber) {
        ImportContext.setTplNumber(tplNumber);
    }

    public void setValidator(ValidatorEnum kind, AbstractValidateHandler validator) {
        ImportContext.addValidator(validator);
        Report.line("import validator " + kind + " " + validator.setValidatorRole());
    }
}

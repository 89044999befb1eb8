// Stand-in for the multi-entry import framework's event after imported rows were written into the form: the form and its model.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs {
    private IFormView formView;

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }
}

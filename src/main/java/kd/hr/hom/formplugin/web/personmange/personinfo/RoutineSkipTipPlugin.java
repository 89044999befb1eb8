/*
 * Shows the text passed in the "routineskip" show parameter in the htmltip label before data
 * binding.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 流转节点跳过提示插件
 */
public final class RoutineSkipTipPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String tip = (String)formShowParameter.getCustomParam("routineskip");
        Label label = getView().getControl("htmltip");
        // The caller's text is shown exactly as given; if the parameter is missing, the label
        // receives null.
        label.setText(tip);
    }

}

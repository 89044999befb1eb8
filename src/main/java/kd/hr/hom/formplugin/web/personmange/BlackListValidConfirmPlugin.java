/*
 * Shows the details of a blacklist hit in a dialog and returns the user's choice to the calling
 * form. The caller supplies a blackListInfo JSON object and a validLevel. Level "1" hides the
 * proceed buttons and the ignore reason, leaving only cancel, and level "2" hides cancel. Any
 * button click sends the button key, the ignore reason and the blacklist id back, then closes the
 * dialog.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class BlackListValidConfirmPlugin extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(new String[]{"btnno"});
        this.addClickListeners(new String[]{"btnok"});
        this.addClickListeners(new String[]{"btncancel"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // blackListInfo must be present in the show parameters, because its fields are read below
        // without a null check.
        JSONObject blackListInfo = (JSONObject)(this.getView().getFormShowParameter().getCustomParam("blackListInfo"));

        String validLevel = (String)this.getView().getFormShowParameter().getCustomParam("validLevel");//校验级别
        if ("1".equals(validLevel)) {//强控
            this.getView().setVisible(Boolean.FALSE, new String[]{"btnno", "btnok", "wtipslabelap", "ignorereason"});
        }
        // Any level other than "1" or "2" leaves every button and label visible.
        if ("2".equals(validLevel)) {//弱控
            this.getView().setVisible(Boolean.FALSE, new String[]{"btncancel", "etipslabelap"});
        }


        Label addReason = (Label)this.getView().getControl("labelapaddreason");
        Label addTor = (Label)this.getView().getControl("labelapaddtor");
        Label addTime = (Label)this.getView().getControl("labelapaddtime");
        Label addRemark = (Label)this.getView().getControl("labelapaddremark");
        Label addAdmin = (Label)this.getView().getControl("labeladmin");

        addReason.setText(blackListInfo.getString("toreason"));
        addTor.setText(blackListInfo.getString("creator"));
        addTime.setText(blackListInfo.getString("createtime"));
        addRemark.setText(blackListInfo.getString("reasondetail"));
        addAdmin.setText(blackListInfo.getString("adminororg"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object object = evt.getSource();
        if (!(object instanceof Button)) {
            return;
        }
        Button button = (Button)object;
        String key = button.getKey();
        // All three buttons return the same map; the parent tells them apart only by btnKey.
        Map<String, String> returnData = new HashMap(2);
        String ignoreReason = this.getModel().getDataEntity().getString("ignorereason");
        JSONObject blackListInfo = (JSONObject)(this.getView().getFormShowParameter().getCustomParam("blackListInfo"));
        returnData.put("btnKey",key);
        returnData.put("ignorereason", ignoreReason);
        // A missing id makes getLong return null, which is sent as the text null.
        returnData.put("blackListId", blackListInfo.getLong("id") + "");
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}

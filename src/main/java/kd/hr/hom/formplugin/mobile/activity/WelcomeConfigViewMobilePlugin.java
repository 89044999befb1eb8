/*
 * Fills a mobile preview page from one hom_welcomeletter record whose id arrives in the custom
 * parameter "id". Once new data is created it hides a panel, reads the record's rich-text content
 * and background picture, and pushes them into an Html control and an Image control. It also loads
 * the record's attachments into an attachment panel. Nothing is written back; the page only reads
 * and displays. If no record matches, the method returns early and the controls keep their
 * defaults.
 */
package kd.hr.hom.formplugin.mobile.activity;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * @desc 欢迎函配置移动端预览插件
 */
public final class WelcomeConfigViewMobilePlugin extends AbstractMobFormPlugin {
    
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(WelcomeConfigViewMobilePlugin.class);
    
    /**
     * 页面控件
     */
    private static final String HTMLAP = "htmlap";
    private static final String WELCOMECONTENT = "welcomecontent_tag";
    private static final String SELECTCUSTOMPICTURE = "selectcustompicture";
    private static final String BACKGROUNDAP = "backgroundap";
    /**
     * Used both as the control key and as the attachment field key when loading attachments, so
     * the two must keep the same value.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Hidden before the lookup, so it stays hidden even when the record is missing and the
        // method returns early.
        getView().setVisible(Boolean.FALSE, "flexpanelap");
        IFormView view = this.getView();
        Long id = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        LOG.info(MessageFormat.format("====WelcomeConfigViewMobilePlugin id==={0}",id));
        
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_welcomeletter");
        // Only the listed fields are read, so any new field shown on the page must be added to
        // this list as well.
        DynamicObject welcomeLetterObj = serviceHelper.queryOriginalOne("id,selectcustompicture,welcomecontent_tag", id);
        LOG.info(MessageFormat.format("====welcomeLetterObj result==={0}", welcomeLetterObj == null? "NULL" : welcomeLetterObj.getLong("id")));
        if (welcomeLetterObj == null) {
            return ;
        }
        
        // 富文本
        String welcomeContent = welcomeLetterObj.getString(WELCOMECONTENT);
        Html htmlAp = view.getControl(HTMLAP);
        // Paragraph tags are rewritten so the text renders as divs with line breaks: "<p>Hi</p>"
        // becomes "<p>Hi<br />" and then "<div>Hi<br />". Null content is passed through
        // unchanged.
        htmlAp.setConent(welcomeContent == null ? welcomeContent : welcomeContent.replace("</p>", "<br />").replace("<p", "<div"));
        
        // 背景图
        String selectCustomPicture = welcomeLetterObj.getString(SELECTCUSTOMPICTURE);
        Image backGroundAp = view.getControl(BACKGROUNDAP);
        // The stored picture value is used directly as the image URL.
        backGroundAp.setUrl(selectCustomPicture);
        
        // 附件信息
        AttachmentPanel attachPanel = (AttachmentPanel) this.getView().getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments("hom_welcomeletter", id,
                ATTACHMENTPANELAP);
        IClientViewProxy proxy = attachPanel.getView().getService(IClientViewProxy.class);
        // The attachment list is sent to the client as the panel's "v" property through the view
        // proxy, not through the data model.
        proxy.setFieldProperty(attachPanel.getKey(), "v", attachmentData);
    }
    
    
    
}

/*
 * Renders an onboarding guide on a mobile form in one of two ways. With an "id" custom parameter
 * it reads the guide configuration record from hom_onbrdguideconfig. The "type" parameter then
 * decides what it fills: either the abstract card (type "1"), or the full article with picture,
 * title, author, optional date, rich text and attachments. Without an id it fills the article from
 * a GuideEntity passed as the "entity" custom parameter. In every path one of the two flex areas
 * is hidden, so only the chosen layout shows.
 */
package kd.hr.hom.formplugin.mobile.onbrd.homepage;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.common.entity.GuideEntity;
import kd.hr.hom.formplugin.common.ApBuildUtils;

/**
 * 入职指引 动态表单插件
 */

public final class GuideMobilePlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(GuideMobilePlugin.class);
    // 题图控件
    private static final String SELECTCUSTOMPICTURE = "selectcustompicture";
    //指引发布时间
    private static final String TIME = "time";
    // 标题
    private static final String MAILTITLE = "mailtitle";
    //作者
    private static final String AUTHOR = "author";
    //富文本域
    private static final String DETAIL = "detail";
    //是否显示发布时间
    private static final String ISSHOWMODIFYTIME = "isshowmodifytime";
    //附件区域
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    //摘要图片
    private static final String SELECTABSTRACTPICTURE = "selectabstractpicture";


    /**
     * 数据准备好，初始化界面 page（页面）
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IFormView view = this.getView();
        // The id is parsed into a Long. An empty result sends control to the else branch, which
        // expects a serialized GuideEntity instead of a record key.
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        if (!ObjectUtils.isEmpty(id)) {
            // flexpanelap is hidden only in the id-driven path; the entity-driven path leaves it
            // as it is.
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
            LOG.info(MessageFormat.format("====GuideMobilePlugin id==={0}", id));
            // 获取入职指引配置界面内容
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdguideconfig");
            // Only the listed fields are loaded. guidecontent_tag supplies the HTML body, and
            // abstracttitle is used as the title in both layouts.
            DynamicObject guideConfigObj = serviceHelper.queryOriginalOne(
                    "selectcustompicture,abstracttitle,author,isshowmodifytime,guidecontent_tag,selectabstractpicture,simplename,modifytime", id);
            LOG.info(MessageFormat.format("====guideConfigObj result==={0}", guideConfigObj));
            // A missing record ends setup here, after flexpanelap was already hidden, so the other
            // controls keep their default content.
            if (guideConfigObj == null) {
                return;
            }
            String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
            // Only the exact string "1" selects the abstract card. Any other value, including a
            // missing one, falls through to the full article.
            if ("1".equals(type)) {
                String selectAbstractPicture = guideConfigObj.getString("selectabstractpicture");
                Image selectAbstractPictureImg = (Image) this.getControl("selectabstractpicture");
                selectAbstractPictureImg.setUrl(selectAbstractPicture);
                String abstractTitle = guideConfigObj.getString("abstracttitle");
                Label abstractTitleAp = view.getControl("abstracttitleap");
                abstractTitleAp.setText(abstractTitle);
                String simpleName = guideConfigObj.getString("simplename");
                Label simpleNameAp = view.getControl("simplenameap");
                simpleNameAp.setText(simpleName);
                // 只显示摘要区域
                view.setVisible(false, "contentflexap");
            } else {
                // 只显示正文区域
                view.setVisible(false, "abstractflexap");
                String selectCustomPicture = guideConfigObj.getString("selectcustompicture");
                String mailTitle = guideConfigObj.getString("abstracttitle");
                String author = guideConfigObj.getString("author");
                boolean isShowModifyTime = (boolean) guideConfigObj.get("isshowmodifytime");
                String htmlAp = guideConfigObj.getString("guidecontent_tag");
                // 设置配图
                Image selectCustomPictureImg = (Image) this.getControl("selectcustompicture");
                selectCustomPictureImg.setUrl(selectCustomPicture);
                // 设置标题
                Label mailTitleLabel = (Label) view.getControl("mailtitle");
                mailTitleLabel.setText(mailTitle);
                // 设置作者
                Label authorLabel = (Label) view.getControl("author");
                authorLabel.setText(author);
                //是否显示展示时间
                if (isShowModifyTime) {
                    // 设置指引时间
                    Label modifyTimeLabel = (Label) view.getControl("time");
                    // The date shown is the configuration record's modify time, formatted with the
                    // pattern yyyy-MM-dd.
                    modifyTimeLabel.setText(HRDateTimeUtils.format(guideConfigObj.getDate("modifytime"), "yyyy-MM-dd"));
                } else {
                    // When the flag is false, the whole time row is hidden rather than left blank.
                    this.getView().setVisible(Boolean.FALSE, new String[]{"modifytimeap"});

                }
                // 设置富文本内容
                Html html = view.getControl("detail");
                // Paragraph tags are rewritten for the mobile Html control: each </p> becomes <br
                // /> and each opening <p becomes <div. For example, "<p>Hi</p>" turns into
                // "<div>Hi<br />". A null body is passed through unchanged.
                html.setConent(htmlAp == null ? htmlAp : htmlAp.replace("</p>", "<br />").replace("<p", "<div"));
                //附件
                AttachmentPanel attachPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
                // Attachments are read from the configuration record's own attachment panel using
                // the same id, so they belong to the guide being shown.
                List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments("hom_onbrdguideconfig", id, "attachmentpanelap");
                IClientViewProxy proxy = attachPanel.getView().getService(IClientViewProxy.class);
                // The attachment list is pushed to the client as the panel's "v" property, without
                // going through a data model field.
                proxy.setFieldProperty(attachPanel.getKey(), "v", attachmentData);
            }

        } else {
            // Entity-driven path: only the article layout is used here, so the abstract area is
            // hidden.
            view.setVisible(Boolean.FALSE, new String[]{"abstractflexap"});
            JSONObject obj = (JSONObject) this.getView().getFormShowParameter().getCustomParam("entity");
            // The JSON custom parameter is mapped onto GuideEntity by field name. Its modifytime,
            // detail and attachs values drive the rest of this branch.
            GuideEntity entity = TypeUtils.castToJavaBean(obj, GuideEntity.class);
            //指引发布时间
            String modifytime = HRDateTimeUtils.format(entity.getModifytime(), "yyyy-MM-dd");
            // 设置配图
            ApBuildUtils.setImgUrl(this.getView(), entity.getImgUrl(), "selectcustompicture");
            // 设置指引时间
            ApBuildUtils.setLabelData(this.getView(), "time", modifytime);
            // 设置标题
            ApBuildUtils.setLabelData(this.getView(), "mailtitle", entity.getTitle());
            // 设置作者
            ApBuildUtils.setLabelData(this.getView(), "author", entity.getAuthor());
            // 设置指引时间
            ApBuildUtils.setLabelData(this.getView(), "time", modifytime);
            // 设置富文本内容
            String detail = entity.getDetail().replace("</p>", "<br />").replace("<p", "<div");
            // The body gets the same paragraph rewriting as in the id-driven path before it
            // reaches the Html control.
            ApBuildUtils.setHtml(this.getView(), "detail", detail);
            //附件
            AttachmentPanel attachPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
            IClientViewProxy proxy = attachPanel.getView().getService(IClientViewProxy.class);
            // Attachments here come straight from the entity; no attachment service lookup is
            // made.
            proxy.setFieldProperty(attachPanel.getKey(), "v", entity.getAttachs());
        }


    }

}

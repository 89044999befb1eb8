/*
 * Drives the welcome-letter edit form, keeping the rich-text editor, an HTML preview, a background
 * choice, an uploaded custom picture and an attachment list in step with the model. Data binding
 * shows the four stock backgrounds and then pushes the stored content, background and attachments
 * into their controls. Property changes, uploads and a client custom event feed back into the same
 * setters. The "viewpage" operation saves first and, only if that succeeds, opens a modal QR
 * preview form for the saved id. A per-page cache marker tells the nested save not to close the
 * page.
 */
package kd.hr.hom.formplugin.web.config;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.util.StringUtils;
import kd.bos.utils.KDEncodeUtil;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 *  此类作为欢迎信编辑页面的插件类
 */

public final class WelcomeLetterEdit extends HRDataBaseEdit implements UploadListener {

    /**
     * 表单控件标识
     */
    private static final String BAKIMAGERAD                                 = "bakimagerad";
    /**
     * Model field holding the letter HTML; it is also the property name matched in propertyChanged
     * and the value compared in customEvent.
     */
    private static final String WELCOMECONTENT                              = "welcomecontent_tag";
    private static final String CUSPICTUREAP                               = "cuspictureap";

    private static final String CUSPICTURE                                  = "cuspicture";
    private static final String CUSTOMPICTURE                               = "custompicture";
    private static final String ATTACHMENTPANELAP                           = "attachmentpanelap";
    private static final String ATTACHMENTPANEL                             = "attachmentpanel";
    // 图片1-4
    private static final String BG_IMAGE1 = "/images/mobile/banner/hr_defaultbg1_1080_421.png";
    /**
     * Radio values "1" to "4" map to these four paths through BG_IMAGE_MAP, and afterBindData
     * shows them in imageap1 to imageap4 as thumbnails.
     */
    private static final String BG_IMAGE2 = "/images/mobile/banner/hr_defaultbg2_1080_421.png";
    private static final String BG_IMAGE3 = "/images/mobile/banner/hr_defaultbg3_1080_421.png";
    private static final String BG_IMAGE4 = "/images/mobile/banner/hr_defaultbg4_1080_421.png";
    /**
     * Read-only lookup from the background radio value to a built-in image path; value "5" is not
     * in it and is handled separately in setBakImage as the custom picture.
     */
    private static final Map<String, String> BG_IMAGE_MAP;
    private static final String             KEY4                            = "4";
    /**
     * Radio value meaning the background is the uploaded custom picture rather than a built-in
     * image.
     */
    private static final String             KEY5                            = "5";
    private static final String             BACKGROUNDAP                            = "backgroundap";
    private static final String             RICHTEXTEDITORAP                            = "richtexteditorap";
    private static final String             HTMLAP                            = "htmlap";
    private static final String             SELECTCUSTOMPICTURE                            = "selectcustompicture";

    static {
        Map<String, String> map = Maps.newHashMap();
        map.put("1", BG_IMAGE1);
        map.put("2", BG_IMAGE2);
        map.put("3", BG_IMAGE3);
        map.put("4", BG_IMAGE4);
        BG_IMAGE_MAP = Collections.unmodifiableMap(map);
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"cuspicture"});
        Label labelAp = this.getView().getControl(CUSPICTURE);
        // Both the picture label and the attachment panel report to this class's upload,
        // afterUpload and afterRemove, which switch on the control key to tell the sources apart.
        labelAp.addUploadListener(this);
        //附件
        AttachmentPanel panel = (AttachmentPanel) this.getView().getControl(ATTACHMENTPANELAP);
        panel.addUploadListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only successful operations are acted on; a missing or failed result leaves the page
        // untouched.
        if (!HRObjectUtils.isEmpty(args.getOperationResult())
                && args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate) args.getSource();
            String operateKey = operate.getOperateKey();
            String pageId = getView().getPageId();
            switch (operateKey) {
                case "viewpage":
                    // 1、先保存
                    getView().getPageCache().put(getSaveCacheKey(pageId), "save");
                    OperationResult operationResult = getView().invokeOperation("save");
                    // A failed save stops here, so a preview is never opened for data that was not
                    // saved.
                    if(!operationResult.isSuccess()){
                        getView().getPageCache().remove(getSaveCacheKey(pageId));
                        return;
                    }
                    // 2、再预览
                    long id = (long) this.getModel().getValue("id");
                    // 后台删除action，为了重复预览的时候，消息提示框重复弹出多次
                    IClientViewProxy service = getView().getService(IClientViewProxy.class);
                    service.removeAction("ShowNotificationMsg");

                    FormShowParameter formShowParameter = new FormShowParameter();
                    // 弹窗标题
                    formShowParameter.setCaption(
                            ResManager.loadKDString("欢迎信移动端预览", "WelcomeLetterEdit_1", "hr-hom-formplugin", new Object[0]));
                    formShowParameter.setFormId("hom_configviewqrcode");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // 设置为编辑状态
                    formShowParameter.setStatus(OperationStatus.EDIT);
                    // 将id作为参数传回页面
                    formShowParameter.setCustomParam("entityid", "hom_welcomeconfigview");
                    formShowParameter.setCustomParam("id", id);
                    getView().setStatus(OperationStatus.EDIT);
                    getView().showForm(formShowParameter);

                    break;
                case "save":
                    // 如果触发的是保存并新增操作，直接返回
                    if (args.getSource() instanceof SaveAndNew) {
                        return;
                    }
                    // 如果是预览操作过来的保存，不关闭页面
                    if(getView().getPageCache().get(getSaveCacheKey(pageId)) == null){
                        getView().close();
                        if (this.getView().getParentView() != null) {
                            this.getView().getParentView().invokeOperation("refresh");
                        }
                    }
                    // 缓存需要主动移除
                    getView().getPageCache().remove(getSaveCacheKey(pageId));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 保存按钮的缓存key
     * @param pageId  页面PageId
     * @return 缓存key
     */
    private String getSaveCacheKey(String pageId) {
        // For example, page id "abc" gives "abc-save", so each open page has its own marker and
        // two editors do not interfere.
        return pageId + "-save";
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ((Image) this.getControl("imageap1")).setUrl(BG_IMAGE1);
        ((Image) this.getControl("imageap2")).setUrl(BG_IMAGE2);
        ((Image) this.getControl("imageap3")).setUrl(BG_IMAGE3);
        ((Image) this.getControl("imageap4")).setUrl(BG_IMAGE4);
        // 设置欢迎内容及用户选择的背景图片
        setWelcomeContent();
        // Passing true keeps an already stored selected picture; setDataChanged(false) afterwards
        // keeps these programmatic writes from marking the freshly loaded form as changed.
        setBakImage(true);
        loadAttachment();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // The map is rebuilt on every call; a property that is not listed falls through to an
        // empty runnable and nothing happens.
        Map<String, Runnable> propertyChangedMap = Maps.newHashMapWithExpectedSize(3);
        propertyChangedMap.put(CUSTOMPICTURE, this::setCustomPicture);
        propertyChangedMap.put(BAKIMAGERAD, this::setBakImageRad);
        propertyChangedMap.put(WELCOMECONTENT, this::setWelcomeContent);
        propertyChangedMap.getOrDefault(name, () -> {
        }).run();
    }

    private void setBakImageRad() {
        setBakImage(false);
    }

    private void setCustomPicture() {
        //选择自定义图片之后，背景图片默认单选自定义图片
        this.getModel().setValue(BAKIMAGERAD, KEY5);
        setBakImageRad();
    }

    /**
     * isInit is true only when called from afterBindData; there a stored selection is kept, while
     * on user changes the selection is always overwritten.
     */
    private void setBakImage(boolean isInit) {
        String customPicture = (String) this.getModel().getValue(CUSTOMPICTURE);
        // With no custom picture the upload label is shown and the picture field hidden, and the
        // other way round once a picture exists.
        if (StringUtils.isEmpty(customPicture)) {
            this.getView().setVisible(Boolean.FALSE, CUSTOMPICTURE);
            this.getView().setVisible(Boolean.TRUE, CUSPICTUREAP);
        } else {
            this.getView().setVisible(Boolean.TRUE, CUSTOMPICTURE);
            this.getView().setVisible(Boolean.FALSE, CUSPICTUREAP);
        }

        String bakimagerad = (String) this.getModel().getValue(BAKIMAGERAD);
        Image backgroundap = this.getControl("backgroundap");
        String selectCustomPicture = "";
        // Example: radio "2" shows BG_IMAGE2 and records that path; radio "5" shows and records
        // the full URL built from the custom picture.
        if (HRStringUtils.equals(KEY5, bakimagerad)) {
            backgroundap.setUrl(HRImageUrlUtil.getImageFullUrl(customPicture));
            selectCustomPicture = HRImageUrlUtil.getImageFullUrl(customPicture);
        } else {
            backgroundap.setUrl(BG_IMAGE_MAP.get(bakimagerad));
            selectCustomPicture = BG_IMAGE_MAP.get(bakimagerad);
        }
        // 记录下用户选中的图片，预览时进行数据的传递
        Object value = this.getModel().getValue(SELECTCUSTOMPICTURE);
        // On load the recorded value is written only when the field is still empty.
        if(!isInit || value == null){
            this.getModel().setValue(SELECTCUSTOMPICTURE, selectCustomPicture);
        }
    }

    private void setWelcomeContent() {
        RichTextEditor editor = (RichTextEditor) this.getView().getControl(RICHTEXTEDITORAP);
        String welcomeContent = (String) this.getModel().getValue(WELCOMECONTENT);

        // Editor and read-only HTML receive the same model value, so both show identical content
        // after every change.
        editor.setText(welcomeContent);
        Html htmlAp = (Html)this.getControl(HTMLAP);
        // 这里设置回显的内容
        htmlAp.setConent(welcomeContent);
    }

    @Override
    public void upload(UploadEvent e) {
        Control source = (Control) e.getSource();
        switch (source.getKey()) {
            case CUSPICTURE:
                // Only the first returned URL is kept; it is stored in custompicture, whose
                // property change is handled by setCustomPicture.
                Object[] urls = e.getUrls();
                this.getView().setVisible(Boolean.TRUE, CUSTOMPICTURE);
                this.getModel().setValue(CUSTOMPICTURE, urls[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            // Adding an attachment rebuilds the whole attachment area from the panel's current
            // data rather than adding one entry.
            case ATTACHMENTPANELAP:
                loadAttachment();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the attachment area: the outer flex panel gets one child panel per attachment,
     * keyed attachmentpanel0, attachmentpanel1 and so on, and each child hosts an embedded
     * hom_attachmentpanelap form that receives that attachment's data as JSON. With no attachments
     * the outer panel is replaced by an empty one.
     */
    private void loadAttachment() {
        AttachmentPanel attachmentpanelap = (AttachmentPanel) this.getView().getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachmentData = attachmentpanelap.getAttachmentData();
        FlexPanelAp headPanelAp = new HRFlexPanelAp.Builder(ATTACHMENTPANEL)
                .setAlignItems("center")
                .setGrow(0)
                .setWrap(true)
                .setOverflow("auto").build();
        for (int index = 0; index < attachmentData.size(); index++) {

            Map<String, Object> stringObjectMap = attachmentData.get(index);
            HRFlexPanelAp.Builder buildFlexPanelAp = new HRFlexPanelAp.Builder(ATTACHMENTPANEL + index)
                    .setAlignItems("center")
                    .setGrow(0)
                    .setWrap(true);
            //添加上下间距
            buildFlexPanelAp.setMarginTop("8px");
            headPanelAp.getItems().add(buildFlexPanelAp.build());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hom_attachmentpanelap");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The target key must equal the child panel key built above for the same index, or the
            // embedded form has no container.
            formShowParameter.getOpenStyle().setTargetKey(ATTACHMENTPANEL + index);

            formShowParameter.setCustomParam(ATTACHMENTPANELAP, SerializationUtils.toJsonString(stringObjectMap));

            this.getView().showForm(formShowParameter);
        }
        // The new layout replaces the attachmentpanel control's metadata in a single update once
        // every child form has been requested.
        getView().updateControlMetadata(ATTACHMENTPANEL, headPanelAp.createControl());
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            case ATTACHMENTPANELAP:
                // Removing an attachment rebuilds the area the same way, so the remaining
                // attachments are renumbered from zero.
                loadAttachment();
                break;
            default:
                break;
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // The client sends the editor text encoded; it is decoded with KDEncodeUtil and written
        // only when it differs, so an unchanged value causes no model write.
        String eventArgs = e.getEventArgs();
        // 参数为空直接return
        if (HRStringUtils.isEmpty(eventArgs)){
            return;
        }
        // A null stored value is treated as an empty string so the comparison with the decoded
        // text still works.
        String oldFieldValue = this.getModel().getValue(WELCOMECONTENT) == null ? "" : this.getModel().getValue(WELCOMECONTENT).toString();
        String fieldValue = KDEncodeUtil.kdDecoding(eventArgs);

        if (!HRStringUtils.equals(oldFieldValue, fieldValue)) {
            this.getModel().setValue(WELCOMECONTENT,fieldValue);
        }
    }

}

/*
 * Shows the detail of one acceptance item in a child form that a parent view opens, and keeps the
 * parent informed of that item's current state. The item arrives as a JSON object in the
 * "acceptentity" custom parameter. Its fieldType picks the layout: 1 shows a read-only image, 2
 * shows a read-only attachment panel, and 3 shows an attachment field. After new data is created,
 * after binding, and after every change of a pass radio group, the item is rebuilt from that
 * parameter, stamped with "index", and written as JSON into the parent's page cache under
 * "acceptentity" plus the index, so the parent can collect every open item by position.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;

/**
 * @Desc：验收详情
 */
public final class AcceptManageDetailPlugin extends HRDataBaseEdit {

    /**
     * Keys of the controls on this form: the label texts, the image field, the recheck-standard
     * labels, the operate panels and the three pass radio groups, one per fieldType.
     */
    private static final String IMGLABEL = "imglabel";
    private static final String IMAGEAP = "imageap";
    private static final String ATTACHLABEL = "attachlabel";
    private static final String ATTACHFIELDLABEL = "attachfieldlabel";
    private static final String IMGRECHECKSTAND = "imgrecheckstand";
    private static final String ATTACHRECHECKSTAND = "attachrecheckstand";
    private static final String ATTACHFIELDRECHECKSTAND = "attachfieldrecheckstand";
    private static final String FLEXPANELAP8 = "flexpanelap8";
    private static final String FLEXPANELAP81 = "flexpanelap81";
    private static final String ATTACHMENTFIELDOPREATEAP = "attachmentfieldopreateap";
    private static final String IMGRADIOGROUP = "imgradiogroup";
    private static final String ATTACHRADIOGROUP = "attachradiogroup";
    private static final String ATTACHRADIOFIELDGROUP = "attachradiofieldgroup";

    /**
     * Only a change of one of the pass radio groups is taken as the new pass value, using
     * changeset[0]. The entity is rebuilt from the untouched show parameter, so each cache write
     * carries only the latest choice plus the onboarding and collect-config ids.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The index becomes the suffix of the cache key, so index "2" writes the key
        // "acceptentity2" in the parent page cache.
        String index = formShowParameter.getCustomParam("index").toString();
        ChangeData[] changeset = e.getChangeSet();
        String propName = e.getProperty().getName();
        if (changeset.length > 0 && (IMGRADIOGROUP.equals(propName) || ATTACHRADIOGROUP.equals(propName)
                || ATTACHRADIOFIELDGROUP.equals(propName))){
            JSONObject acceptEntity = (JSONObject) formShowParameter.getCustomParam("acceptentity");
            Long onbrdId = (Long) formShowParameter.getCustomParam("onboardid");
            Long collectconfighisid = (Long) formShowParameter.getCustomParam("collectconfighisid");
            // fastjson maps the JSON keys onto AcceptManageEntity bean properties. Keys the bean
            // lacks are dropped.
            AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
            entity.setIspass(Objects.toString(changeset[0].getNewValue(), null));
            entity.setOnbrdId(onbrdId);
            entity.setCollectId(collectconfighisid);
            entity.setIndex(Integer.parseInt(index));
            // This replaces any earlier value stored for the same index, so the parent always
            // reads the last write.
            this.getView().getParentView().getPageCache().put(("acceptentity" + index), JSONObject.toJSONString(entity));
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The operate panels are hidden before anything is filled. This depends only on
        // "acceptstatus", not on fieldType.
        setViewVisible();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        JSONObject acceptEntity = (JSONObject) formShowParameter.getCustomParam("acceptentity");
        AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
        String fieldName = entity.getFieldName();
        final String fieldKey = entity.getFieldKey();
        final String pageKey = entity.getPageKey();
        int fieldType = entity.getFieldType();
        String entityKey = entity.getEntityKey();
        String recheckStand = entity.getFieldRecheckStand();
        String index = formShowParameter.getCustomParam("index").toString();
        String isPass = entity.getIspass();
        Long eduId = entity.getEduId();
        // For an image, setRecheckStand adds no "验收标准：" prefix because that prefix is only added
        // for types 2 and 3. The image value is loaded into IMAGEAP, then the field is disabled so
        // it can be viewed but not changed.
        if (fieldType == 1) {
            setLabel(fieldName, IMGLABEL);
            setRecheckStand(recheckStand, IMGRECHECKSTAND, fieldType);
            setIsPass(IMGRADIOGROUP, isPass);
            getModel().setValue(IMAGEAP, queryImg(pageKey, fieldKey, eduId, entityKey));
            this.getView().setVisible(Boolean.TRUE, "imageattaap");
            this.getView().setEnable(Boolean.FALSE, "imageap");
        } else if (fieldType == 2) {
            setIsPass(ATTACHRADIOGROUP, isPass);
            this.getView().setVisible(Boolean.TRUE, "attachmentap");
            setRecheckStand(recheckStand, ATTACHRECHECKSTAND, fieldType);
        } else if (fieldType == 3) {
            setIsPass(ATTACHRADIOFIELDGROUP, isPass);
            setRecheckStand(recheckStand, ATTACHFIELDRECHECKSTAND, fieldType);
            // The label and the copy of entry attachments happen only for this page and entity-key
            // pair. Other type-3 items still show the panel, but with only the radio group and the
            // standard filled.
            if ("hom_caneduexp_c".equals(pageKey) && "attachmentfield".equals(entityKey)) {
                setLabel(fieldName, ATTACHFIELDLABEL);
                setEntryAttachField(pageKey, eduId,entity.getEntryId());
            }

            this.getView().setVisible(Boolean.TRUE, "attachmentfieldap");
        }

        // Only the form opened with index "0" keeps flexpanelap1. With three items open, only the
        // first shows it.
        if (!"0".equals(index))
            this.getView().setVisible(Boolean.FALSE, "flexpanelap1");

        // The index must be numeric text, or parseInt throws NumberFormatException.
        entity.setIndex(Integer.parseInt(index));
        this.getView().getParentView().getPageCache().put(("acceptentity" + index), JSONObject.toJSONString(entity));
    }

    /**
     * 将经历信息分录中的附件填入当前附件字段
     * @param pageKey
     * @param eduId
     * @param entryId
     */
    private void setEntryAttachField(String pageKey, Long eduId,Long entryId) {
        // Loads the record whose id is eduId from pageKey and walks its "expcert" rows until the
        // id equals entryId. When no row matches, the model's attachment field is left as it was.
        QFilter filter = new QFilter("id", "=", eduId);
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObject(pageKey, "", new QFilter[]{filter});
        DynamicObjectCollection expcert = dynamicObject.getDynamicObjectCollection("expcert");
        for (DynamicObject expObj : expcert) {
            if (HRObjectUtils.equals(expObj.getLong("id"), entryId)) {
                Object targetFieldValue = getModel().getValue("attachmentfield");
                Object sourceFieldValue = expObj.get("attachmentfield");

                // The copy runs only when both values are multi-basedata collections. Otherwise
                // the target stays unchanged.
                if (sourceFieldValue instanceof MulBasedataDynamicObjectCollection && targetFieldValue instanceof MulBasedataDynamicObjectCollection) {
                    MulBasedataDynamicObjectCollection sourceMulBaseFieldValues = (MulBasedataDynamicObjectCollection) sourceFieldValue;
                    MulBasedataDynamicObjectCollection targetMulBaseFieldValues = (MulBasedataDynamicObjectCollection) targetFieldValue;
                    // Clearing first makes the target mirror the source row. Without it, repeated
                    // calls would keep adding duplicate entries.
                    targetMulBaseFieldValues.clear();
                    // Each new target row points to the same "fbasedataid" object as the source
                    // row, so the attachment references are shared rather than duplicated.
                    sourceMulBaseFieldValues.forEach(item ->{
                        DynamicObject targetBaseDataDy = targetMulBaseFieldValues.addNew();
                        targetBaseDataDy.set("fbasedataid", item.getDynamicObject("fbasedataid"));
                    });
                }
            }
        }


    }

    /**
     * Returns the stored image value as a string. For the one listed fieldKey, it reads
     * "picturefield" from the onboarding bill with this id. For any other key, it reads the
     * property named entityKey from the first HCF row entity with this id. It returns "" when no
     * record is found, when the value is empty, or when the property is absent.
     */
    private String queryImg(String pageKey, String fieldKey, long id, String entityKey) {
        if (fieldKey.equals("1333291938488558593")) {
            DynamicObject onbrdInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("picturefield", id);
            if (!Objects.isNull(onbrdInfo)) {
                if (!HRStringUtils.isEmpty(onbrdInfo.getString("picturefield"))) {
                    return onbrdInfo.getString("picturefield");
                } else {
                    return "";
                }
            }
        } else {
            QFilter filter = new QFilter("id", "=", id);
            DynamicObject[] dyos = IHcfDataDomainService.getInstance().queryHcfRowEntity(pageKey, entityKey,
                    new QFilter[]{filter});
            if (dyos != null && dyos.length > 0) {
                return dyos[0].containsProperty(entityKey) ? dyos[0].getString(entityKey) : "";
            }
        }
        return "";
    }

    private void setIsPass(String key, String isPass) {
        this.getView().getModel().setValue(key, isPass);
    }

    /**
     * Builds the standard label text. For example, fieldType 2 with the standard "Clear copy"
     * gives "验收标准：Clear copy". A fieldType 1 item with an empty standard gives only the localized
     * "请填写验收标准。" text.
     */
    private void setRecheckStand(String recheckStand, String label, int fieldType) {
        String recheckStandName = "";
        if (fieldType == 2 || fieldType == 3) {
            recheckStandName = ResManager.loadKDString("验收标准：", "ACCEPTMOBILE_17", "hr-hom-formplugin");
        }
        if (HRStringUtils.isEmpty(recheckStand)) {
            recheckStand = ResManager.loadKDString("请填写验收标准。", "ACCEPTMOBILE_18", "hr-hom-formplugin");
        }
        setLabel(recheckStandName + recheckStand, label);
    }

    /**
     * Only attachment panels (fieldType 2) are handled here. Their label and attachment list are
     * set after binding, and the panel is disabled so the list is read-only.
     */
    @Override
    public void afterBindData(EventObject event) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long onbrdId = (Long) formShowParameter.getCustomParam("onboardid");
        JSONObject acceptEntity = (JSONObject) formShowParameter.getCustomParam("acceptentity");
        AcceptManageEntity entity = TypeUtils.castToJavaBean(acceptEntity, AcceptManageEntity.class);
        String fieldName = entity.getFieldName();
        String fieldKey = entity.getFieldKey();
        String pageKey = entity.getPageKey();
        String entityKey = entity.getEntityKey();
        String index = formShowParameter.getCustomParam("index").toString();
        Long eduId = entity.getEduId();
        int fieldType = entity.getFieldType();
        if (fieldType == 2) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap2");
            setLabel(fieldName, ATTACHLABEL);
            AttachmentPanel attachAp = this.getControl("attachap");
            this.getView().setEnable(Boolean.FALSE, "attachap");
            // Reads the design metadata of pageKey to find the AttachmentPanelAp whose key equals
            // entityKey. If that panel belongs to an entity with a non-empty number, pageKey is
            // switched to that number, so attachments are looked up under the panel's own entity.
            MetadataReader metadataReader = new MetadataReader(true);
            FormMetadata formMetadata = (FormMetadata) metadataReader.readMeta(MetadataDao.getIdByNumber(pageKey, MetaCategory.Form), OrmUtils.getDataEntityType(DesignFormMeta.class), true);
            ControlAp<?> attachConAp = formMetadata.getItems().stream().filter(s -> HRStringUtils.equals(s.getClass().getName(), AttachmentPanelAp.class.getName()) && HRStringUtils.equals(s.getKey(), entityKey)).findFirst().orElse(null);
            if (attachConAp != null) {
                AttachmentPanelAp attach = (AttachmentPanelAp) attachConAp;
                String number = MetadataDao.getNumberById(attach.getEntityId());
                if (HRStringUtils.isNotEmpty(number)) pageKey = number;
            }
            // The fieldKey picks the source of the attachments. Five keys go to bindEduAttachment,
            // each with its own certificate type number. One key loads the onboarding bill's
            // "checkinfopanelap" attachments by onbrdId. Any other key loads attachments by eduId
            // under the panel key entityKey.
            switch (fieldKey) {
                case "1249297648691749896":
                    bindEduAttachment(pageKey, eduId, attachAp, "1010");
                    break;
                case "1249297648691749894":
                    bindEduAttachment(pageKey, eduId, attachAp, "1020");
                    break;
                case "1408187915879632899":
                    bindEduAttachment(pageKey, eduId, attachAp, "1050");
                    break;
                case "1408187915879632900":
                    bindEduAttachment(pageKey, eduId, attachAp, "1030");
                    break;
                case "1408187915879632901":
                    bindEduAttachment(pageKey, eduId, attachAp, "1040");
                    break;
                case "1255756328329169921":
                    List<Map<String, Object>> checkinAttachs = AttachmentServiceHelper.getAttachments(pageKey, onbrdId, "checkinfopanelap");
                    attachAp.bindData(checkinAttachs);
                    break;
                default:
                    List<Map<String, Object>> otherAttachs = AttachmentServiceHelper.getAttachments(pageKey, eduId, entityKey);
                    attachAp.bindData(otherAttachs);
                    break;

            }
        }

        // This uses the same cache key as afterCreateNewData, so it replaces that earlier write
        // with the same entity plus its index.
        entity.setIndex(Integer.parseInt(index));
        this.getView().getParentView().getPageCache().put(("acceptentity" + index), JSONObject.toJSONString(entity));
    }

    private void bindEduAttachment(String pageKey, long eduId, AttachmentPanel attachAp, String certtypeNum) {

    }

    /**
     * The first argument is the text to show and the second is the control key. The control found
     * must be a Label.
     */
    private void setLabel(String fieldName, String entityName) {
        Label imgLabel = this.getControl(entityName);
        imgLabel.setText(fieldName);
    }

    /**
     * The three operate panels are hidden only when "acceptstatus" is "20" or "30". Any other
     * status leaves them visible, and the parameter must be present or equals fails on null.
     */
    private void setViewVisible() {
        String acceptStatus = (String) this.getView().getFormShowParameter().getCustomParam("acceptstatus");
        if (acceptStatus.equals("20") || acceptStatus.equals("30")) {
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP8, FLEXPANELAP81, ATTACHMENTFIELDOPREATEAP);
        }
    }
}

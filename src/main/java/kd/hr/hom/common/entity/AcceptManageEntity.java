/*
 * One item of the material acceptance of an onboarding candidate: an image or attachment field of the
 * collected information (page, field, entity key, record), its acceptance standard, and whether it
 * passed ("1" passed, "0" failed, "" not checked yet).
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * @description: 资料验收项
 */
public class AcceptManageEntity implements Serializable {

    /**
     * Fixed serialization version; the class is Serializable, so a change to its fields that
     * leaves this value alone can break reading items serialized with a different field set.
     */
    private static final long serialVersionUID = 1L;

    /** 验收明细id（hom_acceptmanagedetail），未保存时为空 */
    private Long acceptId;
    /**
     * Long ids stay null until set, so a caller must check them before unboxing; the int fields
     * fieldType and index default to 0 instead.
     */
    private Long onbrdId;
    /** 收集方案历史id */
    private Long collectId;
    private String pageKey;
    private String fieldKey;
    private String fieldName;
    /** 1 图片 2 附件面板 3 附件字段 */
    private int fieldType;
    private String entityKey;
    private String fieldRecheckStand;
    /**
     * A string rather than a boolean so the not-checked state can be told apart; it is null until
     * set, which is none of the three states "1", "0" and "".
     */
    private String ispass;
    /** 资料所在记录（经历、证件等）的id */
    private Long eduId;
    private Long entryId;
    /**
     * Defaults to 0, so an item whose index was never set cannot be told apart from one set to 0.
     */
    private int index;

    public Long getAcceptId() {
        return acceptId;
    }

    public void setAcceptId(Long acceptId) {
        this.acceptId = acceptId;
    }

    public Long getOnbrdId() {
        return onbrdId;
    }

    public void setOnbrdId(Long onbrdId) {
        this.onbrdId = onbrdId;
    }

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Returns 0 when never set, which matches none of the codes 1, 2 and 3.
     */
    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getFieldRecheckStand() {
        return fieldRecheckStand;
    }

    public void setFieldRecheckStand(String fieldRecheckStand) {
        this.fieldRecheckStand = fieldRecheckStand;
    }

    public String getIspass() {
        return ispass;
    }

    /**
     * Stores the value as given, with no check against "1", "0" or "".
     */
    public void setIspass(String ispass) {
        this.ispass = ispass;
    }

    public Long getEduId() {
        return eduId;
    }

    public void setEduId(Long eduId) {
        this.eduId = eduId;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

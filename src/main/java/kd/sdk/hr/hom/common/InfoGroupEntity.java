/*
 * One information group of a collection configuration: its id, number, name, whether it must be
 * filled, whether it is collected as several rows, and the fields it collects (each on a page).
 */
package kd.sdk.hr.hom.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 信息组
 */
public class InfoGroupEntity implements Serializable {

    /**
     * A fixed serialVersionUID, as in the other entities of this package, keeps serialized forms
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long infoGroupId;
    private String infoGroupNumber;
    private String infoGroupName;
    /**
     * The group is not must-fill until set. The setter accepts null, after which unboxing
     * getMustInput throws NullPointerException.
     */
    private Boolean mustInput = Boolean.FALSE;
    /**
     * This is a primitive, so it defaults to false: the group is collected as one row unless set.
     */
    private boolean multipleEntity;
    /**
     * Null until set.
     */
    private String infoGroupDisplayTips;
    /**
     * The list starts empty. Its getter returns this live list, and the setter stores the caller's
     * list without copying it.
     */
    private List<InfoGroupField> infoGroupFieldList = new ArrayList<>();

    public Long getInfoGroupId() {
        return infoGroupId;
    }

    public void setInfoGroupId(Long infoGroupId) {
        this.infoGroupId = infoGroupId;
    }

    public String getInfoGroupNumber() {
        return infoGroupNumber;
    }

    public void setInfoGroupNumber(String infoGroupNumber) {
        this.infoGroupNumber = infoGroupNumber;
    }

    public String getInfoGroupName() {
        return infoGroupName;
    }

    public void setInfoGroupName(String infoGroupName) {
        this.infoGroupName = infoGroupName;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMultipleEntity() {
        return multipleEntity;
    }

    public void setMultipleEntity(boolean multipleEntity) {
        this.multipleEntity = multipleEntity;
    }

    /**
     * @return 信息组的填写提示（信息组 displaytips），卡片上展示
     */
    public String getInfoGroupDisplayTips() {
        return infoGroupDisplayTips;
    }

    public void setInfoGroupDisplayTips(String infoGroupDisplayTips) {
        this.infoGroupDisplayTips = infoGroupDisplayTips;
    }

    public List<InfoGroupField> getInfoGroupFieldList() {
        return infoGroupFieldList;
    }

    public void setInfoGroupFieldList(List<InfoGroupField> infoGroupFieldList) {
        this.infoGroupFieldList = infoGroupFieldList;
    }

    @Override
    public String toString() {
        // The name, the flags and the tips are left out. The field list prints through each
        // InfoGroupField.toString; for example, id 12, number g01 and one field phone on page base
        // give "InfoGroupEntity{12, g01, [phone@base]}".
        return "InfoGroupEntity{" + infoGroupId + ", " + infoGroupNumber + ", " + infoGroupFieldList + "}";
    }

    /**
     * @description: 信息组字段：字段所在页面(pageKey)、分录(entryNumber)及是否必填、是否需审核
     */
    public static class InfoGroupField implements Serializable {

        /**
         * Kept fixed so serialized fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private Long fieldId;
        private String fieldKey;
        private String fieldName;
        private String pageKey;
        private String entryNumber;
        /**
         * The wrapper type lets the type stay null until set.
         */
        private Integer fieldType;
        /**
         * Both flags are primitives and default to false: a field is neither must-input nor
         * subject to approval unless set.
         */
        private boolean fieldMustInput;
        private boolean fieldApprove;

        public Long getFieldId() {
            return fieldId;
        }

        public void setFieldId(Long fieldId) {
            this.fieldId = fieldId;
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

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        public String getEntryNumber() {
            return entryNumber;
        }

        public void setEntryNumber(String entryNumber) {
            this.entryNumber = entryNumber;
        }

        public Integer getFieldType() {
            return fieldType;
        }

        public void setFieldType(Integer fieldType) {
            this.fieldType = fieldType;
        }

        public boolean isFieldMustInput() {
            return fieldMustInput;
        }

        public void setFieldMustInput(boolean fieldMustInput) {
            this.fieldMustInput = fieldMustInput;
        }

        public boolean isFieldApprove() {
            return fieldApprove;
        }

        public void setFieldApprove(boolean fieldApprove) {
            this.fieldApprove = fieldApprove;
        }

        @Override
        public String toString() {
            // The result pairs the key with its page as key@page. A null key or page prints as
            // "null".
            return fieldKey + "@" + pageKey;
        }
    }
}

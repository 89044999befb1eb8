/*
 * One approval log of a collect activity as the collection pages pass it on: per information
 * group (and data row) the fields the approver remarked on, with the remark.
 */
package kd.sdk.hr.hom.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 信息采集审批日志
 */
public class CollectLogEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized logs readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The list starts empty, so the getter returns null only after
     * setInfoGroupEntryEntityList(null).
     */
    private List<InfoGroupEntryEntity> infoGroupEntryEntityList = new ArrayList<>();

    public List<InfoGroupEntryEntity> getInfoGroupEntryEntityList() {
        // The getter returns the entity's own list, so adding to it changes this log.
        return infoGroupEntryEntityList;
    }

    public void setInfoGroupEntryEntityList(List<InfoGroupEntryEntity> infoGroupEntryEntityList) {
        // The caller's list becomes the entity's list and is not copied, so later changes by the
        // caller show here.
        this.infoGroupEntryEntityList = infoGroupEntryEntityList;
    }

    /**
     * 信息组（多行信息组的一行数据）
     */
    public static class InfoGroupEntryEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The information group's id; it stays null until set.
         */
        private Long infoGroup;
        private String infoGroupName;
        private String muliTitle;
        /**
         * A Long wrapper, so it stays null until set.
         */
        private Long dataId;
        /**
         * The list starts empty, like the outer list, and its getter likewise returns the live
         * list.
         */
        private List<InfoGroupFieldSubEntryEntity> infoGroupFieldSubEntryEntityList = new ArrayList<>();

        public Long getInfoGroup() {
            return infoGroup;
        }

        public void setInfoGroup(Long infoGroup) {
            this.infoGroup = infoGroup;
        }

        public String getInfoGroupName() {
            return infoGroupName;
        }

        public void setInfoGroupName(String infoGroupName) {
            this.infoGroupName = infoGroupName;
        }

        public String getMuliTitle() {
            return muliTitle;
        }

        public void setMuliTitle(String muliTitle) {
            this.muliTitle = muliTitle;
        }

        public Long getDataId() {
            return dataId;
        }

        public void setDataId(Long dataId) {
            this.dataId = dataId;
        }

        public List<InfoGroupFieldSubEntryEntity> getInfoGroupFieldSubEntryEntityList() {
            return infoGroupFieldSubEntryEntityList;
        }

        public void setInfoGroupFieldSubEntryEntityList(List<InfoGroupFieldSubEntryEntity> list) {
            // The given list replaces the current one by reference.
            this.infoGroupFieldSubEntryEntityList = list;
        }
    }

    /**
     * 审批意见涉及的字段
     */
    public static class InfoGroupFieldSubEntryEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The field's id, null until set. The text members below are also null until set.
         */
        private Long infoGroupField;
        private String fieldNumber;
        private String entryField;
        /**
         * The approver's remark on this field.
         */
        private String entryRemark;

        public Long getInfoGroupField() {
            return infoGroupField;
        }

        public void setInfoGroupField(Long infoGroupField) {
            this.infoGroupField = infoGroupField;
        }

        public String getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(String fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public String getEntryField() {
            return entryField;
        }

        public void setEntryField(String entryField) {
            this.entryField = entryField;
        }

        public String getEntryRemark() {
            return entryRemark;
        }

        public void setEntryRemark(String entryRemark) {
            this.entryRemark = entryRemark;
        }
    }
}

/*
 * One onboarding guide as the mobile pages show it: title, rich-text body, picture, author,
 * modification time and attachments. It travels between pages as a JSON custom parameter.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description: 入职指引
 */
public class GuideEntity implements Serializable {

    /**
     * Fixed serialization version, needed because the class is Serializable and its fields decide
     * the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String detail;
    private String imgUrl;
    private String author;
    private Date modifytime;
    private List<Map<String, Object>> attachs;

    /**
     * Leaves every field null; JSON binding libraries commonly need a no-argument constructor plus
     * the setters to rebuild the guide from its JSON custom parameter.
     */
    public GuideEntity() {
    }

    /**
     * Stores each argument as given, including the attachment list reference, so later changes to
     * that list show through getAttachs.
     */
    public GuideEntity(String title, String detail, String imgUrl, String author, Date modifytime,
            List<Map<String, Object>> attachs) {
        this.title = title;
        this.detail = detail;
        this.imgUrl = imgUrl;
        this.author = author;
        this.modifytime = modifytime;
        this.attachs = attachs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this guide;
     * null when no list was set.
     */
    public List<Map<String, Object>> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<Map<String, Object>> attachs) {
        this.attachs = attachs;
    }
}

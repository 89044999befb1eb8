/*
 * The cards embedded in the reservation and check-in detail pages: for each, the card's form, the
 * container it is shown in, the page cache key under which its page id is kept while it is edited,
 * and its modify, close and save buttons.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 报到详情页卡片参数
 */
public enum CheckinPanelBtnParamsEnum {
    RESERVATION_INFO("hom_reservationinfo", "reservationinfopanel", "reservationinfo_pageid",
        "btn_reservationinfomodify", "btn_reservationinfoclose", "btn_reservationinfosave"),
    CHECKIN_INFO("hom_checkininfo", "checkininfopanel", "checkininfo_pageid",
        "btn_checkinmodity", "btn_checkinclose", "btn_checkinsave");

    private final String pageNumber;
    private final String targetKey;
    private final String pageIdName;
    private final String btnModify;
    private final String btnClose;
    private final String btnSave;

    CheckinPanelBtnParamsEnum(String pageNumber, String targetKey, String pageIdName, String btnModify,
        String btnClose, String btnSave) {
        this.pageNumber = pageNumber;
        this.targetKey = targetKey;
        this.pageIdName = pageIdName;
        this.btnModify = btnModify;
        this.btnClose = btnClose;
        this.btnSave = btnSave;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getPageIdName() {
        return pageIdName;
    }

    public String getBtnModify() {
        return btnModify;
    }

    public String getBtnClose() {
        return btnClose;
    }

    public String getBtnSave() {
        return btnSave;
    }

    /**
     * @param name the card's page (form) number, as the detail pages keep it in their page cache
     * @return the card shown by that page, or null
     */
    public static CheckinPanelBtnParamsEnum getEnumByName(String name) {
        for (CheckinPanelBtnParamsEnum e : values()) {
            if (e.pageNumber.equals(name)) {
                return e;
            }
        }
        return null;
    }
}

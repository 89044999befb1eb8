/*
 * The field the vision platform recognises on a bank card: its number, as text.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: 银行卡识别结果
 */
public class OcrBankCardResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}

// Stand-in for the HR platform's licence-certificate notice types: the infoType a licence check answers with.
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    FORBIDDEN("forbidden");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

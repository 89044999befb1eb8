// Stand-in for the platform portal's scheme kinds: a user's own scheme and the system default one.
package kd.bos.portal.constant;

public enum SchemeType {
    UserScheme("1"),
    SysDefScheme("2");

    private final String value;

    SchemeType(String value) {
        this.value = value;
    }

    /** The schemetype a portal_scheme record of this kind carries. */
    public String getValue() {
        return value;
    }
}

// Stand-in for the person-change module's constants: ids of its preset change event and category.
package kd.hr.hpfs.common.constants;

public class ChgActionConstants {
    /** The preset onboarding change event. */
    public static final Long EVENT_ONBRD = 1010L;
    /** The preset change category for an additional (again) onboarding. */
    public static final Long CHGCATEGORY_ARAINONBRD = 1020L;
}

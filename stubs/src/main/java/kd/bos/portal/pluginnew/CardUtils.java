// Stand-in for the platform portal's card helper: the layout schemes live in the store as portal_scheme records
// {id, layout, schemetype, ismultiorg, user, defaultentity}, user groups as portal_usergroup {user, scheme}, and the
// portal's org mode as a portal_setting record {modetype} ("1" single org when none).
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.constant.SchemeType;

public class CardUtils {
    /** Whether the view was opened as the portal's main page (custom param "isMainPage"). */
    public static boolean isMainPage(IFormView view) {
        return Boolean.TRUE.equals(view.getFormShowParameter().getCustomParam("isMainPage"));
    }

    public static boolean isHaveSchemeRecord(String schemeId) {
        return Store.exists("portal_scheme", schemeId);
    }

    public static String getAppIdFromView(IFormView view) {
        return view.getFormShowParameter().getAppId();
    }

    /** The page type: the custom param "pageType", else the form id. */
    public static String getPageType(IFormView view) {
        Object type = view.getFormShowParameter().getCustomParam("pageType");
        return type == null ? view.getFormId() : type.toString();
    }

    /** The scheme the page model names as its default (defaultentity = the entity), or null. */
    public static Long getDefaultSchemeId(String pageType, String bizAppId, String entityId, IFormView view) {
        List<DynamicObject> schemes = Store.query("portal_scheme", new QFilter("defaultentity", "=", entityId));
        return schemes.isEmpty() ? null : schemes.get(0).getLong("id");
    }

    public static String convertModeType() {
        List<DynamicObject> settings = Store.query("portal_setting");
        return settings.isEmpty() || settings.get(0).getString("modetype") == null ? "1"
                : settings.get(0).getString("modetype");
    }

    /** The first scheme of the kind (a user scheme: of that user) that passes the filters, or null. */
    public static DynamicObject loadScheme(SchemeType type, Long userId, String selFields, List<QFilter> filters,
            boolean isMainPage, IFormView view) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("schemetype", "=", type.getValue()));
        if (type == SchemeType.UserScheme) {
            all.add(new QFilter("user", "=", userId));
        }
        List<DynamicObject> schemes = Store.query("portal_scheme", all.toArray(new QFilter[0]));
        return schemes.isEmpty() ? null : schemes.get(0);
    }

    /** The scheme of the user's group, or null. */
    public static Long getGroupSchemeId(Long userId, IFormView view) {
        List<DynamicObject> groups = Store.query("portal_usergroup", new QFilter("user", "=", userId));
        return groups.isEmpty() ? null : groups.get(0).getLong("scheme");
    }
}

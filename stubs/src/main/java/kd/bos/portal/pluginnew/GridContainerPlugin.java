// Stand-in for the platform portal's card grid plug-in base: the current user's saved cards (portal_usercard records
// {user, cardid, cardformnum, cardType} in the store) and the grid refresh (reported as "control gridcontainerap refresh").
package kd.bos.portal.pluginnew;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Report;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public abstract class GridContainerPlugin extends AbstractFormPlugin {
    /** Rebuilds the grid from the saved cards. */
    public void refreshGridContainer() {
        Report.line("control gridcontainerap refresh");
    }

    /** The current user's saved cards: card id -> the card's config as JSON ({"cardformnum", "cardType"}). */
    protected Map<String, String> getAllCardConfigMap() {
        Map<String, String> cards = new LinkedHashMap<>();
        for (DynamicObject card : Store.query("portal_usercard",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()))) {
            JSONObject config = new JSONObject(true);
            config.put("cardformnum", card.getString("cardformnum"));
            config.put("cardType", card.getString("cardType"));
            cards.put(card.getString("cardid"), config.toJSONString());
        }
        return cards;
    }
}

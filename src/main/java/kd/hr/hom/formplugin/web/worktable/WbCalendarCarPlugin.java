/*
 * Passes the parent view's cached admin org ids to a calendar card. It writes them, with the app
 * id "hom", into this form's show-parameter custom parameters under app and params. This happens
 * when the vectorap control is requested and again on every property change, so the parameters
 * carry the org ids cached at that moment.
 */
package kd.hr.hom.formplugin.web.worktable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class WbCalendarCarPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(WbCalendarCarPlugin.class);

    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        if (!"vectorap".equals(onGetControlArgs.getKey())) {
            return;
        }
        this.setParam();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Runs for any changed property and doesn't call the base handler.
        this.setParam();
    }

    /**
     * Each call builds a new map, so params always holds only the current adminorgids.
     */
    private void setParam() {
        HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        List<Long> adminorgids = pageCache.get("adminorgids", List.class);
        Map<String, Object> map = new HashMap<>(16);
        map.put("adminorgids", adminorgids);
        LOG.info("WbCalendarCarPlugin.setParam ,map:{}", map);
        this.getView().getFormShowParameter().setCustomParam("app", "hom");
        this.getView().getFormShowParameter().setCustomParam("params", map);
    }

}

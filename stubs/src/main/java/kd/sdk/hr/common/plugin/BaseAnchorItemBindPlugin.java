// Stand-in for the HR SDK's anchor-binding bill plug-in: after binding it offers an anchor for each panel directly inside the
// form's flex patches (runtime layout, kd.bos.metadata.dao.MetadataDao), hiding the panels the plug-in names invisible.
package kd.sdk.hr.common.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;

public abstract class BaseAnchorItemBindPlugin extends AbstractBillPlugIn {
    private static final String CACHE_KEY = "anchorItems";

    /** The panels whose anchors are left out (and the panels hidden). */
    public Set<String> getInvisibleAnchorKeys() {
        return Collections.emptySet();
    }

    /** The flex panels whose child panels get anchors. */
    public String[] getFlexPatch() {
        return new String[0];
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        bindAnchorItems();
    }

    /** Forgets the anchors bound, so the next bind works them out again. */
    protected void clearAnchorCacheItems() {
        getPageCache().remove(CACHE_KEY);
    }

    /** Binds the anchors once per page (until the cache is cleared). */
    protected void bindAnchorItems() {
        if (getPageCache().get(CACHE_KEY) != null) {
            return;
        }
        FormMetadata meta = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(getView().getEntityId(), MetaCategory.Form), MetaCategory.Form);
        if (meta == null) {
            return;
        }
        Set<String> invisible = getInvisibleAnchorKeys();
        List<AnchorItems> anchors = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (String patch : getFlexPatch()) {
            for (ControlAp<?> ap : meta.getItems()) {
                if (!patch.equals(ap.getKey()) || !(ap instanceof FlexPanelAp)) {
                    continue;
                }
                for (ControlAp<?> child : ((FlexPanelAp) ap).getItems()) {
                    if (!(child instanceof FlexPanelAp)) {
                        continue;
                    }
                    if (invisible.contains(child.getKey())) {
                        getView().setVisible(Boolean.FALSE, child.getKey());
                        continue;
                    }
                    AnchorItems anchor = new AnchorItems();
                    anchor.setTarget(child.getKey());
                    anchor.setCaption(child.getName() == null ? child.getKey() : child.getName().getLocaleValue());
                    anchors.add(anchor);
                    keys.add(child.getKey());
                }
            }
        }
        AnchorControl anchorControl = getView().getControl("anchorcontrolap");
        anchorControl.addItems(anchors);
        getPageCache().put(CACHE_KEY, String.join(",", keys));
    }
}

/*
 * Narrows what two base-data pickers, affaction and paffaction, offer by adding a filter each time
 * one of their F7 dialogs is about to open. registerListener attaches this plugin to whichever of
 * the two fields exist on the form. beforeF7Select then adds one filter to the event's custom
 * filter list, chosen by field. paffaction is limited to enabled records whose ids come from the
 * domain service. affaction is limited to the onboarding event, split by the form's viewtype.
 */
package kd.hr.hom.formplugin.common.hpfs;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hpfs.common.constants.ChgActionConstants;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * @Description 变动原由F7选择过滤
 */
public final class OnbrdChgActionPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

  private static final Log LOG = LogFactory.getLog(OnbrdChgActionPlugin.class);

  /**
   * Only these keys get a listener, and F7 events for any other field are ignored in
   * beforeF7Select.
   */
  private static final List<String> FIELD_KEYS = Arrays.asList("affaction", "paffaction");


  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    for (String fieldKey : FIELD_KEYS) {
      BasedataEdit affaction = this.getView().getControl(fieldKey);
      // A form layout may lack one of the two fields, so a null control is skipped instead of
      // failing registration.
      if (null != affaction) {
        affaction.addBeforeF7SelectListener(this);
      }
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    String fieldKey = evt.getProperty().getName();
    if(FIELD_KEYS.contains(fieldKey)) {
      // Filters added to this list apply on top of the picker's own; this method only adds to it
      // and never clears it.
      List<QFilter> customQFilters = evt.getCustomQFilters();
      if("paffaction".equals(fieldKey)) {
        List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
        QFilter qFilter = new QFilter("enable", "in", "1");
        if (HRCollUtil.isNotEmpty(chgeventKeys)) {
          qFilter.and("id", "in", chgeventKeys);
        } else {
          // An always-false condition makes the picker list nothing when the service returns no
          // ids, rather than falling back to every enabled record.
          qFilter.and(QFilter.of("1!=1"));
          LOG.warn("###OnbrdChgActionPlugin.beforeF7Select, chgeventKeys is empty fieldKey:{}", fieldKey);
        }
        customQFilters.add(qFilter);
      }else{
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String viewType = dataEntity.getString("viewtype");
        
        // 视图类型是追加入职时，返回入职事件+追加入职事务；否则返回入职事件+非追加入职事务
        QFilter qFilter = new QFilter("chgcategory.chgevent.id", "=", ChgActionConstants.EVENT_ONBRD);
        // When viewtype equals ViewTypeEnum.AGAIN's code the filter becomes chgcategory.id =
        // CHGCATEGORY_ARAINONBRD; any other value, including null, gives !=, so the two cases
        // never overlap.
        qFilter.and("chgcategory.id", HRStringUtils.equals(ViewTypeEnum.AGAIN.getCode(), viewType) ? "=" : "!=", ChgActionConstants.CHGCATEGORY_ARAINONBRD);
        customQFilters.add(qFilter);
      }
    }
  }
}

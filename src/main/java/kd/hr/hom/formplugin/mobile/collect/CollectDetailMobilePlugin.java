/*
 * Drives a mobile detail page for an onboarding information-collection activity. After binding, it
 * gets the info-group configuration either from the "infoGroupConfig" custom parameter or by
 * querying the activity's config history, which is then cached as JSON under "config". With that
 * configuration it renames tab pages to the configured group names and hides tab pages that no
 * group maps to. It also caches a rejection log under "approveLog" and opens a navigation bar
 * inside "flexpanelap". Tab pages are linked to page keys by inspecting the first EmbedForm of
 * each TabPage under "tabap", and the "activetab" callback reuses that mapping. When each embedded
 * form opens, beforeShowEmbedForm passes it record ids, permission flags, the cached log and the
 * field configuration of the matching group.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.CollectLogEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;

/**
 * Description: 入职信息收集 详情页面插件
 */
public final class CollectDetailMobilePlugin extends AbstractMobFormPlugin implements EmbedFormListener {

    private static final Log LOG = LogFactory.getLog(CollectDetailMobilePlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Only a current user id of -1 sets the SOURCE custom parameter to WF; any other user id
        // leaves it unset.
        Long currUserId = RequestContext.getOrCreate().getCurrUserId();
        if (currUserId == -1) {
            FormShowParameter formShowParameter = e.getFormShowParameter();
            formShowParameter.setCustomParam("SOURCE", "WF");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        InfoGroupConfigEntity infoGroupConfigEntity;
        // A configuration passed in as JSON is used directly and is not written to the page cache,
        // so in that case beforeShowEmbedForm queries and caches it itself.
        String infoGroupConfig = (String) getView().getFormShowParameter().getCustomParam("infoGroupConfig");
        if (HRStringUtils.isEmpty(infoGroupConfig)) {
            // Built from the bound record's config history and the onboarding org, then stored as
            // JSON so later embedded-form openings skip the query.
            infoGroupConfigEntity = getInfoGroupConfigEntity();
            getView().getPageCache().put("config", SerializationUtils.toJsonString(infoGroupConfigEntity));
        } else {
            infoGroupConfigEntity = SerializationUtils.fromJsonString(infoGroupConfig, InfoGroupConfigEntity.class);
        }
        // 信息组配置
        intInfoGroupConfig(infoGroupConfigEntity);
        // 展示审批日志
        showCollectApproveLog();
        // 绑定数据后显示入职流程的导航栏
        showNavigationBar("flexpanelap", this.getView().getFormShowParameter().getCustomParam("onbrdid").toString(), this.getView());

    }

    /**
     * 展示审批日志
     */
    private void showCollectApproveLog() {
        // Reads the activity's logs and keeps one of them, as a serialized CollectLogEntity, for
        // the embedded forms.
        long collectActivityId = getModel().getDataEntity().getLong("id");
        // 审批状态
        String approveStatusStr = getModel().getDataEntity().getString("approvestatus");
        CollectApproveStatusEnum collectApproveStatusEnum = CollectApproveStatusEnum.valueByStatus(approveStatusStr);
        // With logs sorted by approvetime descending, index 0 used below is the log with
        // the latest approval time.
        String orderBys = "approvetime desc";
        // 查询日志
        DynamicObject[] activityLogs = HomCommonRepository.queryDynamicObjects("hom_collectlog",
                "", orderBys, new QFilter[]{new QFilter("collectactivity", "=", collectActivityId)});
        // Only a REJECT status with at least one log writes "approveLog"; every other case writes
        // nothing.
        if (CollectApproveStatusEnum.REJECT == collectApproveStatusEnum && !HRArrayUtils.isEmpty(activityLogs)) {
            DynamicObject entityObj = activityLogs[0];
            CollectLogEntity collectLogEntity = new CollectLogEntity();
            // Each entry row becomes one InfoGroupEntryEntity, and each of its sub-entry rows
            // becomes one field sub-entry carrying the field number, entry value and remark.
            DynamicObjectCollection entryEntity = entityObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entityObject : entryEntity) {
                CollectLogEntity.InfoGroupEntryEntity infoGroupEntryEntity
                        = new CollectLogEntity.InfoGroupEntryEntity();
                infoGroupEntryEntity.setInfoGroup(entityObject.getLong("infogroup.id"));
                infoGroupEntryEntity.setInfoGroupName(entityObject.getString("infogroupname"));
                infoGroupEntryEntity.setMuliTitle(entityObject.getString("mulititle"));
                infoGroupEntryEntity.setDataId(entityObject.getLong("dataid"));
                DynamicObjectCollection subEntryEntity = entityObject.getDynamicObjectCollection("subentryentity");
                for (DynamicObject subEntityObject : subEntryEntity) {
                    CollectLogEntity.InfoGroupFieldSubEntryEntity infoGroupFieldSubEntryEntity
                            = new CollectLogEntity.InfoGroupFieldSubEntryEntity();
                    infoGroupFieldSubEntryEntity.setInfoGroupField(subEntityObject.getLong("infogroupfield.id"));
                    String fieldnumber = subEntityObject.getString("infogroupfield.fieldnumber");
                    infoGroupFieldSubEntryEntity.setFieldNumber(fieldnumber);
                    infoGroupFieldSubEntryEntity.setEntryField(subEntityObject.getString("entryfield"));
                    infoGroupFieldSubEntryEntity.setEntryRemark(subEntityObject.getString("entryremark"));
                    infoGroupEntryEntity.getInfoGroupFieldSubEntryEntityList().add(infoGroupFieldSubEntryEntity);
                }
                collectLogEntity.getInfoGroupEntryEntityList().add(infoGroupEntryEntity);
            }
            if (!HRObjectUtils.isEmpty(collectLogEntity)) {
                // Serialized here so beforeShowEmbedForm can forward the text unchanged as the
                // "approveLog" parameter.
                getView().getPageCache().put("approveLog", SerializationUtils.toJsonString(collectLogEntity));
            }
        }
    }

    /**
     * 查询该组织下的配置和已启用的配置信息，转换为InfoGroupConfigEntity对象
     */
    private InfoGroupConfigEntity getInfoGroupConfigEntity() {
        // Both the config history id and the org of the linked onboarding record come from the
        // bound data, so the model must already be loaded.
        Long collectConfigHisId = (Long) getModel().getDataEntity().getLong("collectconfighis.id");
        DynamicObject collectConfigHis = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(collectConfigHis, (Long) this.getModel().getDataEntity().getLong("onboard.org.id"));
        return infoGroupConfigEntity;
    }

    /**
     * Opens the hom_navigationbar form inside the container with key targetKey, passing the
     * onboarding id; being static, any view can use it.
     */
    public static void showNavigationBar(String targetKey, String onbrdId, IFormView view) {
        MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
        mobileFormShowParameter.setFormId("hom_navigationbar");
        mobileFormShowParameter.getOpenStyle().setTargetKey(targetKey);
        mobileFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        mobileFormShowParameter.setCustomParam("onbrdid", onbrdId);
        view.showForm(mobileFormShowParameter);
    }

    /**
     * Matches configured groups to tab pages through their page key, renames matching tab pages
     * and hides the rest.
     */
    private void intInfoGroupConfig(InfoGroupConfigEntity infoGroupConfigEntity) {
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        Tuple<List<String>, Map<String, String>> listMapTuple = getEmbedAp();
        List<String> embedList = listMapTuple.item1;
        Map<String, String> embedAp = listMapTuple.item2;
        // 收集配置的page页签
        Set<String> configPageKeys = new HashSet<>(16);
        Map<String, InfoGroupEntity> configPageMaps = new HashMap<>(16);
        // 按信息组第一个字段所在的page归类
        for (InfoGroupEntity infoGroupEntity : infoGroupEntityList) {
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            // get(0) requires every group to have at least one field; if two groups share a
            // first-field page key, the later one replaces the earlier in the map, e.g. groups G1
            // and G2 both on page P leave only G2 for P.
            String pageKey = infoGroupFieldList.get(0).getPageKey();
            configPageMaps.put(pageKey, infoGroupEntity);
            configPageKeys.add(pageKey);
        }
        // Walks the page keys found on the form, so configured groups whose page key has no
        // embedded form are ignored.
        for (String pageKey : embedList) {
            InfoGroupEntity infoGroupEntity = configPageMaps.get(pageKey);
            if (infoGroupEntity == null) {
                continue;
            }
            // scanEmbedKeys adds every key to both the list and the map, so this yields the
            // TabPage key that holds the embedded form.
            String targetKey = embedAp.getOrDefault(pageKey, pageKey);
            String infoGroupName = infoGroupEntity.getInfoGroupName();
            // 更新页签名称
            updateGroupName(targetKey, infoGroupName);
        }
        // 隐藏未配置的页签
        hideNotConfigEmbed(embedAp, configPageKeys);
    }


    /**
     * 分组名称按照配置的实时更新
     */
    private void updateGroupName(String key, String name) {
        // 刷新信息组名称
        Map<String, Object> props = new HashMap<>(1);
        // Replaces the control's "text" metadata with the group name, which is how the tab caption
        // changes.
        props.put("text", new LocaleString(name));
        getView().updateControlMetadata(key, props);
    }

    /**
     * 隐藏没配置信息组的页签
     */
    private void hideNotConfigEmbed(Map<String, String> embedAp, Set<String> configPageKeys) {
        // Example: page keys {A, B, C} on the form and configured keys {A, X} give {B, C}, whose
        // keys and mapped TabPage keys are both hidden; X has no tab and is ignored.
        Set<String> embedPageKeys = embedAp.keySet();
        // 复制页面中定义的页签
        Set<String> difference = new HashSet<>(embedPageKeys);
        // 未配置的信息组
        difference.removeAll(configPageKeys);
        if (!difference.isEmpty()) {
            LOG.info("hideNotConfigEmbed page:{}", difference);
            // 隐藏配置外的page页签
            getView().setVisible(Boolean.FALSE, difference.toArray(new String[0]));
            for (String key : difference) {
                // 隐藏对应的Ap页签
                getView().setVisible(Boolean.FALSE, embedAp.get(key));
                LOG.info("hideNotConfigEmbed page Ap:{}", embedAp.get(key));
            }
        }
    }

    /**
     * 获取页签中的EmbedForm
     */
    private Tuple<List<String>, Map<String, String>> getEmbedAp() {
        // pageKey,apKey
        Map<String, String> embedMap = new HashMap<>(16);
        List<String> embedKeys = new ArrayList<>(16);
        // Cast requires a Tab control with key "tabap"; only its direct TabPage children are
        // examined.
        Tab tabAp = (Tab) getControl("tabap");
        List<Control> items = tabAp.getItems();
        items.forEach(controlAp -> {
            if (controlAp instanceof TabPage) {
                // Ap页签下的只从第一个EmbedForm中拿到页面的id
                List<Control> childItems = ((TabPage) controlAp).getItems();
                // An empty TabPage is skipped, and so is one whose first child is not an
                // EmbedForm; later children are never looked at.
                if (HRCollUtil.isEmpty(childItems)) {
                    return;
                }
                Control childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedForm) {
                    scanEmbedKeys(embedMap, embedKeys, controlAp, childControlAp);
                }
            }
        });
        return Tuple.create(embedKeys, embedMap);
    }

    /**
     * The page key is the EmbedForm's "entity" parameter expression when one exists, otherwise the
     * EmbedForm's own key; either way it maps to the TabPage key.
     */
    private void scanEmbedKeys(Map<String, String> embedMap, List<String> embedKeys, Control controlAp, Control childControlAp) {
        // 配置为动态的场景
        List<EmbedFormShowParamItem> paramItems = ((EmbedForm) childControlAp).getParamItems();
        Optional<EmbedFormShowParamItem> paramItem = paramItems.stream().filter(param -> "entity".equals(param.getKey())).findFirst();
        if (paramItem.isPresent()) {
            String expr = paramItem.get().getExpr();
            // Strips one leading and one trailing double quote, so an expression written as the
            // quoted literal "abc" becomes abc.
            expr = expr.replaceAll("^\"|\"$", "");
            // A repeated page key overwrites the map entry with the later TabPage key but is added
            // to the list again.
            embedMap.put(expr, controlAp.getKey());
            embedKeys.add(expr);
        } else {
            embedMap.put(childControlAp.getKey(), controlAp.getKey());
            embedKeys.add(childControlAp.getKey());
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // Switches to the TabPage mapped to the "pagekey" parameter; an absent or unmapped key
        // leaves the active tab unchanged.
        if (e.getName().equals("activetab")) {
            Tab tab = (Tab) getControl("tabap");
            String pageKey = (String) getView().getFormShowParameter().getCustomParam("pagekey");
            Tuple<List<String>, Map<String, String>> embedAp = getEmbedAp();
            Map<String, String> item2 = embedAp.item2;
            String tabKey = item2.get(pageKey);
            if (HRStringUtils.isNotEmpty(tabKey)) {
                tab.activeTab(tabKey);
            }
        }
    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {

        FormShowParameter showParameter = beforeShowEmbedFormEvent.getShowParameter();
        // Without a model or show parameter no ids can be supplied, so the embedded form is not
        // shown at all.
        if (this.getModel() == null || showParameter == null) {
            beforeShowEmbedFormEvent.setCancel(true);
            LOG.warn("================beforeShowEmbedForm cancel=======================");
            return;
        }
        // Ids read from the bound record let the embedded form load its own data for this
        // onboarding and activity.
        showParameter.setCustomParam("onbrdid", getModel().getDataEntity().getLong("onboard.id"));
        showParameter.setCustomParam("activityid", getModel().getDataEntity().getLong("id"));
        showParameter.setCustomParam("candidate", getModel().getDataEntity().getLong("onboard.candidate.id"));
        showParameter.setCustomParam("basepageid", this.getView().getPageId());
        showParameter.setCustomParam("collectconfighis", getModel().getDataEntity().getLong("collectconfighis.id"));
        // 设置下发操作权限
        showParameter.setHasRight(true);
        showParameter.setCustomParam("FormOperate_SkipAllOpCheckRight", Boolean.TRUE);

        showParameter.setCustomParam("basepageid", this.getView().getPageId());
        // Forwards the host page's viewStatus unchanged so the embedded form can adopt the same
        // mode.
        showParameter.setCustomParam("viewStatus", getView().getFormShowParameter().getCustomParam("viewStatus"));
        EmbedForm embedForm = (EmbedForm) beforeShowEmbedFormEvent.getSource();
        // 关联的tab的key
        String embedFormKey = embedForm.getKey();
        // When the EmbedForm defines no "entity" parameter, its key is used instead, matching the
        // fallback in scanEmbedKeys so the lookup below compares like with like.
        Object embedEntity = beforeShowEmbedFormEvent.getShowParameter().getCustomParam("entity");
        if (HRObjectUtils.isEmpty(embedEntity)) {
            // 设置传参
            beforeShowEmbedFormEvent.getShowParameter().setCustomParam("entity", embedFormKey);
        }
        // Reuses the configuration cached under "config" when present; otherwise it is built and
        // cached here.
        String infoGroupConfigEntityStr = getView().getPageCache().get("config");
        InfoGroupConfigEntity infoGroupConfigEntity;
        if (HRStringUtils.isEmpty(infoGroupConfigEntityStr)) {
            infoGroupConfigEntity = getInfoGroupConfigEntity();
            getView().getPageCache().put("config", SerializationUtils.toJsonString(infoGroupConfigEntity));
        } else {
            infoGroupConfigEntity = SerializationUtils.fromJsonString(infoGroupConfigEntityStr, InfoGroupConfigEntity.class);
        }
        // No configuration means no field setup to hand over, so showing is cancelled.
        if (infoGroupConfigEntity == null) {
            LOG.warn("================infoGroupConfigEntity is null=======================");
            beforeShowEmbedFormEvent.setCancel(true);
            return;
        }
        // 审批日志存入showParameter
        String approveLog = getView().getPageCache().get("approveLog");
        if (HRStringUtils.isNotEmpty(approveLog)) {
            showParameter.setCustomParam("approveLog", approveLog);
        }
        // 通过控件key找到对应的表单id
        String formId = (String) beforeShowEmbedFormEvent.getShowParameter().getCustomParam("entity");
        // "active" is always passed as the string "true", whether or not a group matches.
        showParameter.setCustomParam("active", Boolean.TRUE.toString());
        // 遍历配置数据
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        // Each group's first field is read, so a group with an empty field list would fail here.
        List<InfoGroupEntity> fileterInfoGroupEntityList = infoGroupEntityList.stream().filter(infoGroupEntity ->
                HRStringUtils.equals(infoGroupEntity.getInfoGroupFieldList().get(0).getPageKey(), formId)).collect(Collectors.toList());
        LOG.info("====formId：{} fileterInfoGroupEntityList is : {}====", formId, fileterInfoGroupEntityList);
        if (HRCollUtil.isNotEmpty(fileterInfoGroupEntityList)) {
            // Only the first matching group is used; if none matches, the form opens without field
            // or group parameters and keeps its name.
            InfoGroupEntity infoGroupEntity = fileterInfoGroupEntityList.get(0);
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();

            // 传入信息组字段配置
            showParameter.setCustomParam("fieldConfig", infoGroupFieldList);
            showParameter.setCustomParam("param", infoGroupEntity);

            showParameter.setCustomParam("groupname", infoGroupEntity.getInfoGroupName());
            showParameter.setCustomParam("groupid", infoGroupEntity.getInfoGroupId());

            // The EmbedForm name and its control metadata both take the configured group name.
            embedForm.setName(new LocaleString(infoGroupEntity.getInfoGroupName()));
            // 刷新信息组名称
            updateGroupName(embedForm.getKey(), infoGroupEntity.getInfoGroupName());
            // 设置信息组字段关联的控件
            showParameter.setCustomParam("embedkey", embedForm.getKey());
        }
    }
}

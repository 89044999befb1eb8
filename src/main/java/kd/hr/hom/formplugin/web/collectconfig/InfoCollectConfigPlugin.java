/*
 * Drives the edit form for an information-collection template. The template holds a card entry of
 * information groups, and each group keeps its fields in a flat list (infofieldentity). The user
 * sees and edits that list as three tabbed sub-entries for text, image and attachment fields, next
 * to a list of certificate types. syncEntityFieldToTab splits each group's field list into the
 * tabs on open and after picks, and syncEntityTabToField merges the tabs back before field picks,
 * preview and save. The selected group index is shared through the page cache key
 * "infogroupindex". Toolbar operations are dispatched by key in afterDoOperation and field edits
 * in propertyChanged, which cascades required and approve flags between template, group and field
 * levels.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.CollectDynFormTypeEnum;
import kd.hr.hom.common.enums.InfoGroupCertTypeEnum;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.enums.InfoGroupEnum;

/**
 * Form plugin that also handles F7 lookups on the group and field pickers, clicks on the group and
 * certificate card entries, and confirm dialogs. All of its handlers work on the same form model,
 * page cache and tab controls, so they depend on which group row is currently selected.
 */
public final class InfoCollectConfigPlugin extends HRDataBaseEdit
        implements BeforeF7SelectListener, AfterF7SelectListener, CellClickListener, IConfirmCallBack {
    /**
     * Control key of the label that shows the selected group's display name followed by its field
     * count in parentheses, for example "Contact(4)".
     */
    private static final String LABELAP = "labelap";
    /**
     * Query helper over the template entity, used only to look for another template with the same
     * number or name.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hom_infocollectconfig");
    /**
     * Query helper over the organization entity, used to check that the creating organization
     * still passes the filter in checkOrgId.
     */
    private static final HRBaseServiceHelper ORGHELPER = new HRBaseServiceHelper("bos_org");
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String CREATEORG = "createorg";
    /**
     * Maps each tab page key to the sub-entry shown on it. getFieldEntityKey reads it to find
     * which sub-entry the toolbar acts on, and reCountNum loops over it to count and show or hide
     * the tabs. Because it is a ConcurrentHashMap, iteration follows hash order, not the order of
     * the builder calls.
     */
    Map<String, String> PAGE_ENTITY_MAP = new ConcurrentHashMap<>(ImmutableMap.<String, String>builder()
            .put("tabpagetext", "textentity")
            .put("tabpageimg", "imgentity")
            .put("tabpageattach", "attachentity")
            .build());

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item and click listeners cover the group card row, the group and field operation bars,
        // the main toolbar and the add, edit, up and down buttons.
        this.addItemClickListeners("cardentryrowap", "infogroupop", "infogroupfieldop", "tbmain", "infoconfigop",
                "infogroupadd","infogroupedit");
        this.addClickListeners("cardentryrowap", "infogroupop", "infogroupfieldop", "tbmain", "infoconfigop",
                "infogroupadd","infogroupedit","infogroupup","infogroupdown");
        // Both pickers need both hooks: the before hook narrows the lookup list and sets its
        // caption, and the after hook turns the chosen rows into entry rows.
        BasedataEdit infoGroup = this.getView().getControl("infogroupbd");
        BasedataEdit infoGroupField = this.getView().getControl("infogroupfield");
        infoGroup.addBeforeF7SelectListener(this);
        infoGroup.addAfterF7SelectListener(this);
        infoGroupField.addBeforeF7SelectListener(this);
        infoGroupField.addAfterF7SelectListener(this);
        // Both card entries report clicks to cellClick: one changes the selected group, the other
        // toggles a certificate's check mark.
        CardEntry card = this.getView().getControl("infogroupentity");
        card.addCellClickListener(this);
        CardEntry certentity = this.getView().getControl("certentity");
        certentity.addCellClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Only a new template gets the "new" caption; existing ones keep the caption the platform
        // supplies.
        if (OperationStatus.ADDNEW.equals(e.getFormShowParameter().getStatus())) {
            e.getFormShowParameter().setCaption(ResManager.loadKDString("新增采集信息模板", "InfoCollectConfig_0", "hr-hom-formplugin"));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            DynamicObjectCollection dynamicObjectCollection =
                    this.getModel().getDataEntity(true).
                            getDynamicObjectCollection("infogroupentity");
            // A new record can arrive with no group rows or with a single blank placeholder row.
            // Only in those two cases is the placeholder removed and the default groups loaded, so
            // a new record that already carries groups keeps them.
            if (CollectionUtils.isEmpty(dynamicObjectCollection) ||
                    (dynamicObjectCollection.size() == 1 &&
                            HRObjectUtils.isEmpty(dynamicObjectCollection.get(0).get("infogroup")))) {
                //初始化的时候默认删除第一行
                this.getModel().deleteEntryRow("infogroupentity", 0);
                //预置数据
                this.replayDefault();
            }

            // Runs for every new record, whether or not defaults were loaded.
            this.getModel().setValue("enable", "10");
        }
        // Runs in every status, so certmulbd mirrors the checked certificate rows before binding
        // finishes.
        this.initCertMulBd();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Order matters here. Certificate rows must exist before the tabs are built, and the tabs
        // must be filled before the certificate panel is toggled for the first group.
        this.createCertEntity();
        this.syncEntityFieldToTab();
        this.initCertificateInfo();
        // Group configuration is initialised on a thread-pool task, so form binding does not wait
        // for the service call.
        ThreadPools.executeOnce("groupconfig-update-thread", () -> {
            ICollectService service = ServiceFactory.getService(ICollectService.class);
            service.initBaseCollectGroupConfig();
        }, "hom");
        // The setValue calls made while binding mark the model as modified; clearing the flag
        // stops a freshly opened form from counting as edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * Copies every certificate row whose ischeck flag is set into the multi-basedata field
     * certmulbd. Each new element gets both the referenced certificate type and its id.
     * syncMulBdToEntity later rebuilds certentity from certmulbd.
     */
    private void initCertMulBd() {
        this.getModel().clearNoDataRow();
        DynamicObjectCollection certentity =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("certentity");
        MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity(true).get("certmulbd");
        // Unchecked certificate rows are skipped, so certmulbd holds only the chosen types. For
        // example, three rows with one checked give one element.
        certentity.stream().filter(dynamicObject -> dynamicObject.getBoolean("ischeck")).forEach(dynamicObject -> {
            DynamicObject dy = mulBasedataDynamicObjectCollection.addNew();
            dy.set("fbasedataid", dynamicObject.get("certtype"));
            dy.set("fbasedataid_id", dynamicObject.getLong("certtype_id"));
        });
        this.getModel().getDataEntity(true).set("certmulbd", mulBasedataDynamicObjectCollection);
    }

    /**
     * Rebuilds certentity from certmulbd: all current rows are deleted, then one row is added per
     * element, always marked checked. Certificate types missing from certmulbd therefore disappear
     * from the entry. It runs at the end of syncEntityTabToField, that is, before preview, field
     * picks and save.
     */
    private void syncMulBdToEntity() {
        this.getModel().deleteEntryData("certentity");
        DynamicObjectCollection certentity =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("certentity");
        MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity(true).get("certmulbd");
        mulBasedataDynamicObjectCollection.forEach(dynamicObject -> {
            DynamicObject dy = certentity.addNew();
            dy.set("certtype", dynamicObject.get("fbasedataid"));
            dy.set("ischeck", Boolean.TRUE);
        });
    }

    /**
     * Toggles the certificate panel for the first group, since that row is the one selected after
     * binding. With no groups the number stays empty, which takes the non-certificate branch and
     * hides the panel.
     */
    private void initCertificateInfo() {
        DynamicObjectCollection infogroupbd =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        String infoGroupNumber = "";
        if (!CollectionUtils.isEmpty(infogroupbd)) {
            infoGroupNumber = infogroupbd.get(0).getString("infogroup.number");
        }
        // 点击证件信息
        this.clickCertificateInfo(infoGroupNumber);
    }

    /**
     * Adds one certificate row for each identity certificate type that is enabled, listed in
     * InfoGroupCertTypeEnum and not yet present. Running it again after rows exist adds nothing
     * new.
     */
    private void createCertEntity() {
        DynamicObjectCollection certEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("certentity");
        // A blank first row, the platform's default, is removed so it is neither counted as
        // present nor kept as an empty certificate.
        if (!CollectionUtils.isEmpty(certEntity)
                && HRObjectUtils.isEmpty(certEntity.get(0).getDynamicObject("certtype"))) {
            //初始化的时候默认删除第一行
            this.getModel().deleteEntryRow("certentity", 0);
        }
        // Ids of the certificate types already on rows. These are excluded from the query so that
        // no type is listed twice.
        List<Long> certTypeOrigIds =
                certEntity.stream().filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("certtype")))
                        .map(dynamicObject -> dynamicObject.getLong("certtype.id")).collect(Collectors.toList());
        // The candidate set is limited to the ids declared by the enum; the query then intersects
        // it with the stored types.
        List<Long> certTypeIdList =
                Arrays.stream(InfoGroupCertTypeEnum.values()).map(InfoGroupCertTypeEnum::getId).collect(Collectors.toList());

        // Example: the enum lists three ids and one is already on a row. The query returns at most
        // the two remaining enabled identity types, and two rows are created.
        DynamicObject[] ids = CollectConfigRepository.queryCredentialsType("id,name",
                new QFilter[] {new QFilter("isidentity", "=", Boolean.TRUE),new QFilter("enable", "=", "1")
                        ,new QFilter("id","in",certTypeIdList)
                        ,new QFilter("id","not in",certTypeOrigIds)});
        // Nothing to add, so no empty batch of rows is created.
        if (HRArrayUtils.isEmpty(ids)) {
            return;
        }
        // Rows are created in one batch, and each returned index gets the queried type at the same
        // position in the result array.
        int[] certentities = this.getModel().batchCreateNewEntryRow("certentity", ids.length);
        IntStream.range(0, certentities.length).forEach(index -> this.getModel().setValue("certtype",
                ids[index], certentities[index]));
    }

    /**
     * Handles clicks on both card entries; other sources are ignored.
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

        if (cellClickEvent.getSource() instanceof CardEntry) {
            CardEntry cardEntry = (CardEntry) cellClickEvent.getSource();
            String key = cardEntry.getKey();
            // A click anywhere on a certificate card flips its ischeck flag. There is no separate
            // checkbox to hit.
            if ("certentity".equals(key)) {
                int row = cellClickEvent.getRow();
                boolean ischeck = (boolean) this.getModel().getValue("ischeck", row);
                this.getModel().setValue("ischeck", !ischeck, row);
            } else if ("infogroupentity".equals(key)) {
                //信息组
                EntryGrid entryGrid = this.getControl("infogroupentity");
                // The first selected group index goes into the page cache because deleteEntry,
                // closedCallBack and syncEntityFieldToTab read it from there, not from the grid.
                // reCountNum then refreshes the tabs, the label and the header flags for that
                // group.
                int[] selectRows = entryGrid.getSelectRows();
                if (selectRows.length > 0) {
                    this.getPageCache().put("infogroupindex",String.valueOf(selectRows[0]));
                    //选择一行
                    this.reCountNum();
                }
            }
        }
    }

    /**
     * Only the donothing_save operation is checked here; cancelling it also stops barSave, which
     * afterDoOperation would otherwise run.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            String operateKey = donothing.getOperateKey();
            // The bank-group rule reads infofieldentity, so it sees tab edits only once
            // syncEntityTabToField has copied them there.
            if ("donothing_save".equals(operateKey)) {
                boolean result = this.checkBankInfoGroup();
                if (!result) {
                    String msg = ResManager.loadKDString("银行卡信息组中，账户名、银行账号、开户银行为必填项，请修改配置。",
                            "InfoCollectConfigPlugin_0", "hr-hom-formplugin");
                    this.getView().showTipNotification(msg);
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * Returns true when the template has no bank-info group. Otherwise it returns true only if
     * that group's field list contains every field in BANK_MUST_FIELD and each of those fields is
     * marked required. Example: required ids {a,b,c} and group fields {a,b,c,d} with c not marked
     * required gives false.
     */
    private boolean checkBankInfoGroup() {
        DynamicObjectCollection infogroup =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        Optional<DynamicObject> first =
                infogroup.stream().filter(dynamicObject1 -> InfoGroupEnum.BANK_INFO.getNumber().equals(dynamicObject1.get("infogroup.number"))).findFirst();
        // A template without a bank-info group always passes this check.
        if (!first.isPresent()) {
            return true;
        }
        DynamicObject dynamicObject = first.get();
        List<Long> fieldList = dynamicObject.getDynamicObjectCollection("infofieldentity")
                .stream().map(field -> field.getLong("field.id"))
                .collect(Collectors.toList());
        // Missing any required field fails at once, before the flags are looked at.
        if (!fieldList.containsAll(InfoGroupFieldConstants.BANK_MUST_FIELD)) {
            return false;
        }
        // Fields outside BANK_MUST_FIELD may be optional; only the required ones must have
        // fieldmustinput set.
        return dynamicObject.getDynamicObjectCollection("infofieldentity")
                .stream().filter(field -> InfoGroupFieldConstants.BANK_MUST_FIELD.contains(field.getLong("field.id")))
                .allMatch(field -> field.getBoolean("fieldmustinput"));
    }

    /**
     * Runs the follow-up for each donothing operation once the platform has finished it.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed operation result stops the dispatch. A null result is treated as success and
        // still dispatches.
        if (!HRObjectUtils.isEmpty(operationResult) && !operationResult.isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Maps operation keys to handlers; any key not listed falls through to an empty runnable
        // and does nothing.
        Map<String, Runnable> map = new HashMap<>();
        map.put("donothing_infogroupadd", this::infoGroupAddOp);
        map.put("donothing_infogroupedit", this::infoGroupEditOp);
        map.put("donothing_fieldadd", this::infoGroupFieldAdd);
        map.put("donothing_fieldremove", this::infoGroupFieldRemove);
        map.put("donothing_fieldtop", this::infoGroupFieldTop);
        map.put("donothing_fieldfoot", this::infoGroupFieldFoot);
        map.put("donothing_fieldup", this::infoGroupFieldUp);
        map.put("donothing_fielddown", this::infoGroupFieldDown);
        map.put("donothing_replaydefault", this::replayDefaultClick);
        map.put("donothing_preview", this::preView);
        map.put("donothing_deleteentry", this::deleteEntry);
        map.put("donothing_save", this::barSave);
        map.getOrDefault(operateKey, () -> {
        }).run();
    }

    /**
     * Runs only after the save operation has passed beforeDoOperation. It writes the record,
     * requests a number from the code rule, clears the modified flag and closes the view. Clearing
     * the flag before closing keeps the close from being treated as leaving unsaved changes.
     */
    private void barSave() {
        this.saveBar();
        this.getRuleCode();
        this.getModel().setDataChanged(false);
        this.getView().close();
    }

    /**
     * Reselects a group row after a group deletion, using the index cached in "infogroupindex".
     * That key must already be present, because it is parsed without a fallback.
     */
    private void deleteEntry() {
        EntryGrid entryGrid = this.getControl("infogroupentity");
        String infogroupindex = this.getPageCache().get("infogroupindex");
        int index = Integer.parseInt(infogroupindex);
        EntryData entryData = entryGrid.getEntryData(1, index,
                index + 1, 0, 0, 0, Boolean.FALSE);
        // If no row remains at the cached index and it is not the first, the previous row is
        // selected. Example: three groups, the third (index 2) deleted, so index 1 is selected.
        if (HRArrayUtils.isEmpty(entryData.getDataEntitys()) && index > 0) {
            entryGrid.selectRows(index - 1);
        } else {
            entryGrid.selectRows(Integer.parseInt(infogroupindex));
        }
        // With no groups left, the field panels, tabs and certificate panel are hidden;
        // addInfoGroupDb and replayDefault show them again.
        if (entryGrid.getEntryData().getDataEntitys().length == 0) {
            //为空
            this.getView().setVisible(Boolean.FALSE, "flexpanelap7", "flexpanelap3", "tabap", "flexpanelap81");
        }
    }

    /**
     * Asks for confirmation only; the reset itself runs in confirmCallBack under the
     * "replaydefault" callback id.
     */
    private void replayDefaultClick() {
        String remark = ResManager.loadKDString("恢复默认配置会重置您当前已经操作的信息组和字段，是否确认恢复默认配置？",
                "InfoCollectConfig_12", "hr-hom-formplugin");
        this.getView().showConfirm(remark, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("replaydefault"));
    }

    /**
     * Looks up the code rule for this entity type and data entity with no organization id, then
     * asks the code rule service for a number.
     */
    private void getRuleCode() {
        String entityId = this.getModel().getDataEntityType().getName();

        DynamicObject dataInfo = this.getModel().getDataEntity();
        String orgId = null;
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(entityId, dataInfo, orgId);

        CodeRuleServiceHelper.getNumber(codeRule, dataInfo);

    }

    /**
     * Double-clicking a certificate card flips its ischeck flag in the same way as a single click.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {


        if (cellClickEvent.getSource() instanceof CardEntry) {
            CardEntry cardEntry = (CardEntry) cellClickEvent.getSource();
            String key = cardEntry.getKey();
            if ("certentity".equals(key)) {
                int row = cellClickEvent.getRow();
                boolean ischeck = (boolean) this.getModel().getValue("ischeck", row);
                this.getModel().setValue("ischeck", !ischeck, row);
            }
        }
    }

    /**
     * Refreshes everything tied to the selected group. It counts the rows in each tab sub-entry,
     * shows or hides each tab and sets its caption with the count, toggles the certificate panel,
     * updates the label and display name with the total, copies the group flags into the header
     * checkboxes and locks the checkboxes of metadata-required fields. Finally it activates the
     * first non-empty tab unless a preview has just run.
     */
    private void reCountNum() {
        EntryGrid entryGrid = this.getControl("infogroupentity");
        // With no selection the first group is used, so at least one group row must exist.
        int rowIndex = 0;
        if (entryGrid.getSelectRows().length != 0) {
            rowIndex = entryGrid.getSelectRows()[0];
        }
        // Collects the keys of non-empty tabs in map iteration order; the first key is the tab
        // activated at the end.
        Queue<String> queue = new LinkedList<>();
        DynamicObjectCollection infogroupbd =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        int amount = 0;
        // Example: 3 text, 0 image and 2 attachment rows. The image tab is hidden, the captions
        // show (3), (0) and (2), and the total is 5, so the label reads "Name(5)".
        for (Map.Entry<String, String> entry : this.PAGE_ENTITY_MAP.entrySet()) {
            DynamicObjectCollection infogroupfield = infogroupbd.get(rowIndex).getDynamicObjectCollection(entry.getValue());
            amount = amount + infogroupfield.size();
            TabPage tabPage = this.getControl(entry.getKey());
            // Empty tabs are hidden rather than shown with a zero count.
            boolean isExit = ((infogroupfield.size() != 0));
            this.getView().setVisible(isExit, entry.getKey());
            if (isExit) {
                queue.offer(entry.getKey());
            }
            if ("tabpagetext".equals(entry.getKey())) {
                tabPage.setText(new LocaleString(
                        String.format(ResManager.loadKDString("文本类信息(%s)", "InfoCollectConfig_1", "hr-hom-formplugin"),
                                infogroupfield.size())));
            } else if ("tabpageimg".equals(tabPage.getKey())) {
                tabPage.setText(new LocaleString(
                        String.format(ResManager.loadKDString("图片类信息(%s)", "InfoCollectConfig_2", "hr-hom-formplugin"),
                                infogroupfield.size())));
            } else if ("tabpageattach".equals(tabPage.getKey())) {
                tabPage.setText(new LocaleString(
                        String.format(ResManager.loadKDString("附件类信息(%s)", "InfoCollectConfig_3", "hr-hom-formplugin"),
                                infogroupfield.size())));
            }
        }
        // The certificate group gets its dedicated panel and loses the add and remove buttons.
        String infoGroupNumber = infogroupbd.get(rowIndex).getString("infogroup.number");
        // 点击证件信息
        this.clickCertificateInfo(infoGroupNumber);
        Label labelap = this.getControl(LABELAP);
        labelap.setText(infogroupbd.get(rowIndex).getLocaleString("infogroupname").getLocaleValue() + "(" + amount + ")");
        // The modified flag is read before the display writes below and is consulted after them.
        boolean dataChanged = this.getModel().getDataChanged();

        this.getModel().setValue("infogroupnameshow", infogroupbd.get(rowIndex).getString("infogroupname") + "(" + amount + ")", rowIndex);
        this.getModel().setValue("infofieldinput",
                infogroupbd.get(rowIndex).getBoolean("infomustinput"));
        this.getModel().setValue("infofieldapprove",
                infogroupbd.get(rowIndex).getBoolean("infoapprove"));
        this.getModel().setValue("groupmustinput",
                infogroupbd.get(rowIndex).getBoolean("infogroupmustinput"));

        //设置状态
        infogroupbd.get(rowIndex).getDataEntityState().setBizChanged(5, false);
        infogroupbd.get(rowIndex).getDataEntityState().setBizChanged(2, false);

        // Clears the business-changed marks at these property indexes on the header entity, as the
        // two calls above do for the group row.
        this.getModel().getDataEntity().getDataEntityState().setBizChanged(37, false);
        this.getModel().getDataEntity().getDataEntityState().setBizChanged(39, false);
        this.setEnableField(infogroupbd, rowIndex);
        if (!dataChanged) {
            this.getView().getModel().setDataChanged(false);
        }
        // preView leaves "fromOp" in the cache. It is consumed once here, and the tab switch is
        // skipped for that one refresh.
        String fromOp = this.getPageCache().get("fromOp");
        if (HRStringUtils.equals(fromOp, "donothing_preview")) {
            this.getPageCache().remove("fromOp");
            return;
        }
        // When every tab is empty the queue is empty and poll returns null.
        Tab tab = this.getControl("tabap");
        tab.activeTab(queue.poll());
    }

    /**
     * Disables the must-input checkbox for each field in the selected group's three tab
     * sub-entries whose field number the collect service reports as required by the group entity's
     * metadata. A group without an entity number has an empty required set, so all checkboxes stay
     * editable.
     */
    private void setEnableField(DynamicObjectCollection infogroupbd, int rowIndex) {
        //判断是否是必填数据 弄成不可编辑
        DynamicObject entryDy = infogroupbd.get(rowIndex);
        String entityNumber = entryDy.getString("infogroup.entitynumber");
        Set<String> mustField;
        // The required set comes from the service, keyed by the group's entity number; the same
        // lookup appears in infoGroupInput, infoFieldInput and syncEntityFieldToTab.
        if (HRStringUtils.isEmpty(entityNumber)) {
            mustField = Sets.newHashSet();
        } else {
            Map<String, Set<String>> allMustInputField =
                    ServiceFactory.getService(ICollectService.class).getAllMustInputField(Sets.newHashSet(entityNumber));
            mustField = allMustInputField.get(entityNumber);
        }
        // Row positions in the sub-entries match the row indexes passed to setEnable, so the i-th
        // field's checkbox is the one locked.
        DynamicObjectCollection textEntity = entryDy.getDynamicObjectCollection("textentity");
        for (int i = 0; i < textEntity.size(); i++) {
            DynamicObject dy = textEntity.get(i);
            DynamicObject textField = dy.getDynamicObject("textfield");
            String fieldNumber = textField.getString("fieldnumber");
            boolean isMust = mustField.contains(fieldNumber);
            this.getView().setEnable(!isMust, i, "textinput");
        }

        DynamicObjectCollection imgEntity = entryDy.getDynamicObjectCollection("imgentity");
        for (int i = 0; i < imgEntity.size(); i++) {
            DynamicObject dy = imgEntity.get(i);
            DynamicObject textField = dy.getDynamicObject("imgfield");
            String fieldNumber = textField.getString("fieldnumber");
            boolean isMust = mustField.contains(fieldNumber);
            this.getView().setEnable(!isMust, i, "imginput");
        }

        DynamicObjectCollection attachEntity = entryDy.getDynamicObjectCollection("attachentity");
        for (int i = 0; i < attachEntity.size(); i++) {
            DynamicObject dy = attachEntity.get(i);
            DynamicObject textField = dy.getDynamicObject("attachfield");
            String fieldNumber = textField.getString("fieldnumber");
            boolean isMust = mustField.contains(fieldNumber);
            this.getView().setEnable(!isMust, i, "attachinput");
        }
    }

    /**
     * The certificate group gets the certificate panel and loses the add and remove buttons. Every
     * other number, including an empty one, restores the buttons and hides the panel.
     */
    private void clickCertificateInfo(String infoGroupNumber) {
        //证件信息特殊
        if (InfoGroupEnum.CERTIFICATE_INFO.getNumber().equals(infoGroupNumber)) {
            //隐藏相关按钮
            this.getView().setVisible(Boolean.FALSE, "fieldadd", "fieldremove");
            //显示证件信息框
            this.getView().setVisible(Boolean.TRUE, "flexpanelap7");
        } else {
            //显示相关按钮
            this.getView().setVisible(Boolean.TRUE, "fieldadd", "fieldremove");
            //隐藏证件信息框
            this.getView().setVisible(Boolean.FALSE, "flexpanelap7");
        }
    }

    /**
     * Narrows the lookup list before a picker opens. The group picker hides groups already on the
     * template. The field picker lists only fields of the selected group that are not yet added
     * and not on the configured blacklist.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        String name = property.getName();
        if ("infogroupbd".equals(name)) {
            // 过滤已有的信息组
            DynamicObjectCollection infogroupbd =
                    this.getModel().getDataEntity(true).
                            getDynamicObjectCollection("infogroupentity");

            // Rows without a group are skipped. Example: groups with ids 7 and 9 already added
            // leave the filter "id not in (7, 9)".
            List<Long> idList = infogroupbd.stream().filter(
                    item -> !HRObjectUtils.isEmpty(item.getDynamicObject("infogroup")))
                    .map(item -> item.getDynamicObject("infogroup").getLong("id")).collect(Collectors.toList());
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "not in", idList));
            String captionStr = ResManager.loadKDString("信息采集配置", "InfoCollectConfig_13", "hr-hom-formplugin");
            beforeF7SelectEvent.getFormShowParameter().setCaption(captionStr);
        } else if ("infogroupfield".equals(name)) {
            // 过滤已有的信息组字段
            this.syncEntityTabToField();
            EntryGrid entryGrid = this.getControl("infogroupentity");
            int[] selectRows = entryGrid.getSelectRows();
            // A group row must be selected; the first selected row is the group whose fields are
            // offered.
            DynamicObject dynamicObject =
                    this.getModel().getDataEntity(true).
                            getDynamicObjectCollection("infogroupentity").get(selectRows[0]);
            long infoGroupId = dynamicObject.getLong("infogroup.id");
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("infofieldentity");
            List<Long> infoGroupFieldId = dynamicObjectCollection.stream().map(dy -> dy.getLong("field.id")).collect(Collectors.toList());
            // Restricts the list to fields of this group and leaves out fields it already has.
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "not in", infoGroupFieldId).and(new QFilter("infogroup",
                    "=", infoGroupId)));
            // The blacklist comes from the configuration service, and it filters by field number,
            // not by id.
            Set<String> blackList = ServiceFactory.getService(IHomConfigDomainService.class).getConfigSet(null, "", "info_group_config_field_blacklist");
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("fieldnumber", "not in", blackList));

            String captionStr = MessageFormat.format(ResManager.loadKDString("添加{0}字段", "InfoCollectConfig_8", "hr-hom-formplugin"), (dynamicObject.getString("infogroupname")));
            beforeF7SelectEvent.getFormShowParameter().setCaption(captionStr);


        }
    }

    /**
     * Turns fields chosen in the multi-select field picker into entries of the selected group;
     * other pickers are ignored here.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        Object source = afterF7SelectEvent.getSource();
        if (source instanceof MulBasedataEdit) {
            MulBasedataEdit field = (MulBasedataEdit) source;
            if ("infogroupfield".equals(field.getKey())) {
                // Each selected row's primary key is taken as a Long field id. An empty selection
                // returns before any row is created.
                List<Long> ids = afterF7SelectEvent.getListSelectedRowCollection().stream()
                        .map(fieldId -> (Long) fieldId.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                if (ids.size() == 0) {
                    return;
                }
                // The new infofieldentity rows belong to the selected group. Each one inherits
                // that group's current must-input and approve flags, read through checkOneRowSel.
                int[] fieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", ids.size());
                IntStream.range(0, fieldIndex.length)
                        .forEach(fi -> {
                            this.getModel().setValue("field", ids.get(fi), fieldIndex[fi]);
                            EntryGrid entryGrid = this.getControl("infogroupentity");
                            int[] selectRows = entryGrid.getSelectRows();
                            int currentRow = 0;
                            if (selectRows.length != 0) {
                                currentRow = selectRows[0];
                            }
                            this.getModel().setValue("fieldmustinput", this.checkOneRowSel("infomustinput", currentRow), fieldIndex[fi]);
                            this.getModel().setValue("fieldapprove", this.checkOneRowSel("infoapprove", currentRow), fieldIndex[fi]);
                        });
                // The tabs are rebuilt from the updated field list, so the new fields appear on
                // the tab that matches their type.
                this.syncEntityFieldToTab();
                // Clearing the picker leaves it empty for the next pick; propertyChanged has no
                // handler for this key, so the reset triggers nothing.
                this.getModel().setValue("infogroupfield", null);
            }
        }
    }

    /**
     * Receives the result of dialogs opened by this form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A dialog closed without returning data changes nothing.
        if (Objects.isNull(returnData)) {
            return;
        }
        // The edit dialog returns an object carrying the new name. It is written to the group row
        // at the cached index, and that row is selected again.
        if ("infogroupedit".equals(actionId)) {
            DynamicObject dynamicObject = (DynamicObject) returnData;
            ILocaleString infogroupname = dynamicObject.getLocaleString("infogroupname");
            String infogroupindex = this.getPageCache().get("infogroupindex");
            this.getModel().setValue("infogroupname", infogroupname,
                    Integer.parseInt(infogroupindex));
            EntryGrid entryGrid = this.getControl("infogroupentity");
            entryGrid.selectRows(Integer.parseInt(infogroupindex));
        }
    }

    /**
     * Reads a boolean flag of the group at selRow. When the group collection has fewer rows than
     * selRow it returns true instead of reading a row.
     */
    private boolean checkOneRowSel(String key, int selRow) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("infogroupentity");

        if (collection.size() < selRow) {
            return true;
        }
        return collection.get(selRow).getBoolean(key);
    }

    /**
     * Handles answers to the field-removal and reset-to-defaults confirmations, acting only when
     * the user answers yes.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("fieldremove".equals(messageBoxClosedEvent.getCallBackId()) && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            String fieldEntityKey = this.getFieldEntityKey();
            // Only selected rows whose fields are not required by metadata are removed. Example:
            // three rows selected, one of them metadata-required, so two are deleted.
            int[] notMustInputFiled = this.getNotMustInputFiled();
            // When every selected row is metadata-required, the user is told to clear the
            // requirement in the metadata first, and no row is removed.
            if (notMustInputFiled.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("元数据设置为必填，需要先在元数据设置里去掉必填后再删除字段。", "InfoCollectConfigPlugin_2", "hr-hom-formplugin"));
                return;
            }
            // Rows are removed from the sub-entry on the current tab, and the tab counts and label
            // are then recounted.
            this.getModel().deleteEntryRows(fieldEntityKey, notMustInputFiled);
            this.reCountNum();
        }
        // Resets all groups, fields and certificate types to the stored defaults.
        if ("replaydefault".equals(messageBoxClosedEvent.getCallBackId()) && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            this.replayDefault();
        }
    }

    /**
     * Returns the row indexes of the selected rows on the current tab whose field is not required
     * by metadata. A first pass collects the field objects so all their page ids can be looked up
     * in one service call. A second pass compares each row's field number with the required set
     * for its page id.
     */
    private int[] getNotMustInputFiled() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        int[] selectRows = subEntryGrid.getSelectRows();
        List<DynamicObject> selectRowsList = new ArrayList<>(16);
        String fieldName;
        // Each tab's sub-entry holds its field reference in a different column; any other key
        // falls back to the text column.
        if (HRStringUtils.equals(fieldEntityKey, "imgentity")) {
            fieldName = "imgfield";
        } else if (HRStringUtils.equals(fieldEntityKey, "attachentity")) {
            fieldName = "attachfield";
        } else {
            fieldName = "textfield";
        }
        // Rows that are missing or have no field are skipped in both passes, so they are never
        // returned.
        for (int selectRow : selectRows) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity(fieldEntityKey, selectRow);
            if (dynamicObject == null || HRObjectUtils.isEmpty(dynamicObject.getDynamicObject(fieldName))) {
                continue;
            }
            selectRowsList.add(dynamicObject.getDynamicObject(fieldName));
        }
        // One service call returns the required field numbers for each page id.
        Map<String, Set<String>> allMustInputField =
                ServiceFactory.getService(ICollectService.class)
                        .getAllMustInputField(selectRowsList.stream().map(d -> d.getString("pageid"))
                                .collect(Collectors.toSet()));
        List<Integer> notMustInputFiled = new ArrayList<>(16);

        for (int selectRow : selectRows) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity(fieldEntityKey, selectRow);
            if (dynamicObject == null || HRObjectUtils.isEmpty(dynamicObject.getDynamicObject(fieldName))) {
                continue;
            }
            DynamicObject textField = dynamicObject.getDynamicObject(fieldName);
            String fieldNumber = textField.getString("fieldnumber");
            String pageId = textField.getString("pageid");
            // The required set is looked up by the field's own page id, so fields from different
            // pages are judged separately.
            Set<String> mustInputs = allMustInputField.get(pageId);
            if (!mustInputs.contains(fieldNumber)) {
                notMustInputFiled.add(selectRow);
            }
        }
        return notMustInputFiled.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Stamps the current user and time as modifier and modification time, then writes the whole
     * data entity through the common repository.
     */
    private void saveBar() {
        this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
        this.getModel().setValue("modifytime", new Date());
        HomCommonRepository.updateDynamicObject("hom_infocollectconfig", this.getModel().getDataEntity());

    }

    /**
     * Merges the tab edits into the field lists and converts the data entity into a configuration
     * object through the collect service. That object is passed to the preview form, which opens
     * read-only in a new main tab.
     */
    private void preView() {
        this.syncEntityTabToField();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity);
        // Without at least one group there is nothing to show, so the user is told to add one and
        // no form opens.
        if (CollectionUtils.isEmpty(infoGroupConfigEntity.getInfoGroupEntityList())) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少添加一个信息组。", "InfoCollectConfig_4", "hr-hom-formplugin"));
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_infogroupdynpreview");
        formShowParameter.setCaption(ResManager.loadKDString("预览模板", "InfoCollectConfig_5", "hr-hom-formplugin"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParam("config", infoGroupConfigEntity);
        formShowParameter.setCustomParam("formtype", CollectDynFormTypeEnum.PRE_VIEW.getFormType());
        this.getView().showForm(formShowParameter);
        // Marks that the preview has run; reCountNum reads this key and clears it.
        this.getPageCache().put("fromOp", "donothing_preview");
    }

    /**
     * Replaces all groups and certificate types with the stored defaults. Each default
     * configuration row gives a group in entitykey and a comma-separated list of field references
     * in entityvalue. Every resulting group starts with all must-input and approve flags switched
     * on.
     */
    private void replayDefault() {
        // 显示信息组
        this.getView().setVisible(Boolean.TRUE, "flexpanelap7", "flexpanelap3", "tabap", "flexpanelap81");
        // All groups and certificate rows are cleared, and blank rows are dropped, before the
        // defaults and certificate types are created again.
        this.getModel().deleteEntryData("infogroupentity");
        this.getModel().deleteEntryData("certentity");
        this.getModel().clearNoDataRow();
        this.createCertEntity();
        Label labelAp = this.getControl("labelap");
        // One group row is created per default configuration row, in the order the repository
        // returns them.
        DynamicObjectCollection infoGroupConfigDefaultList = HomConfigRepository.queryConfigEntityByBusinessKey("info_group_config_default");
        EntryGrid entryGrid = this.getControl("infogroupentity");
        //默认选中第一行
        this.getPageCache().put("infogroupindex", "0");
        int count = infoGroupConfigDefaultList.size();
        int[] rowIndex = this.getModel().batchCreateNewEntryRow("infogroupentity", count);
        IntStream.range(0, count)
                .forEach(index -> {
                    DynamicObject infoGroupConfigDefault = infoGroupConfigDefaultList.get(index);
                    // The group is set from the configuration's entitykey, then read back as a
                    // loaded object so its name and must-input flag can be copied.
                    this.getModel().setValue("infogroup", infoGroupConfigDefault.getString("entitykey"), rowIndex[index]);
                    DynamicObject infoGroup = (DynamicObject) this.getModel().getValue("infogroup", rowIndex[index]);
                    this.getModel().setValue("infogroupname", infoGroup.getLocaleString("name"), rowIndex[index]);
                    this.getModel().setValue("infogroupmustinput", infoGroup.get("infogroupmustinput"), rowIndex[index]);
                    String entityValue = infoGroupConfigDefault.getString("entityvalue");
                    // Example: an entityvalue of three comma-separated references gives three
                    // field rows, and the display name reads "Name(3)".
                    String[] infoGroupFieldArr = entityValue.split(",");
                    String infoGroupNameShow = infoGroup.getString("name") + "(" + infoGroupFieldArr.length + ")";
                    this.getModel().setValue("infogroupnameshow", infoGroupNameShow, rowIndex[index]);
                    //index刚好对应选择的index
                    entryGrid.selectRows(rowIndex[index]);
                    //删除默认第一行
                    this.getModel().deleteEntryRow("infofieldentity", 0);
                    // The row selected just above is the parent of these field rows; the blank
                    // first field row is removed before the field references from the
                    // configuration are filled in.
                    int[] fieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", infoGroupFieldArr.length);
                    IntStream.range(0, fieldIndex.length).forEach(fi ->
                            this.getModel().setValue("field", infoGroupFieldArr[fi], fieldIndex[fi])
                    );
                    labelAp.setText(infoGroup.getLocaleString("name").getLocaleValue() + "(" + infoGroupFieldArr.length + ")");
                });
        // After the loop the first group is selected again, since the loop left the last one
        // selected.
        entryGrid.selectRows(0);
        // Template, group and field flags are all switched on, so every default field starts as
        // required and needing approval.
        this.getModel().setValue("mustinput", Boolean.TRUE);
        this.getModel().setValue("approve", Boolean.TRUE);
        this.getModel().setValue("infogroupinput", Boolean.TRUE);
        this.getModel().setValue("infogroupapprove", Boolean.TRUE);
        this.getModel().setValue("infofieldinput", Boolean.TRUE);
        this.getModel().setValue("infofieldapprove", Boolean.TRUE);
        // Blank rows are cleared before the field lists are split into the tabs.
        this.getModel().clearNoDataRow();
        this.syncEntityFieldToTab();
    }

    /**
     * Applies the template-level required flag to everything. It sets the header and group
     * checkboxes, then, for every group, sets each tab row's must-input to true if metadata
     * requires the field or the flag is on. Finally it sets the group's own flag. Example: with
     * the flag off, a metadata-required field still stays true.
     */
    private void infoGroupInput() {
        boolean infogroupinput = this.getModel().getDataEntity().getBoolean("infogroupinput");
        this.getModel().setValue("mustinput", infogroupinput);
        this.getModel().setValue("infofieldinput", infogroupinput);
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        // The four-argument setValue needs the parent group index; the counter sits in an
        // AtomicReference because the lambda cannot change a local int.
        AtomicReference<Integer> fatherIndex = new AtomicReference<>(0);
        dynamicObjectCollection.forEach(dynamicObject -> {
            String entityNumber = dynamicObject.getString("infogroup.entitynumber");
            Set<String> mustField;
            if (HRStringUtils.isEmpty(entityNumber)) {
                mustField = Sets.newHashSet();
            } else {
                Map<String, Set<String>> allMustInputField =
                        ServiceFactory.getService(ICollectService.class).getAllMustInputField(Sets.newHashSet(entityNumber));
                mustField = allMustInputField.get(entityNumber);
            }
            DynamicObjectCollection dynamicObjectCollectionText = dynamicObject.getDynamicObjectCollection("textentity");
            IntStream.range(0, dynamicObjectCollectionText.size()).forEach(index -> {
                String fileNumber = dynamicObjectCollectionText.get(index).getString("textfield.fieldnumber");
                boolean containFieldNumber = mustField.contains(fileNumber);
                // The last argument is the parent group row, so every group's sub-entry is
                // updated, not just the selected one.
                this.getModel().setValue("textinput", containFieldNumber || infogroupinput, index, fatherIndex.get());
            });
            DynamicObjectCollection dynamicObjectCollectionImg = dynamicObject.getDynamicObjectCollection("imgentity");
            IntStream.range(0, dynamicObjectCollectionImg.size()).forEach(index -> {
                String fileNumber = dynamicObjectCollectionImg.get(index).getString("imgfield.fieldnumber");
                boolean containFieldNumber = mustField.contains(fileNumber);
                this.getModel().setValue("imginput", containFieldNumber || infogroupinput, index, fatherIndex.get());
            });

            DynamicObjectCollection dynamicObjectCollectionAttach = dynamicObject.getDynamicObjectCollection("attachentity");
            IntStream.range(0, dynamicObjectCollectionAttach.size()).forEach(index -> {
                String fileNumber = dynamicObjectCollectionAttach.get(index).getString("attachfield.fieldnumber");
                boolean containFieldNumber = mustField.contains(fileNumber);
                this.getModel().setValue("attachinput", containFieldNumber || infogroupinput, index, fatherIndex.get());
            });
            // Advances the parent index after each group so that the next group's rows are
            // addressed.
            this.getModel()
                    .setValue("infomustinput", infogroupinput, fatherIndex.get());
            fatherIndex.getAndSet(fatherIndex.get() + 1);
        });
    }

    /**
     * Applies the group-level required checkbox to the selected group only. Turning it off also
     * clears the template-level flags. Turning it on sets them again only when every group's flag
     * is now true. A group row must be selected.
     */
    private void infoFieldInput(int[] selectRows) {
        boolean infoFieldInput = this.getModel().getDataEntity().getBoolean("infofieldinput");
        // Turning one group off means not every group is required, so the template-level flags are
        // cleared at once.
        if (!infoFieldInput) {
            this.getModel().setValue("infogroupinput", infoFieldInput);
            this.getModel().setValue("mustinput", infoFieldInput);
        }
        //设置当前信息组及其字段的必填状态，所有信息组都必填时同步勾选全局必填
        this.getModel().setValue("infomustinput", infoFieldInput, selectRows[0]);
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        // The selected group's fields come from the selected row; the three-argument setValue
        // calls below act on that group's sub-entries.
        DynamicObject dynamicObject = dynamicObjectCollection.get(selectRows[0]);
        String entityNumber = dynamicObject.getString("infogroup.entitynumber");
        Set<String> mustField;
        if (HRStringUtils.isEmpty(entityNumber)) {
            mustField = Sets.newHashSet();
        } else {
            Map<String, Set<String>> allMustInputField =
                    ServiceFactory.getService(ICollectService.class).getAllMustInputField(Sets.newHashSet(entityNumber));
            mustField = allMustInputField.get(entityNumber);
        }
        DynamicObjectCollection dynamicObjectCollectionText = dynamicObject.getDynamicObjectCollection("textentity");
        IntStream.range(0, dynamicObjectCollectionText.size()).forEach(index -> {
            String fileNumber = dynamicObjectCollectionText.get(index).getString("textfield.fieldnumber");
            boolean containFieldNumber = mustField.contains(fileNumber);
            // A field stays required when metadata requires it, even if the group checkbox is
            // cleared.
            this.getModel().setValue("textinput", containFieldNumber || infoFieldInput, index);
        });
        DynamicObjectCollection dynamicObjectCollectionImg = dynamicObject.getDynamicObjectCollection("imgentity");
        IntStream.range(0, dynamicObjectCollectionImg.size()).forEach(index -> {
            String fileNumber = dynamicObjectCollectionImg.get(index).getString("imgfield.fieldnumber");
            boolean containFieldNumber = mustField.contains(fileNumber);
            this.getModel().setValue("imginput", containFieldNumber || infoFieldInput, index);
        });
        DynamicObjectCollection dynamicObjectCollectionAttach = dynamicObject.getDynamicObjectCollection("attachentity");
        IntStream.range(0, dynamicObjectCollectionAttach.size()).forEach(index -> {
            String fileNumber = dynamicObjectCollectionAttach.get(index).getString("attachfield.fieldnumber");
            boolean containFieldNumber = mustField.contains(fileNumber);
            this.getModel().setValue("attachinput", containFieldNumber || infoFieldInput, index);
        });
        // Example: three groups and the last one switched on while the other two are already on,
        // so the template-level flags come back on.
        boolean checkFlag = this.checkAllInfosGroupSel(dynamicObjectCollection, "infomustinput");
        if (checkFlag) {
            this.getModel().setValue("infogroupinput", Boolean.TRUE);
            this.getModel().setValue("mustinput", Boolean.TRUE);
        }
    }

    /**
     * Applies the template-level approve flag to every group and to every tab row within it.
     * Unlike required, no metadata exception applies, so every field ends up with the flag value.
     */
    private void infoGroupApprove() {
        boolean infogroupapprove = this.getModel().getDataEntity().getBoolean("infogroupapprove");
        this.getModel().setValue("infofieldapprove", infogroupapprove);
        this.getModel().setValue("approve", infogroupapprove);
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        // Parent group counter for the four-argument setValue calls, as in infoGroupInput.
        AtomicReference<Integer> fatherIndex = new AtomicReference<>(0);
        dynamicObjectCollection.forEach(dynamicObject -> {
            DynamicObjectCollection dynamicObjectCollectionText = dynamicObject.getDynamicObjectCollection("textentity");
            IntStream.range(0, dynamicObjectCollectionText.size()).forEach(index -> this.getModel().setValue("textapprove",
                    infogroupapprove, index, fatherIndex.get()));
            DynamicObjectCollection dynamicObjectCollectionImg = dynamicObject.getDynamicObjectCollection("imgentity");
            IntStream.range(0, dynamicObjectCollectionImg.size()).forEach(index -> this.getModel().setValue("imgapprove",
                    infogroupapprove, index, fatherIndex.get()));
            DynamicObjectCollection dynamicObjectCollectionAttach = dynamicObject.getDynamicObjectCollection("attachentity");
            IntStream.range(0, dynamicObjectCollectionAttach.size()).forEach(index -> this.getModel().setValue("attachapprove",
                    infogroupapprove, index, fatherIndex.get()));
            this.getModel()
                    .setValue("infoapprove", infogroupapprove, fatherIndex.get());
            fatherIndex.getAndSet(fatherIndex.get() + 1);
        });
    }

    /**
     * Applies the group-level approve checkbox to the selected group's tab rows. It clears the
     * template-level flags when unchecked and sets them again once every group has approve on. A
     * group row must be selected.
     */
    private void infoFieldApprove(int[] selectRows) {
        boolean infoFieldApprove = this.getModel().getDataEntity().getBoolean("infofieldapprove");
        // One group without approval means the template-level approve flags cannot stay on.
        if (!infoFieldApprove) {
            this.getModel().setValue("infogroupapprove", infoFieldApprove);
            this.getModel().setValue("approve", infoFieldApprove);
        }
        this.getModel().setValue("infoapprove", infoFieldApprove, selectRows[0]);
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        DynamicObject dynamicObject = dynamicObjectCollection.get(selectRows[0]);
        DynamicObjectCollection dynamicObjectCollectionText = dynamicObject.getDynamicObjectCollection("textentity");
        IntStream.range(0, dynamicObjectCollectionText.size()).forEach(index ->
                this.getModel().setValue("textapprove", infoFieldApprove, index));
        DynamicObjectCollection dynamicObjectCollectionImg = dynamicObject.getDynamicObjectCollection("imgentity");
        IntStream.range(0, dynamicObjectCollectionImg.size()).forEach(index ->
                this.getModel().setValue("imgapprove", infoFieldApprove, index));
        DynamicObjectCollection dynamicObjectCollectionAttach = dynamicObject.getDynamicObjectCollection("attachentity");
        IntStream.range(0, dynamicObjectCollectionAttach.size()).forEach(index ->
                this.getModel().setValue("attachapprove", infoFieldApprove, index));
        // Restores the template-level flags only if every group now has approve on.
        boolean checkFlag = this.checkAllInfosGroupSel(dynamicObjectCollection, "infoapprove");
        if (checkFlag) {
            this.getModel().setValue("infogroupapprove", Boolean.TRUE);
            this.getModel().setValue("approve", Boolean.TRUE);
        }
    }

    /**
     * True when every row has the flag set; an empty collection returns true.
     */
    private boolean checkAllInfosGroupSel(DynamicObjectCollection collection, String key) {
        for (int i = 0; i < collection.size(); i++) {
            if (!collection.get(i).getBoolean(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits each group's infofieldentity into the text, image and attachment sub-entries. Fields
     * are routed by the field's type, copying the required, approve, remark, display-name, recheck
     * and count attributes. The display name and label are then set with the number of routed
     * fields. Afterwards the cached group is selected again and the group-level checkboxes follow
     * the template-level ones.
     */
    private void syncEntityFieldToTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("infogroupentity");
        EntryGrid entryGrid = this.getControl("infogroupentity");
        // With no groups there is nothing to split, and neither the selection nor the header flags
        // are touched.
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }
        Label labelap = this.getControl(LABELAP);
        IntStream.range(0, dynamicObjectCollection.size()).forEach(index -> {
            //信息组
            DynamicObject dynamicObject = dynamicObjectCollection.get(index);
            // Selecting the row makes it the parent that the sub-entry calls below act on; without
            // it every group's fields would land on one row.
            entryGrid.selectRows(index);
            //删除已有的字段明细信息
            this.getModel().deleteEntryData("textentity");
            // The tabs are cleared first so that running this again does not duplicate rows.
            this.getModel().deleteEntryData("imgentity");
            this.getModel().deleteEntryData("attachentity");
            DynamicObjectCollection infogroupfield = dynamicObject.getDynamicObjectCollection("infofieldentity");
            // Required field numbers from metadata, looked up by the group's entity number; empty
            // when the group has none.
            String entityNumber = dynamicObject.getString("infogroup.entitynumber");
            Set<String> mustField;
            if (HRStringUtils.isEmpty(entityNumber)) {
                mustField = Sets.newHashSet();
            } else {
                Map<String, Set<String>> allMustInputField =
                        ServiceFactory.getService(ICollectService.class).getAllMustInputField(Sets.newHashSet(entityNumber));
                mustField = allMustInputField.get(entityNumber);
            }
            AtomicInteger size = new AtomicInteger(0);
            // A field whose type matches none of the three branches gets no tab row and is not
            // counted.
            infogroupfield.forEach(dy -> {
                boolean fieldMustInput = dy.getBoolean("fieldmustinput");
                // A tab row is required when the stored flag is on or metadata requires the field,
                // so metadata-required fields always show as required.
                boolean containFieldNumber = mustField.contains(dy.getString("field.fieldnumber"));
                if (InfoGroupFieldTypeEnum.TEXT.getFieldType().equals(dy.getString("field.fieldtype"))) {
                    int[] fieldIndex = this.getModel().batchCreateNewEntryRow("textentity", 1);
                    this.getModel().setValue("textfield", dy.getLong("field.id"), fieldIndex[0]);
                    this.getModel().setValue("textinput", containFieldNumber || fieldMustInput, fieldIndex[0]);
                    this.getModel().setValue("textapprove", dy.getBoolean("fieldapprove"), fieldIndex[0]);
                    this.getModel().setValue("textremark", dy.getLocaleString("fieldremark"),
                            fieldIndex[0]);
                    this.getModel().setValue("textnameshow", dy.getLocaleString("fieldnameshow"),
                            fieldIndex[0]);
                    size.getAndIncrement();
                } else if (InfoGroupFieldTypeEnum.IMAGE.getFieldType().equals(dy.getString("field.fieldtype"))) {
                    int[] fieldIndex = this.getModel().batchCreateNewEntryRow("imgentity", 1);
                    this.getModel().setValue("imgfield", dy.getLong("field.id"), fieldIndex[0]);
                    this.getModel().setValue("imginput", containFieldNumber || fieldMustInput, fieldIndex[0]);
                    this.getModel().setValue("imgapprove", dy.getBoolean("fieldapprove"), fieldIndex[0]);
                    this.getModel().setValue("imgremark", dy.getLocaleString("fieldremark"), fieldIndex[0]);
                    this.getModel().setValue("imgrecheck", dy.getString("fieldrecheck"), fieldIndex[0]);
                    this.getModel().setValue("imgnameshow", dy.getLocaleString("fieldnameshow"), fieldIndex[0]);
                    this.getModel().setValue("imgrecheckstand", dy.getLocaleString("fieldrecheckstand"), fieldIndex[0]);
                    size.getAndIncrement();
                } else if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(dy.getString("field.fieldtype"))) {
                    int[] fieldIndex = this.getModel().batchCreateNewEntryRow("attachentity", 1);
                    this.getModel().setValue("attachfield", dy.getLong("field.id"), fieldIndex[0]);
                    this.getModel().setValue("attachinput", containFieldNumber || fieldMustInput, fieldIndex[0]);
                    this.getModel().setValue("attachapprove", dy.getBoolean("fieldapprove"), fieldIndex[0]);
                    this.getModel().setValue("attachremark", dy.getLocaleString("fieldremark"), fieldIndex[0]);
                    this.getModel().setValue("attachcount", dy.getInt("fieldcount"), fieldIndex[0]);
                    this.getModel().setValue("attachnameshow", dy.getLocaleString("fieldnameshow"), fieldIndex[0]);
                    this.getModel().setValue("attachrecheck", dy.getString("fieldrecheck"), fieldIndex[0]);
                    this.getModel().setValue("attachrecheckstand", dy.getLocaleString("fieldrecheckstand"), fieldIndex[0]);
                    size.getAndIncrement();
                }
            });
            // The count in parentheses is the number of routed fields, for example "Name(2)" when
            // two of three fields match a tab type.
            labelap.setText(dynamicObject.getString("infogroupname") + "(" + size.get() + ")");
            this.getModel().setValue("infogroupnameshow", dynamicObject.getString("infogroupname") + "(" + size.get() + ")",
                    index);
            this.getModel().setValue("infofieldinput", dynamicObject.getBoolean("infomustinput"));
            this.getModel().setValue("infofieldapprove", dynamicObject.getBoolean("infoapprove"));
        });
        // Falls back to the first group when nothing is cached and caches "0", so later readers
        // find a value.
        String infogroupindex = this.getPageCache().get("infogroupindex");
        if (HRStringUtils.isEmpty(infogroupindex)) {
            infogroupindex = "0";
            this.getPageCache().put("infogroupindex", "0");
        }
        entryGrid.selectRows(Integer.parseInt(infogroupindex));
        // The group-level checkboxes are set from the template-level mustinput and approve values.
        boolean mustinput = (boolean) this.getModel().getValue("mustinput");
        this.getModel().setValue("infogroupinput", Boolean.valueOf(mustinput));
        boolean approve = (boolean) this.getModel().getValue("approve");
        this.getModel().setValue("infogroupapprove", Boolean.valueOf(approve));
    }


    /**
     * Rebuilds each group's infofieldentity from its three tab sub-entries. Text rows are appended
     * first, then image rows, then attachment rows, so saved order follows tab order within each
     * type and text always comes before image and attachment. It finishes by restoring the
     * selection and rebuilding certentity from certmulbd.
     */
    private void syncEntityTabToField() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("infogroupentity");
        if (dynamicObjectCollection.size() == 0) {
            return;
        }
        EntryGrid entryGrid = this.getControl("infogroupentity");
        // The selection is captured before the loop changes it; at least one row must be selected
        // for the restore at the end.
        int[] selectRows = entryGrid.getSelectRows();
        IntStream.range(0, dynamicObjectCollection.size()).forEach(index -> {
            // Selects the group so that infofieldentity and the batch calls refer to its rows,
            // then empties its field list and drops blank rows.
            entryGrid.selectRows(index);
            this.getModel().deleteEntryData("infofieldentity");
            this.getModel().clearNoDataRow();
            //信息组
            DynamicObject dynamicObject = dynamicObjectCollection.get(index);
            DynamicObjectCollection textEntity = dynamicObject.getDynamicObjectCollection("textentity");
            DynamicObjectCollection imgEntity = dynamicObject.getDynamicObjectCollection("imgentity");
            DynamicObjectCollection attachEntity = dynamicObject.getDynamicObjectCollection("attachentity");
            // Each field row copies the field reference and the tab row's flags and texts. Only
            // image and attachment rows carry recheck data, and only attachment rows carry a
            // count.
            if (!CollectionUtils.isEmpty(textEntity)) {
                int[] textFieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", textEntity.size());
                IntStream.range(0, textFieldIndex.length).forEach(fi -> {
                    DynamicObject dy = textEntity.get(fi);
                    this.getModel().setValue("field", dy.getLong("textfield.id"), textFieldIndex[fi]);
                    this.getModel().setValue("fieldmustinput", dy.getBoolean("textinput"), textFieldIndex[fi]);
                    this.getModel().setValue("fieldapprove", dy.getBoolean("textapprove"), textFieldIndex[fi]);
                    this.getModel().setValue("fieldremark", dy.getLocaleString("textremark"), textFieldIndex[fi]);
                    this.getModel().setValue("fieldnameshow", dy.getLocaleString("textnameshow"), textFieldIndex[fi]);
                });
            }
            if (!CollectionUtils.isEmpty(imgEntity)) {
                int[] imgFieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", imgEntity.size());
                IntStream.range(0, imgFieldIndex.length).forEach(fi -> {
                    DynamicObject dy = imgEntity.get(fi);
                    this.getModel().setValue("field", dy.getLong("imgfield.id"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldmustinput", dy.getBoolean("imginput"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldapprove", dy.getBoolean("imgapprove"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldremark", dy.getLocaleString("imgremark"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldrecheck", dy.getString("imgrecheck"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldnameshow", dy.getLocaleString("imgnameshow"), imgFieldIndex[fi]);
                    this.getModel().setValue("fieldrecheckstand", dy.getLocaleString("imgrecheckstand"), imgFieldIndex[fi]);
                });
            }
            if (!CollectionUtils.isEmpty(attachEntity)) {
                int[] attachFieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", attachEntity.size());
                IntStream.range(0, attachFieldIndex.length).forEach(fi -> {
                    DynamicObject dy = attachEntity.get(fi);
                    this.getModel().setValue("field", dy.getLong("attachfield.id"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldmustinput", dy.getBoolean("attachinput"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldapprove", dy.getBoolean("attachapprove"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldremark", dy.getLocaleString("attachremark"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldcount", dy.getInt("attachcount"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldnameshow", dy.getLocaleString("attachnameshow"), attachFieldIndex[fi]);
                    this.getModel().setValue("fieldrecheck", dy.getString("attachrecheck"), attachFieldIndex[fi]);
                    ILocaleString attachrecheckstand = dy.getLocaleString("attachrecheckstand");
                    this.getModel().setValue("fieldrecheckstand", attachrecheckstand, attachFieldIndex[fi]);
                });
            }
        });
        // Restores the row selected before the merge.
        entryGrid.selectRows(selectRows[0]);
        // The certificate list is rebuilt as part of every merge, so a preview or save sees only
        // the types held in certmulbd.
        this.syncMulBdToEntity();
    }


    /**
     * Returns the sub-entry key for the tab currently shown, or null when that tab is not in
     * PAGE_ENTITY_MAP.
     */
    private String getFieldEntityKey() {
        Tab tabAp = this.getControl("tabap");
        String currentTab = tabAp.getCurrentTab();

        return PAGE_ENTITY_MAP.get(currentTab);
    }

    /**
     * Without a selection on the current tab it only shows a hint. Otherwise it asks for
     * confirmation; the rows are removed in confirmCallBack under "fieldremove".
     */
    private void infoGroupFieldRemove() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        if (subEntryGrid.getSelectRows().length == 0) {
            String remark = ResManager.loadKDString("请先勾选需要删除的字段。", "InfoCollectConfig_6", "hr-hom-formplugin");
            this.getView().showTipNotification(remark);
        } else {
            String remark = ResManager.loadKDString("是否删除该字段？", "InfoCollectConfig_7", "hr-hom-formplugin");
            this.getView().showConfirm(remark, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("fieldremove"));
        }
    }

    /**
     * Moving fields changes only the tab rows. The new order reaches infofieldentity when
     * syncEntityTabToField next runs.
     */
    private void infoGroupFieldTop() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        if (subEntryGrid.getSelectRows().length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动的字段。", "InfoCollectConfig_15", "hr-hom-formplugin"));
        } else {
            this.getModel().setEntryRowTop(fieldEntityKey, subEntryGrid.getSelectRows());
        }
    }

    /**
     * Moves the selected rows of the current tab's sub-entry to the bottom; with nothing selected,
     * it only shows a hint.
     */
    private void infoGroupFieldFoot() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        if (subEntryGrid.getSelectRows().length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动的字段。", "InfoCollectConfig_15", "hr-hom-formplugin"));
        } else {
            this.getModel().setEntryRowBottom(fieldEntityKey, subEntryGrid.getSelectRows());
        }
    }

    /**
     * Moves the selected rows of the current tab's sub-entry up by one; with nothing selected, it
     * only shows a hint.
     */
    private void infoGroupFieldUp() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        if (subEntryGrid.getSelectRows().length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动的字段。", "InfoCollectConfig_15", "hr-hom-formplugin"));
        } else {
            this.getModel().moveEntryRowsUp(fieldEntityKey, subEntryGrid.getSelectRows());
        }
    }

    /**
     * Moves the selected rows of the current tab's sub-entry down by one; with nothing selected,
     * it only shows a hint.
     */
    private void infoGroupFieldDown() {
        String fieldEntityKey = this.getFieldEntityKey();
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(fieldEntityKey);
        if (subEntryGrid.getSelectRows().length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要移动的字段。", "InfoCollectConfig_15", "hr-hom-formplugin"));
        } else {
            this.getModel().moveEntryRowsDown(fieldEntityKey, subEntryGrid.getSelectRows());
        }
    }

    /**
     * Opens the field picker as if the user had clicked it; filtering continues in beforeF7Select
     * and row creation in afterF7Select.
     */
    private void infoGroupFieldAdd() {
        BasedataEdit edit = this.getView().getControl("infogroupfield");
        edit.click();
    }


    /**
     * Opens the group edit dialog for the first selected group and passes it the group's current
     * name. The row index is cached first, because closedCallBack writes the returned name to the
     * row at that index.
     */
    private void infoGroupEditOp() {
        EntryGrid infogroupentity = this.getControl("infogroupentity");
        int[] selectRows = infogroupentity.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择信息组。",
                    "InfoCollectConfigPlugin_1", "hr-hom-formplugin"));
            return;
        } else {
            // Caching the index here ties the dialog result to this row even if the selection
            // changes while the dialog is open.
            this.getPageCache().put("infogroupindex", String.valueOf(selectRows[0]));
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCloseCallBack(new CloseCallBack(this,
                "infogroupedit"));
        String captionStr = ResManager.loadKDString("编辑", "InfoCollectConfig_9", "hr-hom-formplugin");
        formShowParameter.setCaption(captionStr);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("hom_infogroupedit");
        formShowParameter.setFormId("hom_infogroupedit");
        // 带入参数,以便于后续进行处理
        Map<String, Object> reqParams = new HashMap<>();
        // The original name lets the dialog show or compare the group's current name.
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        DynamicObject dynamicObject = dynamicObjectCollection.get(selectRows[0]);
        reqParams.put("origininfogroupname", dynamicObject.getString("infogroupname"));
        formShowParameter.setCustomParams(reqParams);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens the group picker; the chosen groups are added in addInfoGroupDb when the picker value
     * changes.
     */
    private void infoGroupAddOp() {
        BasedataEdit edit = this.getView().getControl("infogroupbd");
        edit.click();
    }

    /**
     * Rebuilds the selected group's tabs directly from the group definition's field objects. It
     * only sets the field reference on each row, leaving the flags at their defaults. The return
     * value counts only fields of the three known types. Example: two text, one image and one
     * untyped field return 3.
     */
    private int refreshEntity(DynamicObjectCollection infogroupfield) {
        this.getModel().deleteEntryData("textentity");
        this.getModel().deleteEntryData("imgentity");
        this.getModel().deleteEntryData("attachentity");
        AtomicInteger size = new AtomicInteger(0);
        infogroupfield.forEach(dynamicObject -> {
            // The field type is read from the field object itself, not through a "field." path,
            // because these rows come from the group definition.
            if (InfoGroupFieldTypeEnum.TEXT.getFieldType().equals(dynamicObject.getString("fieldtype"))) {
                int[] fieldIndex = this.getModel().batchCreateNewEntryRow("textentity", 1);
                this.getModel().setValue("textfield", dynamicObject.getLong("id"), fieldIndex[0]);
                size.getAndIncrement();
            } else if (InfoGroupFieldTypeEnum.IMAGE.getFieldType().equals(dynamicObject.getString("fieldtype"))) {
                int[] fieldIndex = this.getModel().batchCreateNewEntryRow("imgentity", 1);
                this.getModel().setValue("imgfield", dynamicObject.getLong("id"), fieldIndex[0]);
                size.getAndIncrement();
            } else if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(dynamicObject.getString("fieldtype"))) {
                int[] fieldIndex = this.getModel().batchCreateNewEntryRow("attachentity", 1);
                this.getModel().setValue("attachfield", dynamicObject.getLong("id"), fieldIndex[0]);
                size.getAndIncrement();
            }
        });
        // The count is used for the group's display name and label.
        return size.get();
    }

    /**
     * Checks run before the save item's operation starts, so a cancel here stops the save
     * altogether.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // Checks run in order: uniqueness first, then the organization. Only when both pass are
        // the tab edits merged into the field lists for saving.
        if ("bar_save".equals(evt.getItemKey())) {
            DynamicObject dyo = this.getModel().getDataEntity();
            // A true result means the number or name is already used by another template.
            if (this.checkCodeAndNameValid(dyo)) {
                // 编码或者名称已存在
                String errMsg = ResManager.loadKDString("编码或者名称已存在。",  "InfoCollectConfig_10", "hr-hom-formplugin");
                this.getView().showErrorNotification(errMsg);
                evt.setCancel(true);
            } else if (this.checkOrgId(dyo)) {
                // 创建组织不存在或已失效
                String errMsg = ResManager.loadKDString("创建组织不存在或已失效。", "InfoCollectConfig_11", "hr-hom-formplugin");
                this.getView().showErrorNotification(errMsg);
                evt.setCancel(true);
            } else {
                // The merge must come before the save operation so that the bank check and the
                // write both see the current tab contents.
                this.syncEntityTabToField();
            }
        }
    }

    /**
     * Returns true when another template, one with a different id, has the same number or the same
     * name, that is, (number matches OR name matches) AND id differs.
     */
    private boolean checkCodeAndNameValid(DynamicObject dyo) {
        QFilter filter = new QFilter(NUMBER, "=", dyo.getString(NUMBER))
                .or(NAME, "=", dyo.getString(NAME))
                .and("id", "!=", dyo.getLong("id"));
        DynamicObject[] query = HELPER.query(new QFilter[] {filter});
        if (query != null && query.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning invalid, when no creating organization is set or when no organization
     * with its number passes the enable, status and fishr filter.
     */
    private boolean checkOrgId(DynamicObject dyo) {
        if (HRObjectUtils.isEmpty(dyo.getDynamicObject(CREATEORG))) {
            return true;
        }
        String number = dyo.getDynamicObject(CREATEORG).getString("number");
        // The organization is matched by number, and the filter values must all hold for it to be
        // accepted.
        QFilter filter = new QFilter(NUMBER, "=", number)
                .and("enable", "=", "1")
                .and("status", "=", "C")
                .and("fishr", "=", "1");
        DynamicObject[] query = ORGHELPER.query(new QFilter[] {filter});
        if (query != null && query.length > 0) {
            return false;
        }
        return true;
    }

    /**
     * Dispatches property changes to the flag-cascading handlers. Only the first change within one
     * request is handled.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The request's trace id is cached on first entry. The setValue calls the handlers make
        // raise further changes in the same request, and those return here at once instead of
        // cascading again.
        String changeStatus = this.getPageCache().get("changeStatus");
        if (RequestContext.get().getTraceId().equals(changeStatus)) {
            return;
        }
        this.getPageCache().put("changeStatus", RequestContext.get().getTraceId());
        EntryGrid control = this.getControl("infogroupentity");
        int[] selectRows = control.getSelectRows();
        IDataEntityProperty property = e.getProperty();
        // Keys without a handler fall through to an empty runnable. The selection is captured once
        // so every handler acts on the same group.
        Map<String, Runnable> map = new HashMap<>();
        map.put("infogroupinput", this::infoGroupInput);
        map.put("infogroupapprove", this::infoGroupApprove);
        map.put("infofieldinput", () -> this.infoFieldInput(selectRows));
        map.put("infofieldapprove", () -> this.infoFieldApprove(selectRows));
        map.put("infogroupbd", () -> this.addInfoGroupDb(e));
        map.put("textinput", () -> this.mustInputChange(e, selectRows));
        map.put("imginput", () -> this.mustInputChange(e, selectRows));
        map.put("attachinput", () -> this.mustInputChange(e, selectRows));
        map.put("textapprove", () -> this.approveChange(e, selectRows));
        map.put("imgapprove", () -> this.approveChange(e, selectRows));
        map.put("attachapprove", () -> this.approveChange(e, selectRows));
        map.put("allgroupmustinput", () -> this.allMustInputGroupChange(e, selectRows));
        map.put("groupmustinput",() -> this.mustInputGroupChange(e,selectRows));
        map.getOrDefault(property.getName(), () -> {
        }).run();
    }

    /**
     * Writes the group-level required-group flag to the selected group with a plain set, which
     * raises no further change. When set, the template-level flags come on only if every group now
     * has the flag. When cleared, they go off at once.
     */
    private void mustInputGroupChange(PropertyChangedArgs e, int[] selectRows) {
        ChangeData[] changeSet = e.getChangeSet();
        Boolean newValue = (Boolean) changeSet[0].getNewValue();
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        DynamicObject dynamicObject = dynamicObjectCollection.get(selectRows[0]);
        dynamicObject.set("infogroupmustinput",newValue);
        // Example: three groups and the last turned on while the other two are already on, so no
        // group is left off and both template-level flags are set.
        if(newValue){
            boolean existNotInput = dynamicObjectCollection.stream().anyMatch(dy -> !dy.getBoolean("infogroupmustinput"));
            if(!existNotInput){
                this.getModel().setValue("allgroupmustinput",Boolean.TRUE);
                this.getModel().setValue("cfgallgroupmustinput",Boolean.TRUE);
            }
        }else{
        // Clearing any single group means not all groups are required, so both template-level
        // flags are cleared.
        this.getModel().setValue("allgroupmustinput",Boolean.FALSE);
            this.getModel().setValue("cfgallgroupmustinput",Boolean.FALSE);
        }

    }

    /**
     * Copies the template-level value onto every group with plain sets and mirrors it into the
     * group-level checkbox. The trace-id guard keeps that setValue from running
     * mustInputGroupChange in the same request.
     */
    private void allMustInputGroupChange(PropertyChangedArgs e, int[] selectRows) {
        ChangeData[] changeSet = e.getChangeSet();
        Boolean newValue = (Boolean) changeSet[0].getNewValue();
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        dynamicObjectCollection.forEach(dy -> {
            dy.set("infogroupmustinput",newValue);
        });
        this.getModel().setValue("groupmustinput",newValue);
    }

    /**
     * After a field's must-input checkbox changes, checks whether every field of the selected
     * group is now required. That result is written to the group-level, template-level and
     * group-row flags, so the header flags take the selected group's result. Example: four fields
     * with one cleared gives false everywhere.
     */
    private void mustInputChange(PropertyChangedArgs e, int[] selectRows) {
        DynamicObject dyo = this.getOneRowFieldCollection(selectRows[0]);
        if (dyo != null) {
            DynamicObjectCollection textColl = dyo.getDynamicObjectCollection("textentity");
            DynamicObjectCollection imgColl = dyo.getDynamicObjectCollection("imgentity");
            DynamicObjectCollection attachColl = dyo.getDynamicObjectCollection("attachentity");
            // A group with no fields on any tab counts as fully required, because the check finds
            // nothing unchecked.
            Boolean input = this.checkOneRowFieldSel(textColl, imgColl, attachColl, "textinput", "imginput", "attachinput");
            this.getModel().setValue("infofieldinput", input);
            this.getModel().setValue("infogroupinput", input);
            this.getModel().setValue("mustinput", input);
            this.getModel().setValue("infomustinput", input, selectRows[0]);
        }
    }

    /**
     * Returns the group row at the given index; the index must be within the group entry.
     */
    private DynamicObject getOneRowFieldCollection(int selectRow) {
        DynamicObjectCollection dynamicObjectCollection =
                this.getModel().getDataEntity(true).
                        getDynamicObjectCollection("infogroupentity");
        return dynamicObjectCollection.get(selectRow);

    }

    /**
     * Returns false as soon as any row in the three collections lacks its flag, and true
     * otherwise, including when all three collections are empty.
     */
    private Boolean checkOneRowFieldSel(DynamicObjectCollection textColl, DynamicObjectCollection imgColl,
                                        DynamicObjectCollection attachColl, String textType,
                                        String imgType, String attachType) {
        //检测当前行的所有字段是否全部都勾选
        for (DynamicObject dyo : textColl) {
            if (!dyo.getBoolean(textType)) {
                return Boolean.FALSE;
            }
        }

        for (DynamicObject dyo : imgColl) {
            if (!dyo.getBoolean(imgType)) {
                return Boolean.FALSE;
            }
        }

        for (DynamicObject dyo : attachColl) {
            if (!dyo.getBoolean(attachType)) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    /**
     * Does for the approve checkboxes what mustInputChange does for must-input: it checks that
     * every field of the selected group is approved and writes the result to the group-level,
     * template-level and group-row flags.
     */
    private void approveChange(PropertyChangedArgs e, int[] selectRows) {
        DynamicObject dyo = this.getOneRowFieldCollection(selectRows[0]);
        if (dyo != null) {
            DynamicObjectCollection textColl = dyo.getDynamicObjectCollection("textentity");
            DynamicObjectCollection imgColl = dyo.getDynamicObjectCollection("imgentity");
            DynamicObjectCollection attachColl = dyo.getDynamicObjectCollection("attachentity");
            Boolean approve = this.checkOneRowFieldSel(textColl, imgColl, attachColl, "textapprove", "imgapprove", "attachapprove");
            this.getModel().setValue("infofieldapprove", approve);
            this.getModel().setValue("infogroupapprove", approve);
            this.getModel().setValue("approve", approve);
            this.getModel().setValue("infoapprove", approve, selectRows[0]);
        }
    }

    /**
     * Adds the groups chosen in the multi-select group picker. For each one it creates a group
     * row, copies name and must-input, creates a field row per field the group defines, builds the
     * tabs with refreshEntity and sets the display name and label with the count. It then restores
     * the earlier selection, empties the picker and shows the panels again.
     */
    private void addInfoGroupDb(PropertyChangedArgs e) {
        Label labelap = this.getControl(LABELAP);
        //先进行选中组的 添加
        DynamicObjectCollection infogroupbd =
                this.getModel().getDataEntity().
                        getDynamicObjectCollection("infogroupbd");
        // The new value holds the picker's selection rows, one per chosen group; the batch below
        // creates exactly that many group rows.
        DynamicObjectCollection newValue = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        int count = newValue.size();
        EntryGrid entryGrid = this.getControl("infogroupentity");
        int[] selectRows = entryGrid.getSelectRows();
        // Group rows are appended after any existing ones, and the returned indexes address them
        // in selection order.
        int[] rowIndex = this.getModel().batchCreateNewEntryRow("infogroupentity", count);
        IntStream.range(0, count).forEach(index -> {
            // Takes the referenced group object from the selection row by its property position.
            DynamicObject dynamicObject = newValue.get(index).getDynamicObject(1);
            this.getModel().setValue("infogroup", dynamicObject.getLong("id"), rowIndex[index]);
            this.getModel().setValue("infogroupname", dynamicObject.getLocaleString("name"), rowIndex[index]);
            this.getModel().setValue("infogroupmustinput", dynamicObject.get("infogroupmustinput"), rowIndex[index]);
            DynamicObjectCollection infogroupfield = dynamicObject.getDynamicObjectCollection("infogroupfield");
            //选中当前行
            entryGrid.selectRows(rowIndex[index]);
            //删除默认第一行
            this.getModel().deleteEntryRow("infofieldentity", 0);
            // The row selected above is the parent of these field rows, and its blank first field
            // row has been removed. One field row is created per field the group defines.
            int[] fieldIndex = this.getModel().batchCreateNewEntryRow("infofieldentity", infogroupfield.size());
            IntStream.range(0, fieldIndex.length).forEach(fi -> this.getModel().setValue("field",
                    infogroupfield.get(fi).getLong("id"), fieldIndex[fi]));
            //获取刷新后的数量
            int size = this.refreshEntity(infogroupfield);
            // The count from refreshEntity includes only fields of a known type, so it can be
            // smaller than the number of field rows.
            String infoGroupNameShow = dynamicObject.getString("name") + "(" + size + ")";
            this.getModel().setValue("infogroupnameshow", infoGroupNameShow, rowIndex[index]);
            labelap.setText(dynamicObject.getLocaleString("name").getLocaleValue() + "(" + size + ")");
        });
        // The previously selected group is selected again. If none was selected, the last added
        // group stays selected.
        if (selectRows.length > 0) {
            entryGrid.selectRows(selectRows[0]);
        }
        // The picker is emptied directly, raising no change, so the next pick starts empty;
        // already-added groups are excluded through beforeF7Select's filter on the group entry.
        infogroupbd.clear();
        // Shows the panels again, since deleteEntry hides them when the last group is removed.
        this.getView().setVisible(Boolean.TRUE, "flexpanelap7", "flexpanelap3", "tabap", "flexpanelap81");
    }
}

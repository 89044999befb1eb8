/*
 * Builds unsaved hom_onbrdinfo objects, one per pre-onboarding row, either from entry rows of a
 * pre-onboarding bill or from imported JSON rows, and offers a duplicate check over the built
 * list. Both builders pre-allocate primary keys in one batch, stamp fixed status, audit and
 * view-type values, then copy fields through the overloaded setValue helpers, which map a source
 * key to a target property and skip targets the entity lacks. Only buildOnbrdInfo then asks
 * OnbrdInfoInitService for an HR org per object, matched back by the pre-set id. None of the
 * methods persist anything; the objects only exist in memory when returned.
 */
package kd.hr.hom.formplugin.common;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * Stateless holder of static methods; the only field is the logger, so calls from several threads
 * share nothing but logging.
 */
public class PreOnBrdHelper {
    /**
     * Used only by the setValue overloads to record target properties that the hom_onbrdinfo
     * entity does not define.
     */
    private static final Log LOG = LogFactory.getLog(PreOnBrdHelper.class);

    /**
     * 建立入职人员信息，批量预生成入职人员ID
     *
     * @param preOnBrdEntities 预入职分录
     * @param preOnBrd 预入职单
     * @return 入职单信息
     */
    public static List<DynamicObject> buildOnbrdInfo(DynamicObjectCollection preOnBrdEntities, DynamicObject preOnBrd) {
        // An empty entry collection returns this empty list without generating ids or calling the
        // org service; the capacity of 3 is only the starting size and the list grows with the
        // entries.
        List<DynamicObject> onBrdList = Lists.newArrayListWithCapacity(3);
        if (HRCollUtil.isEmpty(preOnBrdEntities)) {
            return onBrdList;
        }
        // 1.生成入职人员ID
        long[] onbrdIds = ORM.create().genLongIds("hom_onbrdinfo", preOnBrdEntities.size());
        // All ids come from one genLongIds call before the loop, and entry i takes onbrdIds[i], so
        // five entries yield a five-element array and the third entry gets onbrdIds[2].
        for (int i = 0; i < preOnBrdEntities.size(); i++) {
            DynamicObject preOnBrdEntry = preOnBrdEntities.get(i);
            // 2.新建入职人员信息单
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
            DynamicObject onbrdInfo = hrBaseServiceHelper.generateEmptyDynamicObject();
            //预入职分录详情id
            long id = preOnBrdEntry.getLong("id");
            // 预入职分录详情id
            onbrdInfo.set("preentryonbrd", id);
            // 预入职单id
            onbrdInfo.set("preonbrd", preOnBrd.getLong("id"));
            // id
            long onbrdId = onbrdIds[i];
            // The id is fixed here rather than on save because the HR org lookup after the loop
            // returns a map keyed by this id and needs it to match each result back.
            onbrdInfo.set("id", onbrdId);
            // 单据状态
            onbrdInfo.set("billstatus", "A");
            // 入职状态
            onbrdInfo.set("enrollstatus", OnbrdStatusEnum.WAIT_START.getValue());
            //hr业务组织
            onbrdInfo.set("org", preOnBrd.get("org"));
            // 创建人
            onbrdInfo.set("creator", RequestContext.get().getCurrUserId());
            // 修改人
            onbrdInfo.set("modifier", RequestContext.get().getCurrUserId());
            // 创建时间
            onbrdInfo.set("createtime", new Date());
            // 修改时间
            onbrdInfo.set("modifytime", new Date());
            // 视图类型
            onbrdInfo.set("viewtype", ViewTypeEnum.ROUTINE.getCode());
            // 单据编号 -> 候选人编号
            setValue("pbillno", "candidatenumber", preOnBrdEntry, onbrdInfo);
            // 行政组织
            setValue("aadminorg", "ba_po_adminorg", preOnBrdEntry, onbrdInfo);
            // 行政组织（商业版）
            setValue("aadminorgbo", "ba_po_adminorgbo", preOnBrdEntry, onbrdInfo);
            // 姓名
            setValue("name", "name", preOnBrdEntry, onbrdInfo);
            // 性别
            setValue("gender", "gender", preOnBrdEntry, onbrdInfo);
            // 证件类型
            setValue("certificatetype", "certificatetype", preOnBrdEntry, onbrdInfo);
            // 证件号码
            setValue("certificatenumber", "certificatenumber", preOnBrdEntry, onbrdInfo);
            // 移动电话
            setValue("phone", "phone", preOnBrdEntry, onbrdInfo);
            // 个人邮箱
            setValue("peremail", "peremail", preOnBrdEntry, onbrdInfo);
            // 国籍/地区
            setValue("nationality", "nationality", preOnBrdEntry, onbrdInfo);
            // 员工号
            setValue("employeeno", "ba_em_empnumber", preOnBrdEntry, onbrdInfo);
            // 集团
            setValue("enterprise", "ba_e_enterprise", preOnBrdEntry, onbrdInfo);
            // 法人主体
            setValue("acompany", "acompany", preOnBrdEntry, onbrdInfo);
            // 法人主体（商业版）
            setValue("acompanybo", "acompanybo", preOnBrdEntry, onbrdInfo);
            // 基础地点
            setValue("baselocation", "ba_po_workplace", preOnBrdEntry, onbrdInfo);
            // 合同地点
            setValue("contractlocation", "ba_po_ctrworkplace", preOnBrdEntry, onbrdInfo);
            // 工作日历
            setValue("workcalendar", "workcalendar", preOnBrdEntry, onbrdInfo);
            // 职务
            setValue("ajob", "ba_po_job", preOnBrdEntry, onbrdInfo);
            // 任职岗位
            setValue("aposition", "ba_po_position", preOnBrdEntry, onbrdInfo);
            // 任职岗位（商业版）
            setValue("apositionbo", "ba_po_positionbo", preOnBrdEntry, onbrdInfo);
            // 职务职级
            setValue("jobgradescm", "jobgradescm", preOnBrdEntry, onbrdInfo);
            // 职等
            setValue("jobgrade", "ajobgrade", preOnBrdEntry, onbrdInfo);
            // 职级
            setValue("joblevel", "ajoblevel", preOnBrdEntry, onbrdInfo);
            // 入职类型
            setValue("onbrdtype", "onbrdtype", preOnBrdEntry, onbrdInfo);
            // 业务事由
            setValue("paffaction", "affaction", preOnBrdEntry, onbrdInfo);
            // 用工关系类型
            setValue("plaborreltype", "ba_e_laborreltype", preOnBrdEntry, onbrdInfo);
            // 预入职员工雇佣状态
            setValue("plaborrelstatus", "ba_e_laborrelstatus", preOnBrdEntry, onbrdInfo);
            // 预入职任职雇佣状态
            setValue("pposstatus", "ba_po_posstatus", preOnBrdEntry, onbrdInfo);
            // 入职城市
            setValue("onbrdtcity", "onbrdtcity", preOnBrdEntry, onbrdInfo);

            // 国家地区--》国家地区
            setValue("country", "ba_a_country", preOnBrdEntry, onbrdInfo);
            // 员工组，员工组
            setValue("empgroup", "ba_a_empgroup", preOnBrdEntry, onbrdInfo);

            // 有效起始日-》入职生效日期
            setValue("b_effectivedate", "b_effectivedate", preOnBrdEntry, onbrdInfo);
            // 有效截止日-》到期日期
            setValue("validuntil", "validuntil", preOnBrdEntry, onbrdInfo);
            // 预入职业务负责人-》入职业务负责人
            setValue("handler", "handler", preOnBrdEntry, onbrdInfo);
            // 是否试用期
            setValue("isprobation", "isprobation", preOnBrdEntry, onbrdInfo);
            // 入职单试用期时间
            setValue("probationtime", "probationtime", preOnBrdEntry, onbrdInfo);
            // 预入职人员试用期时长
            setValue("perprobationtime", "perprobationtime", preOnBrdEntry, onbrdInfo);
            // 岗位序列
            setValue("ppostype", "ba_po_postype", preOnBrdEntry, onbrdInfo);
            // 人员类别
            setValue("recruittype", "recruittype", preOnBrdEntry, onbrdInfo);
            // 预入职人员招聘来源
            setValue("recruitsource", "recruitsource", preOnBrdEntry, onbrdInfo);
            // 预入职人员简历编号
            setValue("resumeno", "resumeno", preOnBrdEntry, onbrdInfo);
            // 预入职人员录取通知书编号
            setValue("offernumber", "offernumber", preOnBrdEntry, onbrdInfo);
            // 建议导师
            setValue("teacher", "teacher", preOnBrdEntry, onbrdInfo);
            // 职级
            setValue("joblevelscm", "joblevelscm", preOnBrdEntry, onbrdInfo);
            // 职务
            setValue("ajobscm", "ajobscm", preOnBrdEntry, onbrdInfo);

            // org was already copied from the header above, so this only re-applies the header
            // value if it is still empty at this point.
            if (HRObjectUtils.isEmpty(onbrdInfo.get("org"))) {
                onbrdInfo.set("org", preOnBrd.get("org"));
            }
            // No setValue call targets ajobscmorg, so it takes the header org whenever it is still
            // empty.
            if (HRObjectUtils.isEmpty(onbrdInfo.get("ajobscmorg"))) {
                onbrdInfo.set("ajobscmorg", preOnBrd.get("org"));
            }

            // 设置非必填但是底层有依赖的字段
            // 基础行政组织->行政组织
            onbrdInfo.set("ba_a_manageadminorg", onbrdInfo.get("ba_po_adminorg"));
            // 基础行政组织->行政组织（商业化）
            onbrdInfo.set("ba_a_manageadminorgbo", onbrdInfo.getLong("ba_po_adminorg.boid"));

            // Objects are appended in entry order, keeping list index, entry index and onbrdIds
            // index aligned.
            onBrdList.add(onbrdInfo);
        }

        // 设置hr组织到每个入职单
        IOnbrdInfoInitService onbrdInfoInitService = new OnbrdInfoInitService();
        // The lookup runs once for the whole batch and only after every object is filled, since it
        // reads from the finished objects; doing it inside the loop would cost one service call
        // per row.
        Map<Long, DynamicObject> hrBuOrgMap = onbrdInfoInitService.getHRBuOrgMap(onBrdList.toArray(new DynamicObject[0]));
        onBrdList.forEach(onbrdInfo -> {
            // An object whose id has no entry in the map gets ba_a_org set to null.
            Long onbrdBillId = onbrdInfo.getLong("id");
            onbrdInfo.set("ba_a_org", hrBuOrgMap.get(onbrdBillId));
        });

        // Every returned object has the header ids, audit fields, mapped fields and ba_a_org set;
        // the caller decides whether to save them.
        return onBrdList;
    }

    /**
     * Copies orignOnbrdInfo's value under orignKey into targetOnbrdInfo's targetKey; when the
     * target entity has no such property it logs a warning and returns, so one missing field does
     * not stop the rest of the mapping.
     */
    private static void setValue(String orignKey, String targetKey, DynamicObject orignOnbrdInfo,
                                 DynamicObject targetOnbrdInfo) {
        if (!targetOnbrdInfo.containsProperty(targetKey)) {
            LOG.warn("targetOnbrdInfo don't has property:{}", targetKey);
            return;
        }
        // The value is set as read, with no conversion, so reference fields receive whatever
        // object or id the source holds.
        targetOnbrdInfo.set(targetKey, orignOnbrdInfo.get(orignKey));
    }

    /**
     * JSON overload used by the import path; JSONObject.get returns null for an absent key, so a
     * column missing from the import leaves the target property set to null.
     */
    private static void setValue(String orignKey, String targetKey, JSONObject orignOnbrdInfo,
                                 DynamicObject targetOnbrdInfo) {
        if (!targetOnbrdInfo.containsProperty(targetKey)) {
            LOG.warn("targetOnbrdInfo don't has property:{}", targetKey);
            return;
        }
        // As in the other overload, the raw JSON value is handed to set, so type conversion
        // depends on what the DynamicObject property accepts.
        targetOnbrdInfo.set(targetKey, orignOnbrdInfo.get(orignKey));
    }

    /**
     * 入职人员唯一性校验
     *
     * @param onBrdList 入职单信息
     * @return 校验结果
     */
    public static Set<DynamicObject> onBrdUniqueValidate(List<DynamicObject> onBrdList) {
        // The three fields are sent together in this order, certificate number, personal email and
        // mobile phone.
        List<String> validateFields = new ArrayList<>();
        // 证件号码
        validateFields.add("certificatenumber");
        // 个人邮箱
        validateFields.add("peremail");
        // 移动电话
        validateFields.add("phone");

        // The set from the common app service is returned unchanged; this method adds no filtering
        // of its own.
        return IOnbrdCommonAppService.getInstance().validSameFieldByHomForPre(validateFields, onBrdList);
    }

    /**
     * 导入解析json数据并拼装成入职单信息
     *
     * @param billDataList 解析后json
     * @return 入职单信息
     */
    public static List<DynamicObject> importBillDataToOnBrdData(List<EntryImptBillData> billDataList) {
        // 1.获取解析后json数据
        List<JSONObject> jsonObjects = billDataList.stream()
                .map(EntryImptBillData::getData)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Each imported bill with data contributes one row, taken from its entryentity object; a
        // bill without data or entryentity contributes none.
        List<JSONObject> entryEntities = jsonObjects.stream()
                .map(e -> e.getJSONObject("entryentity"))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 2.生成预入职单ID及入职单ID
        long preOnBrdPkId = ORM.create().genLongId("hom_preonbrdbasebill");
        // One preonbrd id is shared by every row of this import, while each row gets its own
        // hom_onbrdinfo id from a batch sized to the row count.
        long[] onbrdIds = ORM.create().genLongIds("hom_onbrdinfo", entryEntities.size());
        // Starting capacity of 1 only; the list grows to one object per row.
        List<DynamicObject> onBrdList = new ArrayList<>(1);
        for (int i = 0; i < entryEntities.size(); i++) {
            // The row is edited with put calls before mapping, so the composed phone and the ids
            // written below are what setValue reads from it.
            JSONObject preOnBrdEntry = entryEntities.get(i);
            //电话区号
            String locationCode = preOnBrdEntry.getString("locationcode");
            // 手机区号没填+拼上
            if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
                // A prefix is added only when a non-empty code lacks it, so "86" becomes "+86" and
                // "+86" is kept; the phone then joins code and number with a hyphen, giving
                // "+86-12345" for number "12345".
                locationCode = "+" + locationCode;
            }
            //电话号码
            String phoneCode = preOnBrdEntry.getString("phonecode");
            // 完整移动电话
            putPhone(preOnBrdEntry, locationCode, phoneCode);

            // Unlike buildOnbrdInfo, this path sets no org, preentryonbrd or preonbrd values and
            // runs no HR org lookup, so those properties stay as the empty object left them.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
            DynamicObject onbrdInfo = hrBaseServiceHelper.generateEmptyDynamicObject();

            // 入职单ID->标准单据ID
            long onbrdId = onbrdIds[i];
            // The same id is written into the object and, below, into the JSON row as prepkid,
            // with the shared batch id as preuniqueid, linking every imported row to the object
            // built from it.
            onbrdInfo.set("id", onbrdId);
            preOnBrdEntry.put("prepkid", onbrdId);
            preOnBrdEntry.put("preuniqueid", preOnBrdPkId);
            // 单据状态
            onbrdInfo.set("billstatus", "A");
            // 入职状态
            onbrdInfo.set("enrollstatus", OnbrdStatusEnum.WAIT_START.getValue());
            // 创建人
            onbrdInfo.set("creator", RequestContext.get().getCurrUserId());
            // 修改人
            onbrdInfo.set("modifier", RequestContext.get().getCurrUserId());
            // 创建时间
            onbrdInfo.set("createtime", new Date());
            // 修改时间
            onbrdInfo.set("modifytime", new Date());
            // 视图类型
            onbrdInfo.set("viewtype", ViewTypeEnum.ROUTINE.getCode());

            // 单据编号 -> 候选人编号
            setValue("pbillno", "candidatenumber", preOnBrdEntry, onbrdInfo);
            // 行政组织
            setValue("aadminorg", "ba_po_adminorg", preOnBrdEntry, onbrdInfo);
            // 行政组织（商业版）
            setValue("aadminorgbo", "ba_po_adminorgbo", preOnBrdEntry, onbrdInfo);
            // 姓名
            setValue("name", "name", preOnBrdEntry, onbrdInfo);
            // 性别
            setValue("gender", "gender", preOnBrdEntry, onbrdInfo);
            // 证件类型
            setValue("certificatetype", "certificatetype", preOnBrdEntry, onbrdInfo);
            // 证件号码
            setValue("certificatenumber", "certificatenumber", preOnBrdEntry, onbrdInfo);
            // 移动电话
            setValue("phone", "phone", preOnBrdEntry, onbrdInfo);
            // 个人邮箱
            setValue("peremail", "peremail", preOnBrdEntry, onbrdInfo);
            // 国籍/地区
            setValue("nationality", "nationality", preOnBrdEntry, onbrdInfo);
            // 员工号
            setValue("employeeno", "ba_em_empnumber", preOnBrdEntry, onbrdInfo);
            // 集团
            setValue("enterprise", "ba_e_enterprise", preOnBrdEntry, onbrdInfo);
            // 法人主体
            setValue("acompany", "acompany", preOnBrdEntry, onbrdInfo);
            // 法人主体（商业版）
            setValue("acompanybo", "acompanybo", preOnBrdEntry, onbrdInfo);
            // 基础地点
            setValue("baselocation", "ba_po_workplace", preOnBrdEntry, onbrdInfo);
            // 合同地点
            setValue("contractlocation", "ba_po_ctrworkplace", preOnBrdEntry, onbrdInfo);
            // 工作日历
            setValue("workcalendar", "workcalendar", preOnBrdEntry, onbrdInfo);
            // 职务
            setValue("ajob", "ba_po_job", preOnBrdEntry, onbrdInfo);
            // 职务职级
            setValue("jobgradescm", "jobgradescm", preOnBrdEntry, onbrdInfo);
            // 职等
            setValue("jobgrade", "ajobgrade", preOnBrdEntry, onbrdInfo);
            // 职级
            setValue("joblevel", "ajoblevel", preOnBrdEntry, onbrdInfo);
            // 入职类型
            setValue("onbrdtype", "onbrdtype", preOnBrdEntry, onbrdInfo);
            // 业务事由
            setValue("paffaction", "affaction", preOnBrdEntry, onbrdInfo);
            //用工关系类型
            setValue("plaborreltype", "ba_e_laborreltype", preOnBrdEntry, onbrdInfo);
            //预入职员工雇佣状态
            setValue("plaborrelstatus", "ba_e_laborrelstatus", preOnBrdEntry, onbrdInfo);
            //预入职任职雇佣状态
            setValue("pposstatus", "ba_po_posstatus", preOnBrdEntry, onbrdInfo);
            // 入职城市
            setValue("onbrdtcity", "onbrdtcity", preOnBrdEntry, onbrdInfo);

            // 国家地区--》国家地区
            setValue("country", "ba_a_country", preOnBrdEntry, onbrdInfo);
            // 员工组，员工组
            setValue("empgroup", "ba_a_empgroup", preOnBrdEntry, onbrdInfo);
            // 有效起始日-》入职生效日期
            setValue("b_effectivedate", "b_effectivedate", preOnBrdEntry, onbrdInfo);
            // 有效截止日-》到期日期
            setValue("validuntil", "validuntil", preOnBrdEntry, onbrdInfo);
            // 预入职业务负责人-》入职业务负责人
            setValue("handler", "handler", preOnBrdEntry, onbrdInfo);
            // 是否试用期
            setValue("isprobation", "isprobation", preOnBrdEntry, onbrdInfo);
            // 入职单试用期时长
            setValue("probationtime", "probationtime", preOnBrdEntry, onbrdInfo);
            // 预入职人员试用期时长
            setValue("perprobationtime", "perprobationtime", preOnBrdEntry, onbrdInfo);
            // 岗位序列
            setValue("ppostype", "ba_po_postype", preOnBrdEntry, onbrdInfo);
            // 人员类别
            setValue("recruittype", "recruittype", preOnBrdEntry, onbrdInfo);
            // 预入职人员招聘来源
            setValue("recruitsource", "recruitsource", preOnBrdEntry, onbrdInfo);
            // 预入职人员简历编号
            setValue("resumeno", "resumeno", preOnBrdEntry, onbrdInfo);
            // 预入职人员录取通知书编号
            setValue("offernumber", "offernumber", preOnBrdEntry, onbrdInfo);
            // 建议导师
            setValue("teacher", "teacher", preOnBrdEntry, onbrdInfo);
            // 职级
            setValue("joblevelscm", "joblevelscm", preOnBrdEntry, onbrdInfo);
            // 任职岗位
            setValue("aposition", "ba_po_position", preOnBrdEntry, onbrdInfo);
            // 任职岗位(商业版)
            setValue("apositionbo", "ba_po_positionbo", preOnBrdEntry, onbrdInfo);
            // Appended in row order, so the list index matches both the billDataList index and the
            // onbrdIds index.
            onBrdList.add(onbrdInfo);
        }

        // Returns objects without ba_a_org and without header links, one per imported bill.
        return onBrdList;
    }

    /**
     * Puts the full mobile number into "phone": the location code and the number joined by a
     * hyphen, or the number alone when there is no code. A row without a number gets none.
     */
    public static void putPhone(JSONObject entry, String locationCode, String phoneCode) {
        if (HRStringUtils.isNotEmpty(phoneCode)) {
            entry.put("phone", HRStringUtils.isNotEmpty(locationCode) ? locationCode + "-" + phoneCode : phoneCode);
        }
    }
}

/*
 * Checks of imported pre-onboarding rows: phone numbers ("+code-number"), the format of the
 * row's e-mail and phone, and whether the row's job asks for a job series scheme the row lacks.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 预入职工具类
 */
public final class PreOnbrdUtil {

    /**
     * One shared instance is handed out by getInstance. It keeps no mutable state, only the
     * precompiled patterns.
     */
    private static final PreOnbrdUtil INSTANCE = new PreOnbrdUtil();

    /** 区号-号码，如 +86-13800000000 */
    private static final Pattern PHONE = Pattern.compile("^\\+\\d{1,4}-\\d{4,15}$");

    /** 中国大陆手机号 */
    private static final Pattern CN_MOBILE = Pattern.compile("^\\+86-1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private PreOnbrdUtil() {
    }

    public static PreOnbrdUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return 每个号码是否合法：形如 "+区号-号码"，区号为 86 时须为 11 位手机号
     */
    public Map<String, Boolean> telephoneVerify(List<String> phones) {
        // Results are keyed by the phone string, so duplicate numbers in the list collapse into
        // one entry.
        Map<String, Boolean> result = new HashMap<>(phones.size());
        for (String phone : phones) {
            // "+86-13800000000" passes both patterns. "+86-12345" fits PHONE but fails CN_MOBILE,
            // so it is false. "+1-5551234" fits PHONE and is not +86, so it is true.
            boolean valid = PHONE.matcher(phone).matches() && (!phone.startsWith("+86-") || CN_MOBILE.matcher(phone).matches());
            result.put(phone, valid);
        }
        return result;
    }

    /**
     * @param entry                 导入行
     * @param telephoneVerifyResult 该行号码的校验结果
     * @return 格式错误提示，格式正确时为空串
     */
    public String checkFormatForImport(JSONObject entry, boolean telephoneVerifyResult) {
        StringBuilder message = new StringBuilder();
        // Messages are appended, so a row with a bad phone and a bad e-mail gets both sentences in
        // one string.
        if (!telephoneVerifyResult) {
            message.append(ResManager.loadKDString("联系电话格式不正确。", "PreOnbrdUtil_0", "hr-hom-business"));
        }
        String email = entry.getString("peremail");
        // A blank e-mail is not an error; only a non-empty value is matched against EMAIL.
        if (HRStringUtils.isNotEmpty(email) && !EMAIL.matcher(email).matches()) {
            message.append(ResManager.loadKDString("邮箱格式不正确。", "PreOnbrdUtil_1", "hr-hom-business"));
        }
        return message.toString();
    }

    /**
     * @return 导入行的职位（hbjm_jobhr）关联了职位体系方案（jobscm），而行上的职位体系方案为空或不在其中时为 true
     */
    public boolean getImportJobscmIdsByPreOnbrd(JSONObject entry) {
        // A row without a job never needs a scheme.
        JSONObject job = entry.getJSONObject("ajob");
        if (job == null) {
            return false;
        }
        // The job is looked up by id when the row carries one, else by number.
        QFilter filter = job.get("id") != null ? new QFilter("id", "=", job.get("id")) : new QFilter("number", "=", job.getString("number"));
        DynamicObject jobDy = new HRBaseServiceHelper("hbjm_jobhr").queryOne("id,jobscm", new QFilter[]{filter});
        // A job that is not found, or that lists no schemes, requires nothing, so the result is
        // false.
        if (jobDy == null || jobDy.getDynamicObjectCollection("jobscm").isEmpty()) {
            return false;
        }
        JSONObject jobscm = entry.getJSONObject("ajobscm");
        // The job lists schemes but the row gives none, so it is flagged.
        if (jobscm == null) {
            return true;
        }
        for (DynamicObject row : jobDy.getDynamicObjectCollection("jobscm")) {
            DynamicObject scm = row.getDynamicObject("fbasedataid");
            // A row scheme matches a job scheme by id or by number, so a row that names its scheme
            // only by number can still match.
            if (scm != null && (scm.getLong("id") == jobscm.getLongValue("id")
                    || HRStringUtils.equals(scm.getString("number"), jobscm.getString("number")))) {
                return false;
            }
        }
        // None of the job's schemes equals the row's scheme, so it is flagged.
        return true;
    }
}

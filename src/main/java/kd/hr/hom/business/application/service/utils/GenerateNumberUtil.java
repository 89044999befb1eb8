/*
 * Employee numbers generated for onboarding bills on a confirmation page. Each bill without a
 * number gets one from the employee-number coding rule; the page remembers what it generated in
 * its page cache ("cacheautogennumber": the numbers, "cacheautogennumberterm": bill id and number
 * per bill), so that numbers the page does not keep go back to the rule.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hom.common.utils.RuleCodeUtils;

/**
 * @description: 工号生成工具类
 */
public final class GenerateNumberUtil {

    /**
     * Page cache key for a JSON list of the numbers this page generated that it has not yet
     * confirmed or given back.
     */
    private static final String CACHE_NUMBERS = "cacheautogennumber";
    /**
     * Page cache key for a JSON list with one map per generated bill, holding id, ba_em_empnumber
     * and sourcetype. Only generateNumber adds to it, and only saveSuccessRecycleNumber clears it.
     */
    private static final String CACHE_TERMS = "cacheautogennumberterm";

    private GenerateNumberUtil() {
    }

    /**
     * 为没有工号的入职单生成工号并写到单据上，记入页面缓存
     *
     * @param sourceType 请求来源（"2"：确认入职页面），随记录一起缓存
     * @return 本次生成的工号
     */
    public static List<String> generateNumber(IFormView view, DynamicObject[] onbrdBills, String sourceType) {
        // The numbers and their per-bill records are gathered in parallel and written to the page
        // cache in one step after the loop.
        List<String> numbers = new ArrayList<>();
        List<Map<String, Object>> terms = new ArrayList<>();
        for (DynamicObject bill : onbrdBills) {
            // A bill whose number is non-null and non-empty is skipped, so calling this twice on
            // the same bills does not draw a second number for them.
            if (bill.getString("ba_em_empnumber") != null && !bill.getString("ba_em_empnumber").isEmpty()) {
                continue;
            }
            List<String> codes = new ArrayList<>(1);
            // The rule gets a fresh hom_employeeno object linked to the bill and is asked for one
            // code. If the list comes back empty, the bill stays without a number and nothing is
            // cached for it.
            RuleCodeUtils.codeRuleHandler(employeeNo(bill), codes, 1, 1);
            if (!codes.isEmpty()) {
                bill.set("ba_em_empnumber", codes.get(0));
                numbers.add(codes.get(0));
                Map<String, Object> term = new HashMap<>(4);
                term.put("id", bill.getString("id"));
                term.put("ba_em_empnumber", codes.get(0));
                term.put("sourcetype", sourceType);
                terms.add(term);
            }
        }
        // When nothing was generated, the page cache is left untouched.
        if (!numbers.isEmpty()) {
            // New numbers are appended to those cached by earlier calls, so a later recycle covers
            // every call on this page.
            List<String> cachedNumbers = cached(view, CACHE_NUMBERS);
            cachedNumbers.addAll(numbers);
            List<Object> cachedTerms = cached(view, CACHE_TERMS);
            cachedTerms.addAll(terms);
            view.getPageCache().put(CACHE_NUMBERS, SerializationUtils.toJsonString(cachedNumbers));
            view.getPageCache().put(CACHE_TERMS, SerializationUtils.toJsonString(cachedTerms));
        }
        return numbers;
    }

    /**
     * 把工号还给编码规则：numbers 为 null 时还回本页面生成的全部工号
     */
    public static void recycleNumber(IFormView view, Collection<String> numbers) {
        List<String> generated = cached(view, CACHE_NUMBERS);
        // A null argument recycles a copy of the cached list. Numbers passed in that were never
        // cached still go back to the rule, but removeAll below has nothing to drop for them.
        Collection<String> toRecycle = numbers == null ? new ArrayList<>(generated) : numbers;
        for (String number : toRecycle) {
            RuleCodeUtils.recycleNumber(new HRBaseServiceHelper("hom_employeeno").generateEmptyDynamicObject(), number);
        }
        // Only the numbers cache shrinks; the per-bill records under the terms key stay as they
        // were.
        generated.removeAll(toRecycle);
        view.getPageCache().put(CACHE_NUMBERS, SerializationUtils.toJsonString(generated));
    }

    /**
     * 页面确认成功：页面缓存 pagenumber 中确认使用的工号保留，本页面生成的其他工号还给编码规则
     */
    public static void saveSuccessRecycleNumber(IFormView view) {
        List<String> unused = cached(view, CACHE_NUMBERS);
        // Example: cached [A, B, C] with pagenumber B leaves [A, C] to recycle. If pagenumber is
        // absent, nothing is removed and every cached number goes back.
        unused.remove(view.getPageCache().get("pagenumber"));
        recycleNumber(view, unused);
        // Both keys are removed after the recycle, so a later recycleNumber(view, null) on this
        // page finds nothing to give back.
        view.getPageCache().remove(CACHE_NUMBERS);
        view.getPageCache().remove(CACHE_TERMS);
    }

    /**
     * Builds the context object the coding rule numbers against: an empty hom_employeeno whose
     * onbrdbill is the bill.
     */
    private static DynamicObject employeeNo(DynamicObject bill) {
        DynamicObject employeeNo = new HRBaseServiceHelper("hom_employeeno").generateEmptyDynamicObject();
        employeeNo.set("onbrdbill", bill);
        return employeeNo;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cached(IFormView view, String key) {
        // A missing or empty entry yields a new empty list. A cached one is copied into an
        // ArrayList, so callers can add to it and remove from it before writing it back.
        String json = view.getPageCache().get(key);
        return json == null || json.isEmpty() ? new ArrayList<>() : new ArrayList<>(SerializationUtils.fromJsonString(json, List.class));
    }
}

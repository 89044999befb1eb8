/*
 * Constants of the activity pages: the status number that picks a status label's style, the forms
 * of the activity handling pages, and the preset activities that have pages of their own and so are
 * left out of the general handling lists.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @description: 活动常量
 */
public final class ActivityNum {

    /**
     * 任务状态 -> 状态序号（标签样式）
     */
    public static final Map<String, String> STATUS_NUMBER_MAP = new HashMap<>();

    /**
     * 活动办理页面（表单与列表）
     */
    public static final Set<String> HANDLE_PAGE = new HashSet<>(Arrays.asList("hom_activehandle",
            "hom_activeall_layout", "hom_activehandling_l", "hom_activecompleted_l", "hom_activeterminated_l"));

    /**
     * 有独立页面的预置活动id
     */
    public static final List<Long> HANDLE_ID_LIST = Arrays.stream(ActivityNumberEnum.values())
            .map(ActivityNumberEnum::getId).collect(Collectors.toList());

    static {
        STATUS_NUMBER_MAP.put(ActivityStatusEnum.TOASSIGN.getValue(), "1");
        STATUS_NUMBER_MAP.put(ActivityStatusEnum.PROCESSING.getValue(), "2");
        STATUS_NUMBER_MAP.put(ActivityStatusEnum.COMPLETED.getValue(), "3");
        STATUS_NUMBER_MAP.put(ActivityStatusEnum.REJECTED.getValue(), "4");
        STATUS_NUMBER_MAP.put(ActivityStatusEnum.TERMINATED.getValue(), "5");
    }

    private ActivityNum() {
    }
}

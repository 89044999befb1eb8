/*
 * Entity numbers the onboarding module treats specially when it reads a candidate's collected
 * information.
 */
package kd.hr.hom.common.constant;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * @description: 实体常量
 */
public final class BaseEntityConstants {

    private BaseEntityConstants() {
    }

    /** 主键即候选人id的实体：候选人基本信息 */
    public static final Set<String> ENTITY_NUMBER_SET = Collections.unmodifiableSet(new HashSet<>(
            Collections.singletonList("hcf_candidate")));
}

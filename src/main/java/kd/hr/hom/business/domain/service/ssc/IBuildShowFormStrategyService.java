/*
 * A strategy that builds the show parameter of the form an audit or collection step opens for one
 * information-collection record. Strategies are served by name through ServiceFactory.
 */
package kd.hr.hom.business.domain.service.ssc;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * @description: 构建打开页面参数的策略
 */
public interface IBuildShowFormStrategyService {

    /**
     * @param id     信息采集记录id（hom_collect）
     * @param params 策略需要的参数，可为 null
     * @return the show parameter of the form to open
     */
    FormShowParameter buildFormShowParameter(Long id, Map<String, Object> params);
}

/*
 * Looks up education levels (hbss_diploma) for the education-experience pages.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.page.IEduPageService;

/**
 * @description: 教育经历页面服务实现
 */
public class EduPageServiceImpl implements IEduPageService {

    @Override
    public String educationNumberToId(String educationNumber) {
        // A new helper is made on each call, and it matches the diploma's number exactly. The id
        // is returned as a string, or null when no diploma has that number.
        DynamicObject education = new HRBaseServiceHelper("hbss_diploma").queryOne("id",
                new QFilter[]{new QFilter("number", "=", educationNumber)});
        return education == null ? null : education.getString("id");
    }
}

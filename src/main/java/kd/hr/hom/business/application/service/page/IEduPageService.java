/*
 * Page services of the education-experience pages of information collection.
 */
package kd.hr.hom.business.application.service.page;

/**
 * @description: 教育经历页面服务
 */
public interface IEduPageService {

    /**
     * @param educationNumber 学历编码（hbss_diploma number）
     * @return the id of that education level as text, or null when there is none
     */
    String educationNumberToId(String educationNumber);
}

/*
 * Domain service of the material acceptance of an onboarding candidate: which image and attachment
 * items of the collected information are to be checked, and the saved check results
 * (hom_acceptmanagedetail).
 */
package kd.hr.hom.business.domain.service.collect;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hom.business.domain.service.impl.collect.AcceptManageServiceImpl;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;

/**
 * @description: 资料验收领域服务
 */
public interface IAcceptManageService {

    static IAcceptManageService getInstance() {
        return new AcceptManageServiceImpl();
    }

    /**
     * The items to check: for every image field and attachment field of the collection configuration,
     * one item per record of the candidate that the field is on (see queryImgAndAttach), all marked isPass.
     */
    List<AcceptManageEntity> getImgAndAttachList(InfoGroupConfigEntity infoConfig, long onbrdId, long candidateId,
            long collectConfigHisId, String isPass);

    /**
     * @return the saved check results of the onboarding bill (onboard), ordered by orderBy ("index asc")
     */
    DynamicObject[] queryByCollectByOnbrd(String selectFields, long onbrdId, String orderBy);

    /**
     * Adds to out one item per record holding the field: the onboarding bill itself for fields of
     * hom_onbrdinfo, else the rows of the candidate entity pageKey of the candidate (only the row eduId
     * when it is not 0). fieldType: 1 image, 2 attachment panel, 3 attachment field of an entry. An empty
     * recheckStand is taken from the configuration's field row (recheckstand).
     */
    void queryImgAndAttach(long onbrdId, long candidateId, long collectConfigHisId, String isPass,
            List<AcceptManageEntity> out, String fieldName, String fieldKey, int index, int fieldType,
            String recheckStand, long eduId, String entityKey, String pageKey);

    /**
     * Saves the check results (hom_acceptmanagedetail).
     */
    void save(DynamicObjectCollection details);
}

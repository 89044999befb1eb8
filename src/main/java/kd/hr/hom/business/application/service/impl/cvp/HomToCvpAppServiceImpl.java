/*
 * Asks the vision platform's OCR engine whether OCR is on and to recognise images, and turns its
 * answer into an AlgoResultData.
 */
package kd.hr.hom.business.application.service.impl.cvp;

import com.alibaba.fastjson.JSONObject;

import host.Ocr;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * @description: 入职调用视觉平台服务实现
 */
public class HomToCvpAppServiceImpl implements IHomToCvpAppService {

    @Override
    public boolean isEnableOcr() {
        return Ocr.enabled(null);
    }

    @Override
    public AlgoResultData distinguishOcrImage(String entityNumber, String templateNumber, String imageUrl) {
        JSONObject answer = Ocr.recognise(entityNumber, templateNumber, imageUrl);
        AlgoResultData result = new AlgoResultData();
        result.setErrorCode(answer.getIntValue("errorCode"));
        result.setDescription(answer.getString("description"));
        result.setData(answer.get("data"));
        return result;
    }
}

// Stand-in for the person-change module's helper that runs an operation on change bills: it goes through the platform's
// operation service (kd.bos.service.operation.OperationServiceImpl) on the stored records of that entity.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class ChgUtils {
    public static OperationResult executeOperate(Long[] billIds, String entityNumber, String operationKey) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, billIds, OperateOption.create());
    }
}

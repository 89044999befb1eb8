/*
 * Helpers shared by the onboarding pages: id lists, and the edit lock of an activity page, which a
 * page takes on opening and gives back on closing; the page remembers in its cache that it holds
 * the lock, so only the page that took it releases it.
 */
package kd.hr.hom.business.application.service.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

/**
 * @description: 通用服务
 */
public final class CommonService {

    private CommonService() {
    }

    /**
     * @return the entries as Long (through their text); null or empty gives an empty list
     */
    public static List<Long> getLongList(List<Object> list) {
        List<Long> ids = new ArrayList<>();
        if (list != null) {
            list.forEach(obj -> ids.add(Long.valueOf(obj.toString())));
        }
        return ids;
    }

    /**
     * Takes the edit lock of the record for the operation and notes it in the page cache under cacheKey.
     *
     * @return false when another user holds the lock
     */
    public static boolean tryRequireLockWithOnbrdBill(Long id, String operateKey, String cacheKey, IFormView view,
            String entityName) {
        boolean locked = IHomDataMutexService.getInstance().require(String.valueOf(id), entityName, operateKey);
        if (locked) {
            view.getPageCache().put(cacheKey, String.valueOf(id));
        }
        return locked;
    }

    /**
     * Releases the edit lock that this page took (noted under cacheKey); a page that holds no lock
     * releases nothing.
     */
    public static void releaseLockWithOnbrdBill(Long id, String cacheKey, String entityName, String operateKey,
            IFormView view) {
        if (view.getPageCache().get(cacheKey) == null) {
            return;
        }
        IHomDataMutexService.getInstance().release(String.valueOf(id), entityName, operateKey);
        view.getPageCache().remove(cacheKey);
    }
}

// Stand-in for the platform's form view interface: what a plug-in asks of the open form.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getPageId();

    String getEntityId();

    String getFormId();

    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    /** Enables or disables entry fields in one row (-1: every row). */
    void setEnable(Boolean enable, int row, String... keys);

    void showErrorNotification(String text);

    void showTipNotification(String text);

    void showTipNotification(String text, Integer delay);

    void showSuccessNotification(String text);

    void showSuccessNotification(String text, Integer delay);

    void showMessage(String text);

    void showErrMessage(String text, String detail);

    void showConfirm(String text, MessageBoxOptions options);

    void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener);

    default void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(text, options, listener);
    }

    /** Keeps the changed show parameter for the next request of this page (nothing to keep between requests here). */
    default void cacheFormShowParameter() {
    }

    void showConfirm(String text, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener);

    void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
            Map<Integer, String> buttonCaptions);

    /** A confirm box with a detail text and its own button captions. */
    default void showConfirm(String text, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        showConfirm(text, detail, options, type, listener);
    }

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    Object getReturnData();

    void sendFormAction(IFormView view);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String key);

    OperationResult invokeOperation(String key, OperateOption option);

    void setStatus(OperationStatus status);

    OperationStatus getStatus();

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void showLoading(Object text);

    void hideLoading();

    default void showLoading(Object text, int delay, boolean mask) {
        showLoading(text);
    }

    default void hideLoading(boolean mask) {
        hideLoading();
    }

    /** Asks the client to call the plug-ins' clientCallBack with this name after the delay (ms). */
    void addClientCallBack(String name, int delay);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);
}

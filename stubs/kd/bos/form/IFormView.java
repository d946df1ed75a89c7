// Stand-in for the host platform's form view: what a plug-in asks of the open form.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    IFormView getMainView();

    IFormView getView(String pageId);

    <T> T getService(Class<T> type);

    <T> void addService(Class<T> type, T service);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(OperationStatus status);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showLoading(LocaleString text);

    void hideLoading();

    void close();

    void returnDataToParent(Object data);

    void setReturnData(Object data);

    void updateView(String key);

    void updateView(String key, int row);

    /** Controls made by the code, reached by their keys from now on. */
    void createControlIndex(List<Control> controls);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    void activate();

    IClientViewProxy getClientProxy();
}

// Stand-in for the platform's IFormView: what a plug-in asks of the form it runs in (see kd.bos.mvc.form.FormView).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    /** Sends the control's value to the client again. */
    void updateView(String key);

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showLoading(LocaleString text);

    void hideLoading();

    void showForm(FormShowParameter parameter);

    <T> T getService(Class<T> type);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();
}

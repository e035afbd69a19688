// Stand-in for the platform's IFormView: what a plug-in asks of the form it runs in (see kd.bos.mvc.form.FormView).
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    /** Shows the model's data again. */
    void updateView();

    String getPageId();

    /** Sends the control's value to the client again. */
    void updateView(String key);

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    /** A confirm whose answer carries customValue back (MessageBoxClosedEvent.getCustomVaule). */
    void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showOperationResult(OperationResult result);

    /** Changes a control's metadata, e.g. hides the check box column of an entry. */
    void updateControlMetadata(String key, Map<String, Object> properties);

    /** The open view of a page, or null. */
    IFormView getViewNoPlugin(String pageId);

    /** Sends what another view has to show to the client. */
    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void showLoading(LocaleString text);

    void hideLoading();

    void showForm(FormShowParameter parameter);

    <T> T getService(Class<T> type);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();
}

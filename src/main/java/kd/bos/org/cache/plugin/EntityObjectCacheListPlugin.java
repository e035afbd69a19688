/*
 * Provides a list page that clears the data cache of the selected business objects. The toolbar
 * listener is registered in initialize. Clicking "btnexe" opens a yes/no confirmation whose
 * callback id is also "btnexe". On Yes, the callback removes the cache for each selected row by
 * its number and then shows success. Any exception is shown as an error instead. Hyperlink clicks
 * and double-clicks on rows are cancelled, so rows are only selected and never opened.
 */
package kd.bos.org.cache.plugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.manager.CacheManager;
import kd.bos.org.utils.Utils;

public class EntityObjectCacheListPlugin extends AbstractListPlugin implements ListRowClickListener {

    private static final Log logger = LogFactory.getLog(EntityObjectCacheListPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        // Without this registration itemClick is never called for the toolbar buttons, and the
        // confirmation cannot be reached.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("btnexe".equals(itemKey)) {
            ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("btnexe", this);
            this.getView().showConfirm(
                ResManager.loadKDString("确认清理选中业务对象的数据缓存吗？", "EntityObjectCacheListPlugin_0",
                    "bos-org-formplugin", new Object[0]),
                MessageBoxOptions.YesNo, confirmCallBack);// 确认清理选中业务对象的数据缓存吗？
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Both the Yes result and the matching callback id are required, so No, or a callback from
        // another dialog, clears nothing.
        if (event.getResult() == MessageBoxResult.Yes && "btnexe".equals(event.getCallBackId())) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // With no row selected, only a tip is shown and no cache is touched.
            if (Utils.isListEmpty(selectedRows)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要清理缓存的业务对象。", "EntityObjectCacheListPlugin_1",
                    "bos-org-formplugin", new Object[0]));// 请选择要清理缓存的业务对象。
                return;
            }
            // An exception stops clearing the remaining rows; it is logged and shown instead of
            // the success notice.
            try {
                for (ListSelectedRow row : selectedRows) {
                    // The row's number is the key passed to the cache manager.
                    CacheManager.removeCache(row.getNumber());
                }
            } catch (Exception e) {
                logger.error("刷新元数据缓存发生异常：" + e.getMessage());
                this.getView().showErrorNotification(e.getMessage());
                return;
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("执行成功。", "EntityObjectCacheListPlugin_2",
                "bos-org-formplugin", new Object[0]));// 执行成功。
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        // Cancelling stops the list from opening the clicked record.
        evt.setCancel(true);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }
}

/*
 * Lists control view schemes, limited to tree type 16. Before a delete, it collects the selected
 * primary keys and asks OrgViewSchemaRefrenceChecker whether four structure entities still
 * reference them. A non-blank message is shown as a tip and the delete is cancelled.
 */
package kd.bos.orgview.maindata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.org.biz.view.OrgViewSchemaRefrenceChecker;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;

@Deprecated
public class MainDataCtlViewListPrjPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        QFilter filter = new QFilter("ftreetype","=","16");
        List<QFilter> filters = e.getQFilters();
        // The type filter is added to the filters already on the event, so earlier conditions
        // still apply.
        filters.add(filter);
        e.setQFilters(filters);

    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        FormOperate operate = (FormOperate)args.getSource();
        if("delete".equalsIgnoreCase( operate.getOperateKey())){
            ListSelectedRowCollection rows =args.getListSelectedData();
            // An empty selection lets the delete go ahead without the reference check.
            if(Utils.isListEmpty(rows)){
                return;
            }
            List<Long> ids = new ArrayList<>(rows.size());
            for(ListSelectedRow row :rows){
                // Keys are read through their string form before being parsed as Long.
                ids.add(Long.valueOf(row.getPrimaryKeyValue().toString()));
            }
            Set<String> entitySet= new HashSet<>();
            entitySet.add("bos_org_structure");
            entitySet.add("bos_adminorg_structure");
            entitySet.add("bos_org_structure_history");
            entitySet.add("bos_maindataorg");
            String msg=OrgViewSchemaRefrenceChecker.isRefrenced(ids, entitySet);
            // A blank message means no reference was found, and the delete proceeds.
            if (StringUtils.isNotBlank(msg)){
                getView().showTipNotification(msg);
                args.cancel = true;
                return;
            }


        }
    }
}

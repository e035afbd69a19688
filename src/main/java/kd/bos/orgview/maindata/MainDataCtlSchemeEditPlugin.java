/*
 * Edit form for main-data control schemes. A new record gets its start date from Utils.getDate(0),
 * and saving is blocked when the start and end dates conflict. After a successful save,
 * updateEndDate first closes other open schemes of tree type 16, using this scheme's key to
 * exclude it. addRoot then adds a root structure node for this view, copied from the top node of
 * the default tree-type-15 view, unless such a root already exists.
 */
package kd.bos.orgview.maindata;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

@Deprecated
public class MainDataCtlSchemeEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        setDefaultStartDate();
    }

    private void setDefaultStartDate() {
        getModel().setValue("startdate", Utils.getDate(0));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if ("save".equalsIgnoreCase(operate.getOperateKey())) {
            // The save is cancelled exactly when validation fails; isDateValid has already shown
            // the error.
            args.cancel = !isDateValid();
        }
    }

    private boolean isDateValid() {
        Object startDateObj = getModel().getValue("startdate");
        Object endDateObj = getModel().getValue("enddate");
        // Both dates blank is accepted, and an end date without a start date is rejected. A start
        // later than the end is rejected, for example a start on the 5th with an end on the 4th.
        // Equal dates give compareTo 0 and pass.
        if (StringUtils.isBlank(startDateObj)) {
            if (StringUtils.isBlank(endDateObj)) {
                return true;
            } else if (StringUtils.isNotBlank(endDateObj)) {
                getView().showErrorNotification(
                        ResManager.loadKDString("失效日期不为空时，必须选择生效日期。",
                                "MainDataCtlSchemeEditPlugin_0",
                                "bos-org-formplugin",new Object[0]));
                return false;
            }
        } else {
            Date startDate = (Date) getModel().getValue("startdate");
            if (StringUtils.isNotBlank(endDateObj)) {
                Date endDate = (Date) getModel().getValue("enddate");
                if (startDate.compareTo(endDate) > 0) {
                    getView().showErrorNotification(
                            ResManager.loadKDString("生效日期不能大于失效日期。",
                                    "MainDataCtlSchemeEditPlugin_1",
                                    "bos-org-formplugin",new Object[0]));

                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only a successful save ends the other schemes and adds the root.
        OperationResult operationResult = args.getOperationResult();
        if ("save".equalsIgnoreCase(args.getOperateKey()) && operationResult != null && operationResult.isSuccess()) {
            // This runs before addRoot, while the model still holds the saved scheme, whose key
            // excludes it from being closed.
            updateEndDate();
            IDataModel dataModel = getModel();
            long pkid = 0;
            // The model's primary key is used first, then the first successful pk id. If neither
            // is set, pkid stays 0 and addRoot runs with view 0.
            if (dataModel.getDataEntity().getPkValue() != null) {
                pkid = (long) dataModel.getDataEntity().getPkValue();
            } else if (operationResult.getSuccessPkIds().get(0) != null) {
                pkid = (long) operationResult.getSuccessPkIds().get(0);
            }
            addRoot(pkid);
        } else {
            return;
        }
    }

    /**添加管控根节点数据**/
    private boolean addRoot(long viewId) {

        // The root counts as present when a structure row of this view either has no id or has
        // parent 0, and the view's isdefault matches the form's fisdefault.
        QFilter filter1 = QFilter.notExists("id").or("parent","=",0);
        QFilter filter2 = new QFilter("view", "=", viewId);
        QFilter filter3 = new QFilter("view.isdefault", "=", getModel().getValue("fisdefault"));
        QFilter[] filters = {filter1, filter2, filter3};
        if (QueryServiceHelper.exists("bos_org_structure", filters)) {
            return true; //数据已经存在
        }

        // The template is the top node (parent 0) of the default view with tree type 15. If there
        // is none, the method returns false and nothing is saved.
        QFilter filterUnit1 = new QFilter("parent","=",0);
        QFilter filterUnit2 = new QFilter("view.treetype", "=", "15");
        QFilter filterUnit3 = new QFilter("view.isdefault", "=", "1");
        QFilter[] filterUnits = {filterUnit1, filterUnit2, filterUnit3};
        DynamicObject dyUnit = QueryServiceHelper.queryOne("bos_org_structure",
                "org,yzjorgid,yzjparentorgid,isleaf,longnumber,level,sortcode,fullname",
                filterUnits);
        if (dyUnit == null) {
            return false;
        }

        boolean bUpdating = false;
        DynamicObject doNew = BusinessDataServiceHelper.newDynamicObject("bos_org_structure");

        // One generated id serves as both id and masterid, so the node is its own master.
        long id= ORM.create().genLongId("bos_org_structure");
        doNew.set("id", id);
        doNew.set("masterid", id);

        doNew.set("org", dyUnit.get("org"));
        doNew.set("yzjorgid", dyUnit.get("yzjorgid"));
        doNew.set("parent", 0);
        doNew.set("yzjparentorgid", dyUnit.get("yzjparentorgid"));
        doNew.set("isleaf", dyUnit.get("isleaf"));
        doNew.set("longnumber", dyUnit.get("longnumber"));
        doNew.set("level", dyUnit.get("level"));
        doNew.set("sortcode", dyUnit.get("sortcode"));
        doNew.set("fullname", dyUnit.get("fullname"));
        // The copied node is marked as an enabled control unit with status C. Its validity range
        // is the scheme's own start and end dates.
        doNew.set("isctrlunit", Boolean.TRUE);
        doNew.set("view", viewId);
        String userId = RequestContext.get().getUserId();
        doNew.set("creator", userId);
        doNew.set("modifier", userId);
        Date dateTime = new Date();
        doNew.set("createtime", dateTime);
        doNew.set("enable", 1);
        doNew.set("status", "C");
        doNew.set("modifytime", dateTime);

        Object startDateObj = getModel().getValue("startdate");
        Object endDateObj = getModel().getValue("enddate");
        doNew.set("startdate", startDateObj);
        doNew.set("enddate", endDateObj);

        SaveServiceHelper.save(new DynamicObject[]{doNew});
        bUpdating = true;

        // This is true after a save or when the root already exists. afterDoOperation ignores the
        // value.
        return bUpdating;

    }

    /**如果存在其他的方案无结束日期，则需要补上**/
    private void updateEndDate() {
        String selectFields = "id,startdate,enddate";
        // Loads the other tree-type-16 schemes that have no end date, reading only id and the two
        // dates.
        QFilter viewFilter = new QFilter("treetype", "=", "16");
        QFilter endDateFilter = QFilter.isNull("enddate");
        QFilter excludeFilter = new QFilter("id", "!=", getModel().getDataEntity().getPkValue());
        QFilter[] filters={viewFilter,excludeFilter,endDateFilter};
        DynamicObject[] viewObjArr = BusinessDataServiceHelper.load("bos_org_viewschema",selectFields,filters);
        if(viewObjArr==null||viewObjArr.length==0){
            return;
        }
        Date startDate = (Date) getModel().getValue("startdate");
        Date endDate=null;
        //其他方案的失效日期取当前方案生效日期的前一天，未设置生效日期时取昨天
        if(startDate==null){
            endDate=Utils.getDate(-1);
        }else{
            // For example, a start date on the 10th makes the other open schemes end on the 9th.
            endDate = Utils.addDay(startDate, -1);
        }
        for (DynamicObject view : viewObjArr) {
            // A scheme that starts after the end date stays open, so its end never falls before
            // its start.
            if(view.getDate("startdate")!=null&&view.getDate("startdate").after(endDate)){
                continue;
            }
            // A scheme with no start date gets start equal to end, so its range is that single
            // day.
            if(view.getDate("startdate")==null){
                view.set("startdate",endDate);
            }
            view.set("enddate",endDate);
        }

        // All loaded schemes are saved, including skipped ones, which are saved unchanged.
        SaveServiceHelper.save(viewObjArr);
    }

}

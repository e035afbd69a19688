// The start: plays the host program. It makes the store, loads the demo data, runs the module's
// jobs through the calls the platform makes, and prints what they return.
package kd.bos.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.base.cache.BaseOrgCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.org.biz.view.OrgViewSchemaRefrenceChecker;
import kd.bos.org.utils.Utils;
import kd.bos.org.yunzhijia.diff.impl.org.OrgSyncBackup;
import kd.bos.org.yunzhijia.model.DifferenceType;
import kd.bos.org.yunzhijia.model.OrgCompareRuleSingleton;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Example {

    public static void main(String[] args) {
        Host.start();
        Host.load("data/demo.json");

        OrgSyncBackup.saveErpDataByFilter(1L, "erp", null);
        System.out.println("ERP backup: " + QueryServiceHelper.query("bos_yzj_orgstructure", "longnumber,fullname", null, "level"));

        TreeMap<Integer, Map<String, Map<String, Object>>> levelMap = new TreeMap<>();
        levelMap.put(1, Map.of("y0", yzjOrg("y0", null, "集团", "G", 200L)));
        levelMap.put(2, Map.of("y9", yzjOrg("y9", "yx", "外部部门", "X", 201L)));
        OrgSyncBackup.saveYzjData(2L, "集团", levelMap, List.of("y0"));
        System.out.println("Cloud backup: " + QueryServiceHelper.query("bos_yzj_org", "number,org", new QFilter[] {
                new QFilter("task", "=", 2L)}, "number"));
        System.out.println("Sync report: " + QueryServiceHelper.query("bos_yzj_syncreport", "syncobject,entryentity.note", null));

        System.out.println("View 1 referenced: " + OrgViewSchemaRefrenceChecker.isRefrenced(List.of(1L), false));
        System.out.println("View 1 referenced outside the org entities: '"
                + OrgViewSchemaRefrenceChecker.isRefrenced(List.of(1L), true) + "'");

        System.out.println("Difference " + DifferenceType.ORG.getKey() + ": " + DifferenceType.ORG.getValue());
        System.out.println("Id rule: " + OrgCompareRuleSingleton.getInstance().getIdRule().getTargetFld());

        System.out.println("Freeze admin orgs 100000, 100002: " + OperationServiceHelper.executeOperate("freeze", "bos_adminorg",
                new Object[] {100000L, 100002L}, null));
        System.out.println("Unfreeze admin org 100002: " + OperationServiceHelper.executeOperate("unfreeze", "bos_adminorg",
                new Object[] {100002L}, null));
        System.out.println("Freeze business org 100002: " + OperationServiceHelper.executeOperate("freeze", "bos_org",
                new Object[] {100002L}, null));

        FormView multiOrg = FormRuntime.open("bos_enablemultorg");
        multiOrg.getModel().setValue("enablemultorg", true);
        multiOrg.itemClick("btsave");
        System.out.println("Enable multi-org: " + multiOrg.getNotifications() + ", mode " + OrgUnitServiceHelper.getOrgmanageMode());

        FormView checker = FormRuntime.open("bos_org_checkerregister");
        checker.getModel().setValue("operation", "disable");
        System.out.println("Checker of disable: method " + checker.getModel().getValue("method"));

        FormView adminOrg = FormRuntime.open("bos_adminorg");
        adminOrg.getModel().setValue("number", "NEW");
        adminOrg.itemClick("bar_save");
        System.out.println("Admin org saved: " + QueryServiceHelper.query("bos_org_dutyrelation", "org,orgduty", null));

        FormShowParameter sortParameter = new FormShowParameter();
        sortParameter.setFormId("bos_adminorg_sort");
        sortParameter.setCustomParam("parent", "100000");
        FormView sort = FormRuntime.open(sortParameter);
        ((EntryGrid) sort.getControl("entryentity")).selectRows(new int[] {1}, 1);
        sort.itemClick("tbl_top");
        sort.click("btnsave");
        System.out.println("Sorted under G: " + QueryServiceHelper.query("bos_org_structure", "org.number,sortcode", new QFilter[] {
                new QFilter("parent", "=", 100000L), new QFilter("view", "=", 1L)}, "sortcode") + ", returned " + sort.getReturnData());


        System.out.println("Disable orgs 100002, 100003: " + OperationServiceHelper.executeOperate("disable", "bos_org",
                new Object[] {100002L, 100003L}, null));
        System.out.println("Enable org 100003: " + OperationServiceHelper.executeOperate("enable", "bos_org", new Object[] {100003L}, null));
        DynamicObject config = BusinessDataServiceHelper.loadSingle(1L, "bos_org_config");
        config.set("fullnamesep", "/");
        System.out.println("Full name separator '/': " + OperationServiceHelper.executeOperate("save", "bos_org_config", new DynamicObject[] {config},
                null) + ", " + QueryServiceHelper.query("bos_org_structure", "fullname", new QFilter[] {new QFilter("org", "=", 100002L)}));
        DynamicObject schema = BusinessDataServiceHelper.newDynamicObject("bos_org_viewschema");
        schema.set("number", "16");
        System.out.println("Save view schema 16: " + OperationServiceHelper.executeOperate("save", "bos_org_viewschema", new DynamicObject[] {schema},
                null) + ", delete it: " + OperationServiceHelper.executeOperate("delete", "bos_org_viewschema", new Object[] {schema.getPkValue()}, null));
        OperateOption option = OperateOption.create();
        option.setVariableValue("orgbizhandover", "[{\"org\": 100001, \"biz\": 15, \"handoverorg\": 100000}]");
        System.out.println("Business freeze 100001 in type 15: " + OperationServiceHelper.executeOperate("bizfreeze", "bos_org", new Object[] {100001L},
                option) + ", handovers " + QueryServiceHelper.query("bos_org_handover", "biz,org,handoverorg", null));

        DynamicObject west = BusinessDataServiceHelper.newDynamicObject("bos_org"), westRow = west.getDynamicObjectCollection("structure").addNew();
        west.set("number", "W"); west.set("name", "西部公司"); westRow.set("view", 1L); westRow.set("viewparent", 100003L);
        System.out.println("Save new org W under 100003: " + save("bos_org", west) + " " + rows(west.getPkValue()) + ", 100003 " + rows(100003L));
        DynamicObject east = BusinessDataServiceHelper.loadSingle(100001L, "bos_org");
        east.getDynamicObjectCollection("structure").get(0).set("viewparent", 100003L); east.set("name", "东部公司");
        System.out.println("Move and rename 100001 under 100003: " + save("bos_org", east) + ", 100002 " + rows(100002L));
        DynamicObject sales = BusinessDataServiceHelper.loadSingle(100002L, "bos_adminorg");
        sales.getDynamicObjectCollection("structure").get(0).set("longnumber", "S-as-given");
        System.out.println("Admin org save of 100002: " + save("bos_adminorg", sales) + " " + rows(100002L));
        east.set("fyzjorgid", "y1b"); east.set("timezone", 8L);
        System.out.println("New cloud id and time zone of 100001: " + save("bos_org", east) + ", 100002 " + rows(100002L) + ", "
                + QueryServiceHelper.query("inte_orgtimezone", "org,timezone", null));

        FormView move = FormRuntime.open("bos_adminorg_structure_create");
        move.load(100002L);
        move.selectInList(move.openF7("parent", -1), 100003L);
        move.click("btnok");
        System.out.println("S moved: " + QueryServiceHelper.query("bos_org_structure", "org.number,parent.number,longnumber", new QFilter[] {
                new QFilter("org", "=", 100002L)}));

        FormView schemaForm = FormRuntime.open("bos_org_viewschema_edit");
        ((TreeView) schemaForm.getControl("schematree")).treeNodeClick("", "1");
        schemaForm.getModel().setValue("isshowdisablednode", true);
        TreeView orgTree = schemaForm.getControl("orgtree");
        orgTree.queryTreeNodeChildren("100000", "100003");
        System.out.println("View 1 tree under G, N expanded: " + orgTree.getNodes().get(0).getChildren().stream()
                .map(n -> n.getText() + (n.getChildren() == null ? "" : "/" + n.getChildren().get(0).getText())).toList());

        FormView scheme = FormRuntime.open("bos_org_maindatactlscheme");
        scheme.getModel().setValue("number", "MD");
        scheme.click("btnsave");
        System.out.println("Main-data control scheme saved, its root: " + QueryServiceHelper.query("bos_org_structure", "org,isctrlunit",
                new QFilter[] {new QFilter("view", "=", scheme.getModel().getDataEntity().getPkValue())}));

        FormView change = FormRuntime.open("bos_org_changebizunfreeze");
        change.getModel().setValue("bizbasedata", 15L);
        change.getModel().setValue("executiondate", Utils.getDate(1));
        change.itemClick("addchange");
        change.selectInList((ListShowParameter) change.getShownForms().get(0), 100001L);
        change.click("btnsave");
        System.out.println("Org change bill: " + QueryServiceHelper.query("bos_org_changerecord", "name,changetype,entryentity.org", null));

        PermissionServiceHelper.grantPermission(1L, null, "bos_org_orgrelation_dept", "47156aff000000ac");
        FormShowParameter relation = new FormShowParameter();
        relation.setFormId("bos_org_depdutysetting");
        relation.setCustomParam("orgNodeId", "100000");
        FormView duty = FormRuntime.open(relation);
        duty.selectInList(duty.openF7("org", duty.getModel().createNewEntryRow("entryentity")), 100000L);
        duty.itemClick("btadd");
        System.out.println("Relation setting " + duty.getReturnData() + ": " + QueryServiceHelper.query("bos_org_orgrelation_dept", "fromorg,toorg", null));

        // The lists start again from the demo data.
        Host.start();
        Host.load("data/demo.json");
        ListView adminList = FormRuntime.openList("bos_adminorg_entitytreelist");
        adminList.getTreeView().treeNodeClick("100000", "100001");
        adminList.getBillList().selectRows(100002L);
        adminList.itemClick("tblfreeze");
        System.out.println("Admin org list, S frozen: node disabled " + TreeView.find(adminList.getTreeView().getNodes(), "100002").isDisabled());

        ListView deleteList = FormRuntime.openList("bos_org_deletetreelist");
        deleteList.getTreeView().treeNodeClick("100000", "100003");
        deleteList.search();
        System.out.println("Delete list searched from node N: " + deleteList.getBillList().getRows().size() + " orgs");
        deleteList.getBillList().selectRows(100003L);
        deleteList.itemClick("bar_delete");
        deleteList.answer(MessageBoxResult.Yes);
        System.out.println("Delete org N: orgs left " + QueryServiceHelper.query("bos_org", "number", null, "number"));

        ListView cacheList = FormRuntime.openList("bos_entityobjectcache");
        cacheList.getBillList().selectRows(Host.metaId("bos_org_viewschema"));
        cacheList.itemClick("btnexe");
        cacheList.answer(MessageBoxResult.Yes);
        System.out.println("Clear caches: " + cacheList.getNotifications() + ", cleared " + BusinessDataServiceHelper.getRemovedCaches());

        Host.loadJson("{\"bos_org_changerecord\": [{\"id\": 1, \"number\": \"C1\", \"changetype\": \"bizfreeze\"}]}");
        ListView changeList = FormRuntime.openList("bos_org_changerecordlist");
        changeList.hyperLinkClick("number", 1L);
        System.out.println("Open change record C1 in " + changeList.getShownForms().get(0).getFormId());

        ListView viewList = FormRuntime.openList("bos_org_viewlist");
        viewList.itemClick("tblcleanrootcache");
        System.out.println("Org view list: " + viewList.getBillList().getRows().size() + " structures; root org " + BaseOrgCache.getRootOrg().getString("number"));

        ListView mainDataList = FormRuntime.openList("bos_org_maindatactlviewlist");
        System.out.println("Main-data control views (tree type 16): " + mainDataList.getBillList().getRows().size());

        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_orgf7treelist");
        f7.setCustomParam("orgFuncId", "01");
        ListView f7List = FormRuntime.openList(f7);
        f7List.getModel().setValue("cmborgtypelst", "15");
        System.out.println("Org F7 switched to " + new ListCache(f7List.getPageCache(), "filtercontainerap").getFilterContainerTitle()
                + ": " + f7List.getBillList().getRows().stream().map(r -> r.getString("number")).toList());

        FormView f7Form = FormRuntime.open("bos_org_f7controller");
        System.out.println("Org field F7 (view 15, unfrozen): " + QueryServiceHelper.query("bos_org", "number",
                new QFilter[] {new QFilter("id", "in", f7Form.getListRows(f7Form.openF7("org", -1)))}, "number").stream().map(r -> r.getString("number")).toList());
        System.out.println("Admin structure field F7 (view 01): " + QueryServiceHelper.query("bos_org_structure", "org.number number",
                new QFilter[] {new QFilter("id", "in", f7Form.getListRows(f7Form.openF7("adminstructure", -1)))}, "number").stream().map(r -> r.getString("number")).toList());
    }

    private static OperationResult save(String entity, DynamicObject org) {
        return OperationServiceHelper.executeOperate("save", entity, new DynamicObject[] {org}, null);
    }

    private static Object rows(Object orgId) {
        return QueryServiceHelper.query("bos_org_structure", "view,parent,longnumber,fullname,level,isleaf,yzjparentorgid",
                new QFilter[] {new QFilter("org", "=", orgId)});
    }

    private static Map<String, Object> yzjOrg(String id, String parentId, String name, String number, long org) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("parentId", parentId);
        data.put("department", name);
        data.put("name", name);
        data.put("number", number);
        data.put("org", org);
        data.put("longnumber", number);
        data.put("weights", "-5");
        return data;
    }
}

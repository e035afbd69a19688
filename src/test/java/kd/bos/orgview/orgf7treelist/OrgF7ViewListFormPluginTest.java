/*
 * Tests the org F7 tree list, opened with custom parameters through open(). The cases check
 * several things: the function combo's items and value, and the filter container title. They also
 * check the tree's root with its direct children, and the listed rows. Last, they check how the
 * include-subordinates box follows the caller's parameters and the org manage mode.
 */
package kd.bos.orgview.orgf7treelist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;

/** Besides the test data, a hidden type 16 of category 1; S (20) in the business view under R without a long number, T (21) under S. */
class OrgF7ViewListFormPluginTest {

    private static void load() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_biz\": [{\"id\": 16, \"fnumber\": \"16\", \"category\": \"1\", \"isbasetype\": true, \"enable\": true}],"
                + " \"bos_org\": [{\"id\": 20, \"number\": \"S\", \"name\": \"S\", \"structure\": [{\"view\": 15, \"viewparent\": 10}]},"
                + " {\"id\": 21, \"number\": \"T\", \"name\": \"T\", \"structure\": [{\"view\": 15, \"viewparent\": 20, \"longnumber\": \"R!S!T\"}]}]}");
    }

    private static ListView open(Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_orgf7treelist");
        params.forEach(parameter::setCustomParam);
        return FormRuntime.openList(parameter);
    }

    private static List<String> items(ListView list) {
        return ((ComboEdit) list.getControl("cmborgtypelst")).getComboItems().stream().map(ComboItem::getValue).toList();
    }

    private static String tree(ListView list) {
        TreeView tree = list.getTreeView();
        // Reads only the first root node and its direct children, e.g. "10[11, 12]".
        return tree.getNodes().get(0).getId() + tree.getNodes().get(0).getChildren().stream().map(TreeNode::getId).toList();
    }

    private static String title(ListView list) {
        return new ListCache(list.getPageCache(), "filtercontainerap").getFilterContainerTitle().getLocaleValue();
    }

    @Test
    void theFunctionComboDefaultsToTheTypeAndSwitchingReloadsTreeAndTitle() {
        load();
        ListView list = open(Map.of("orgFuncId", "01"));
        // orgFuncId 01 offers functions 01 and 15 with 01 chosen; the hidden 16 is not offered.
        assertEquals(List.of("01", "15"), items(list));
        assertEquals("01", list.getModel().getValue("cmborgtypelst"));
        assertEquals("admin", title(list));
        assertEquals("10[11, 12]", tree(list));

        list.getModel().setValue("cmborgtypelst", "15");
        assertEquals("unit", title(list));
        // Switching to 15 reloads the tree with S (20) under root 10 although S has no long
        // number, and clicking S lists S and its child T.
        assertEquals("10[11, 20]", tree(list));
        list.getTreeView().treeNodeClick("10", "20");
        assertEquals(List.of(20L, 21L), list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList());
    }

    @Test
    void includeSubordinatesFollowsParameterAndModeAndAnInitialRootLimitsTheList() {
        load();
        // With no parameters, subordinates are included.
        assertEquals(Boolean.TRUE, open(Map.of()).getModel().getValue("chkincludechild"));
        // Manage mode 3 for app 15 at org 10, with showAdminOrgViewType false, leaves the box
        // unchecked and offers only function 15.
        Host.loadJson("{\"bos_parameter\": [{\"appid\": \"15\", \"org\": 10, \"name\": \"orgmanagemode\", \"value\": \"3\"}]}");
        ListView list = open(Map.of("showAdminOrgViewType", "false"));
        assertEquals(Boolean.FALSE, list.getModel().getValue("chkincludechild"));
        assertEquals(List.of("15"), items(list));

        // isIncludeAllSub checks the box again, and initRootOrgId 20 roots the tree at S and lists
        // only S and T.
        list = open(Map.of("isIncludeAllSub", "true", "initRootOrgId", "20"));
        assertEquals(Boolean.TRUE, list.getModel().getValue("chkincludechild"));
        assertEquals("20[21]", tree(list));
        assertEquals(List.of(20L, 21L), list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList());

        // A root without children gives "21[]" and lists just itself.
        list = open(Map.of("isIncludeAllSub", "true", "initRootOrgId", "21"));
        assertEquals("21[]", tree(list));
        assertEquals(List.of(21L), list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList());
    }
}

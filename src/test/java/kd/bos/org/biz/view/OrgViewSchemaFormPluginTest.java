/*
 * Drives the view schema edit form through its schema tree and its org tree, and checks what the
 * org tree shows by printing it with shape as nested bracketed text. The first test follows one
 * session: picking a schema loads its number and org tree, and expanding and checking nodes feeds
 * OrgSourceTreeView. Switching schema then clears the checks, and the new button empties the tree.
 * The second test adds a CU-type schema and a disabled org to show how the isshowdisablednode
 * switch and the control-unit labels change the tree.
 */
package kd.bos.org.biz.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;

class OrgViewSchemaFormPluginTest {

    /** The nodes shown: text, * when disabled, the CU label, children in brackets. */
    private static String shape(List<TreeNode> nodes) {
        // Recurses into children, and a node with null or empty children adds nothing. For
        // example, Root with children Alpha and Beta prints [Root[Alpha Beta]], and a control unit
        // prints as Alpha(CU).
        return nodes.stream().map(n -> n.getText() + (n.isDisabled() ? "*" : "")
                + n.getLabelPara().stream().map(l -> "(" + l.get("text") + ")").collect(Collectors.joining())
                + (n.getChildren() == null || n.getChildren().isEmpty() ? "" : shape(n.getChildren())))
                .collect(Collectors.joining(" ", "[", "]"));
    }

    @Test
    void choosingASchemaShowsItsTreeToExpandAndCheck() {
        OrgTestData.load();
        FormView view = FormRuntime.open("bos_org_viewschema_edit");
        TreeView schemas = view.getControl("schematree");
        assertEquals("[Admin Units Unused]", shape(schemas.getNodes()));

        // Clicking schema 1 loads it into the model and builds its tree with the root's children
        // shown. A1 appears only after node 11 is queried.
        schemas.treeNodeClick("", "1");
        assertEquals("01", view.getModel().getValue("number"));
        TreeView tree = view.getControl("orgtree");
        assertEquals("[Root[Alpha Beta]]", shape(tree.getNodes()));
        assertEquals("10", tree.getFocus().getId());
        tree.queryTreeNodeChildren("10", "11");
        assertEquals("[Root[Alpha[Alpha One] Beta]]", shape(tree.getNodes()));

        tree.treeNodeCheck("10", "12", true);
        tree.treeNodeCheck("11", "13", true);
        // The expected order, 13 before 12, is the order getSelectedNodes returns, not the order
        // of the check calls.
        assertEquals(List.of("13", "12"), new OrgSourceTreeView(1L, tree, false).getSelectedNodes());
        // Unchecking 12 leaves only 13. Switching to schema 15 then drops the checks of the
        // previous tree.
        tree.treeNodeCheck("10", "12", false);
        assertEquals("[13]", tree.getCheckedIds().toString());
        schemas.treeNodeClick("", "15");
        assertTrue(tree.getCheckedIds().isEmpty());

        // The new button resets the model to an unsaved entity (id 0) and leaves the org tree
        // without nodes.
        view.itemClick("tbl_new");
        assertEquals(0L, view.getModel().getDataEntity().getLong("id"));
        assertTrue(tree.getNodes().isEmpty());
    }

    @Test
    void disabledOrgsShowOnlyWithTheSwitchAndTheCuTreeLabelsControlUnits() {
        OrgTestData.load();
        // Schema 16 has no isdefault flag. Its structure rows make A a control unit and freeze B.
        Host.loadJson("{\"bos_org_viewschema\": [{\"id\": 16, \"number\": \"16\", \"name\": \"CU\", \"treetype\": \"16\"}],"
                + "\"bos_org_structure\": [{\"org\": 10, \"view\": 16, \"longnumber\": \"R\"},"
                + " {\"org\": 11, \"view\": 16, \"parent\": 10, \"longnumber\": \"R.A\", \"isctrlunit\": true},"
                + " {\"org\": 12, \"view\": 16, \"parent\": 10, \"longnumber\": \"R.B\", \"isfreeze\": true}]}");
        // Delta has enable "0" and sits under A in view 1.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"D\", \"name\": \"Delta\", \"enable\": \"0\","
                + " \"structure\": [{\"view\": 1, \"viewparent\": 11, \"longnumber\": \"R.A.D\"}]}]}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_org_viewschema_edit");
        // Passing schemaid opens the form on schema 16 directly, without a click in the schema
        // tree.
        parameter.setCustomParam("schemaid", 16L);
        FormView view = FormRuntime.open(parameter);
        TreeView tree = view.getControl("orgtree");
        // With the switch off, frozen B is hidden. Turning it on adds Beta, marked * as disabled.
        assertEquals("[Root[Alpha(CU)]]", shape(tree.getNodes()));
        view.getModel().setValue("isshowdisablednode", true);
        assertEquals("[Root[Alpha(CU) Beta*]]", shape(tree.getNodes()));

        ((TreeView) view.getControl("schematree")).treeNodeClick("", "1");
        tree.queryTreeNodeChildren("10", "11");
        // Right after switching to schema 1, A's children leave out the disabled Delta. Setting
        // the switch again and re-querying node 11 brings Delta in, marked *.
        assertEquals("[Root[Alpha[Alpha One] Beta]]", shape(tree.getNodes()));
        view.getModel().setValue("isshowdisablednode", true);
        tree.queryTreeNodeChildren("10", "11");
        assertEquals("[Root[Alpha[Alpha One Delta*] Beta]]", shape(tree.getNodes()));
    }
}

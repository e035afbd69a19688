/*
 * Tests the two admin org tree lists on the shared org test data. The structure list shows orgs
 * 10, 11 and 12 and opens a new org modally in the bos_adminorg form. Freezing a row disables its
 * tree node, and unfreezing enables it again. The entity list freezes orgs 11 and 12 but disables
 * only node 12, with one notification, and exports org 10 with only its view-1 structure rows.
 */
package kd.bos.orgview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class AdminOrgTreeListPluginTest {

    private static boolean disabled(ListView list, String orgId) {
        // The node is found by org id as a string, so callers pass "12", not 12L.
        return TreeView.find(list.getTreeView().getNodes(), orgId).isDisabled();
    }

    @Test
    void structureListOpensNewModallyAndFreezesWithTheStructureListOption() {
        OrgTestData.load();
        ListView list = FormRuntime.openList("bos_adminorg_treelist");
        assertEquals(List.of(10L, 11L, 12L), list.getBillList().getRows().stream().map(r -> r.getLong("org")).toList());
        list.itemClick("tblnew");
        BaseShowParameter shown = (BaseShowParameter) list.getShownForms().get(0);
        assertEquals("bos_adminorg", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());

        // Structure list rows are bos_adminorg_structure rows, so the row of org 12 in view 1 is
        // selected by its own id; the entity list below selects by org id.
        Object row12 = QueryServiceHelper.queryOne("bos_adminorg_structure", "id",
                new QFilter[] {new QFilter("org", "=", 12L), new QFilter("view", "=", 1L)}).get("id");
        list.getBillList().selectRows(row12);
        list.itemClick("tblfreeze");
        assertTrue(disabled(list, "12"));
        list.itemClick("tblunfreeze");
        assertFalse(disabled(list, "12"));
    }

    @Test
    void entityListRefreshesOnlyTheFrozenNodesAndExportsAdminStructures() {
        OrgTestData.load();
        ListView list = FormRuntime.openList("bos_adminorg_entitytreelist");
        list.getBillList().selectRows(11L, 12L);
        list.itemClick("tblfreeze");
        assertTrue(disabled(list, "12"));
        assertFalse(disabled(list, "11"));
        assertEquals(1, list.getNotifications().size());

        DynamicObject[] exported = list.export();
        assertEquals(10L, exported[0].getPkValue());
        assertEquals(List.of(1L), exported[0].getDynamicObjectCollection("structure").stream().map(s -> s.getLong("view")).toList());
    }
}

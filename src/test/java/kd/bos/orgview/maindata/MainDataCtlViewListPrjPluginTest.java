/*
 * Tests the main-data control view list: it lists type-16 schemas 16 and 17, and deletion refuses
 * a schema that an org structure still uses.
 */
package kd.bos.orgview.maindata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;

/** Schemas 16 and 17 of tree type 16; org M (20) has a structure in 17. */
class MainDataCtlViewListPrjPluginTest {

    @Test
    void listsTreeType16AndKeepsAReferencedSchema() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_viewschema\": [{\"id\": 16, \"number\": \"M1\", \"treetype\": \"16\"},"
                + " {\"id\": 17, \"number\": \"M2\", \"treetype\": \"16\"}],"
                + " \"bos_org\": [{\"id\": 20, \"number\": \"M\", \"structure\": [{\"view\": 17}]}]}");
        ListView list = FormRuntime.openList("bos_org_maindatactlviewlist");
        assertEquals(List.of(16L, 17L), list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList());

        list.getBillList().selectRows(16L, 17L);
        list.itemClick("tbldel");
        // With a referenced schema among the selection, the tip M00025 is shown and neither row is
        // deleted, not even the unreferenced 16.
        assertEquals(List.of("tip: M00025: 行政组织, 视图"), list.getNotifications());
        assertEquals(2, list.getBillList().getRows().size());
        // Deleting 16 on its own succeeds and leaves only 17.
        list.getBillList().selectRows(16L);
        list.itemClick("tbldel");
        assertEquals(List.of(17L), list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList());
    }
}

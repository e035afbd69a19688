/*
 * Exercises the execute button of the entity object cache list. With no rows selected it only
 * gives a tip. With rows selected it asks for confirmation, and only a Yes clears the caches of
 * the selected entities, in selection order. Clicking the number link or double-clicking a row
 * opens no form.
 */
package kd.bos.org.cache.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class EntityObjectCacheListPluginTest {

    @Test
    void clearsTheCachesOfTheSelectedEntitiesAndOpensNoRow() {
        OrgTestData.load();
        ListView list = FormRuntime.openList("bos_entityobjectcache");
        // With nothing selected, this click gives the tip and no confirmation, so the Yes that
        // follows clears nothing.
        list.itemClick("btnexe");
        list.answer(MessageBoxResult.Yes);
        list.getBillList().selectRows(Host.metaId("bos_org"), Host.metaId("bos_org_structure"));
        list.itemClick("btnexe");
        // No leaves the caches. Only the third click's Yes removes them, and that third
        // confirmation is the single message recorded.
        list.answer(MessageBoxResult.No);
        list.itemClick("btnexe");
        assertEquals(List.of("确认清理选中业务对象的数据缓存吗？"), list.getConfirmMessages());
        list.answer(MessageBoxResult.Yes);

        assertEquals(List.of("bos_org", "bos_org_structure"), BusinessDataServiceHelper.getRemovedCaches());
        assertEquals(List.of("tip: 请选择要清理缓存的业务对象。", "success: 执行成功。"), list.getNotifications());
        list.hyperLinkClick("number", Host.metaId("bos_org"));
        list.doubleClick(Host.metaId("bos_org"));
        assertTrue(list.getShownForms().isEmpty());
    }
}

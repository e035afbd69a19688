/*
 * Runs the save and delete operations of bos_org_viewschema on the OrgTestData rows, which are
 * reloaded before each test. save wraps the save of a single object, and exists checks the stored
 * schemas for one field value. One test saves a new schema and shows that changing the number of a
 * stored schema is refused. The other deletes schema 3 even though an org has a structure in it.
 */
package kd.bos.org.biz.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OrgViewSchemaOperationTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    private static OperationResult save(DynamicObject schema) {
        return OperationServiceHelper.executeOperate("save", "bos_org_viewschema", new DynamicObject[] {schema}, null);
    }

    /**
     * Uses one equality filter, so it answers whether any stored schema has that value.
     */
    private static boolean exists(String field, Object value) {
        return QueryServiceHelper.exists("bos_org_viewschema", new QFilter[] {new QFilter(field, "=", value)});
    }

    @Test
    void aNewSchemaSavesAndAStoredOneKeepsItsNumber() {
        DynamicObject schema = BusinessDataServiceHelper.newDynamicObject("bos_org_viewschema");
        schema.set("number", "16");
        assertTrue(save(schema).isSuccess());
        assertTrue(exists("number", "16"));

        // Schema 15 is already stored, so changing its number to 17 fails with the validation
        // message and nothing is written.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(15L, "bos_org_viewschema");
        stored.set("number", "17");
        assertEquals("“编码”不允许修改。", save(stored).getAllErrorOrValidateInfo().get(0).getMessage());
        assertFalse(exists("number", "17"));
    }

    @Test
    void deletingASchemaIgnoresTheOrgStructuresInIt() {
        // Org C gets a structure row in view 3, giving the delete a reference it must ignore.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"C\", \"structure\": [{\"view\": 3, \"longnumber\": \"C\"}]}]}");

        assertTrue(OperationServiceHelper.executeOperate("delete", "bos_org_viewschema", new Object[] {3L}, null).isSuccess());
        assertFalse(exists("id", 3L));
    }
}

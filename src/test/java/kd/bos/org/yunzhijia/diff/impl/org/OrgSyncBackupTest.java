/*
 * Tests OrgSyncBackup, which copies org trees into bos_yzj_org and bos_yzj_orgstructure under a
 * task id and writes sync report rows. saveYzjData takes cloud directory orgs grouped by level in
 * a TreeMap. It builds structure rows with parent links, long numbers, full names, leaf flags and
 * sort values, and reports orgs whose parent is missing. saveErpDataByFilter and saveErpDataById
 * back up orgs of the fixture's view 1 under new ids.
 */
package kd.bos.org.yunzhijia.diff.impl.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class OrgSyncBackupTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    /**
     * Builds one directory record in the shape saveYzjData reads. name mirrors department,
     * longnumber mirrors number, and org is the value a child's parent field takes.
     */
    private static Map<String, Object> yzjOrg(String id, String parentId, String department, String number, long org,
            String weights) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("parentId", parentId);
        data.put("department", department);
        data.put("name", department);
        data.put("number", number);
        data.put("org", org);
        data.put("longnumber", number);
        data.put("weights", weights);
        return data;
    }

    /**
     * Indexes backup structure rows by yzjorgid; a later row with the same id would replace an
     * earlier one.
     */
    private static Map<String, DynamicObject> structures(String fields) {
        Map<String, DynamicObject> byYzjId = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_yzj_orgstructure", "yzjorgid," + fields, null)) {
            byYzjId.put(row.getString("yzjorgid"), row);
        }
        return byYzjId;
    }

    @Test
    void saveYzjDataBuildsTheTreeAndReportsOrphans() {
        // Level 1 holds root y10. Level 2 holds y11 under y10, and y99, whose parent "gone"
        // appears at no level. y11's department contains a backslash, and y10's weight is
        // negative.
        TreeMap<Integer, Map<String, Map<String, Object>>> levelMap = new TreeMap<>();
        levelMap.put(1, new LinkedHashMap<>(Map.of("y10", yzjOrg("y10", null, "Root", "R", 500, "-12"))));
        Map<String, Map<String, Object>> second = new LinkedHashMap<>();
        second.put("y11", yzjOrg("y11", "y10", "Al\\pha", "A", 501, "123456789012"));
        second.put("y99", yzjOrg("y99", "gone", "Lost", "L", 502, "x"));
        levelMap.put(2, second);

        assertTrue(OrgSyncBackup.saveYzjData(7L, "Cloud", levelMap, List.of("y10")));

        Map<String, DynamicObject> rows = structures("parent,longnumber,fullname,isleaf,sortcode,sortnumber");
        // y10 is in the root list and keeps its plain name. Since y11 names it as parent, it is
        // not a leaf. Its weight "-12" yields sortcode "12" and sortnumber 12.
        assertEquals("Root", rows.get("y10").getString("fullname"));
        assertEquals(false, rows.get("y10").getBoolean("isleaf"));
        assertEquals("12", rows.get("y10").getString("sortcode"));
        assertEquals(12L, rows.get("y10").getLong("sortnumber"));
        // y11's full name is "Cloud" plus its department with the backslash turned into "/". Its
        // long number joins parent R and its own A with "!", and its parent is y10's org 500. With
        // a 12-digit weight it gets no sortcode but keeps the full long sortnumber.
        assertEquals("Cloud/Al/pha", rows.get("y11").getString("fullname"));
        assertEquals("R!A", rows.get("y11").getString("longnumber"));
        assertEquals(500L, rows.get("y11").getLong("parent"));
        assertTrue(rows.get("y11").getBoolean("isleaf"));
        assertNull(rows.get("y11").getString("sortcode"));
        assertEquals(123456789012L, rows.get("y11").getLong("sortnumber"));
        // Orphan y99 gets parent 10, and its long number is just its own number.
        assertEquals(10L, rows.get("y99").getLong("parent"));
        assertEquals("L", rows.get("y99").getString("longnumber"));

        // Org rows for task 7 and type cloud-hub, ordered by cloud id. y10 and y11 match fixture
        // orgs 10 and 11, and y99 matches none, so it gets 0.
        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_yzj_org", "fyzjorgid,org", new QFilter[] {
                new QFilter("task", "=", 7L), new QFilter("backuptype", "=", "cloud-hub")}, "fyzjorgid");
        assertEquals(3, orgs.size());
        assertEquals(10L, orgs.get(0).getLong("org"));
        assertEquals(11L, orgs.get(1).getLong("org"));
        assertEquals(0L, orgs.get(2).getLong("org"));

        // The orphan alone is reported: one row with status 3 and a manual entry on
        // yzjparentorgid. That entry's value is its would-be full name Cloud/Lost, and its note is
        // M00055.
        DynamicObjectCollection report = QueryServiceHelper.query("bos_yzj_syncreport",
                "task,status,datatype,syncobject,yzjdataid,entryentity.operation,entryentity.property,"
                        + "entryentity.yzjvalue,entryentity.note", null);
        assertEquals(1, report.size());
        DynamicObject entry = report.get(0);
        assertEquals(List.of(7L, 3L, "org", "Lost", "y99", "manual", "yzjparentorgid", "Cloud/Lost", "M00055"),
                List.of(entry.getLong("task"), entry.getLong("status"), entry.getString("datatype"),
                        entry.getString("syncobject"), entry.getString("yzjdataid"),
                        entry.getString("entryentity.operation"), entry.getString("entryentity.property"),
                        entry.getString("entryentity.yzjvalue"), entry.getString("entryentity.note")));
    }

    @Test
    void saveYzjDataWithNothingSavesNothing() {
        // An empty level map with a null root list still returns true and writes no org rows.
        assertTrue(OrgSyncBackup.saveYzjData(7L, "Cloud", new TreeMap<>(), null));
        assertTrue(QueryServiceHelper.query("bos_yzj_org", "id", null).isEmpty());
    }

    @Test
    void saveErpDataByFilterBacksUpTheAdminViewWithNewIds() {
        // A null filter backs up all four fixture orgs for task 3. Each gets a new id different
        // from its source org, which is kept in the org field.
        assertTrue(OrgSyncBackup.saveErpDataByFilter(3L, "erp", null));

        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_yzj_org", "id,org,number,name,enable",
                new QFilter[] {new QFilter("task", "=", 3L)}, "number");
        assertEquals(4, orgs.size());
        Map<Long, Long> newIds = new HashMap<>();
        for (DynamicObject org : orgs) {
            assertTrue(org.getLong("id") != org.getLong("org"));
            newIds.put(org.getLong("org"), org.getLong("id"));
        }
        assertEquals("Alpha", orgs.get(0).getString("name"));

        DynamicObjectCollection structures = QueryServiceHelper.query("bos_yzj_orgstructure",
                "org,parent,view,longnumber,level", null, "level");
        assertEquals(4, structures.size());
        for (DynamicObject structure : structures) {
            assertEquals(1L, structure.getLong("view"));
        }
        // Structure rows use the new ids. R.A.A1 holds 13's new id, with 11's new id as its
        // parent. The first row by level has parent 0.
        DynamicObject alphaOne = structures.stream().filter(s -> "R.A.A1".equals(s.getString("longnumber")))
                .findFirst().get();
        assertEquals(newIds.get(13L), alphaOne.getLong("org"));
        assertEquals(newIds.get(11L), alphaOne.getLong("parent"));
        assertEquals(0L, structures.get(0).getLong("parent"));
    }

    @Test
    void saveErpDataByIdReplacesTheTasksBackupOfThoseOrgs() {
        // Running twice for the same task and orgs replaces the backup instead of appending to it,
        // leaving two org rows and two structure rows.
        OrgSyncBackup.saveErpDataById(4L, "erp", List.of(11L, 13L));
        OrgSyncBackup.saveErpDataById(4L, "erp", List.of(11L, 13L));

        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_yzj_org", "org",
                new QFilter[] {new QFilter("task", "=", 4L)}, "org");
        assertEquals(2, orgs.size());
        assertEquals(11L, orgs.get(0).getLong("org"));
        assertEquals(13L, orgs.get(1).getLong("org"));
        assertEquals(2, QueryServiceHelper.query("bos_yzj_orgstructure", "id", null).size());
        DynamicObject alphaOne = QueryServiceHelper.queryOne("bos_yzj_orgstructure", "parent",
                new QFilter[] {new QFilter("longnumber", "=", "R.A.A1")});
        // 13's parent 11 is in the same batch, so the parent link is filled.
        assertTrue(alphaOne.getLong("parent") != 0L);
    }
}

/*
 * Checks OrgViewSchemaRefrenceChecker against the views of OrgTestData. isRefrenced returns an
 * empty string when nothing counts as a reference, and otherwise a message code followed by the
 * referring entity and field. getIgnoreRefEntity gives the entities whose references are skipped.
 */
package kd.bos.org.biz.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.org.OrgTestData;

class OrgViewSchemaRefrenceCheckerTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    @Test
    void referencedSchemaNamesTheEntityAndField() {
        // With false nothing is ignored, so view 1 is reported as used by the admin org. Passing a
        // set of names ignores those entities and leaves the referrer named in the second message.
        assertEquals("M00025: 行政组织, 视图", OrgViewSchemaRefrenceChecker.isRefrenced(List.of(1L), false));
        assertEquals("M00025: 组织结构, 视图",
                OrgViewSchemaRefrenceChecker.isRefrenced(List.of(15L), Set.of("bos_adminorg", "bos_org", "bos_adminorg_structure")));
    }

    @Test
    void referencesFromIgnoredEntitiesAndUnusedKeysDoNotCount() {
        // true ignores the derived org entities, which hold all references to views 1 and 15. View
        // 3 has none. The three-argument call with null and an empty string also returns empty for
        // view 1.
        assertEquals("", OrgViewSchemaRefrenceChecker.isRefrenced(List.of(1L, 15L), true));
        assertEquals("", OrgViewSchemaRefrenceChecker.isRefrenced(List.of(3L), false));
        assertEquals("", OrgViewSchemaRefrenceChecker.isRefrenced(List.of(1L), null, ""));
    }

    @Test
    void ignoredEntitiesTakeTheDerivedOnes() {
        assertTrue(OrgViewSchemaRefrenceChecker.getIgnoreRefEntity(false).isEmpty());
        assertEquals(Set.of("bos_org", "bos_org_history", "bos_adminorg", "bos_org_structure", "bos_adminorg_structure",
                "bos_adminorg_structure_create"),
                OrgViewSchemaRefrenceChecker.getIgnoreRefEntity(true));
    }
}

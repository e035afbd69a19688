/*
 * Seeds the store for the org tests. load starts the host and writes one JSON document with these
 * rows: an org config row, two business types, three view schemas and four administrative orgs,
 * each org built by org. The org helper turns one org into JSON with a structure row in view 1,
 * into which the parent fragment is spliced raw, and an optional second structure row passed as
 * ready-made JSON. Tests that need more rows call Host.loadJson after load, so their rows are
 * written on top of these.
 */
package kd.bos.org;

import kd.bos.host.Host;

/**
 * A fresh store with a small admin tree: root R (10) with A (11, and its child A1 13) and B (12),
 * view 1 of tree type 01 and a business view 15 of tree type 15 holding R and A.
 */
public class OrgTestData {

    /** A business type offered in the org F7: a base type, enabled and visible. */
    public static final String BIZ = ", \"isbasetype\": true, \"enable\": true, \"visiable\": true";

    /**
     * Host.start runs before the JSON is written. Any test that adds its own rows must call this
     * first, or those rows would not sit on top of this data.
     */
    public static void load() {
        Host.start();
        // R and A get a second structure row in view 15 and a yzj id (y10, y11). B and A1 are
        // leaves of view 1 only, with an empty yzj id. View 3 (number 99) is a second, non-default
        // schema of tree type 15, and no org has a structure in it.
        Host.loadJson("{"
                + "\"bos_org_config\": [{\"id\": 1, \"fullnamesep\": \"/\", \"longnumbersep\": \".\"}],"
                + "\"bos_org_biz\": [{\"id\": 1, \"fnumber\": \"01\", \"fname\": \"admin\"" + BIZ + "}, {\"id\": 15, \"fnumber\": \"15\", \"fname\": \"unit\", \"category\": \"1\"" + BIZ + "}],"
                + "\"bos_org_viewschema\": ["
                + " {\"id\": 1, \"number\": \"01\", \"name\": \"Admin\", \"treetype\": \"01\", \"treetypeid\": 1, \"isdefault\": true},"
                + " {\"id\": 15, \"number\": \"15\", \"name\": \"Units\", \"treetype\": \"15\", \"treetypeid\": 15, \"isdefault\": true},"
                + " {\"id\": 3, \"number\": \"99\", \"name\": \"Unused\", \"treetype\": \"15\", \"treetypeid\": 15}],"
                + "\"bos_org\": ["
                + org(10, "R", "Root", "y10", "", "R", "R", 1, false, "{\"view\": 15, \"longnumber\": \"R\", \"fullname\": \"Root\", \"level\": 1}")
                + "," + org(11, "A", "Alpha", "y11", ", \"viewparent\": 10", "R.A", "Root/Alpha", 2, false,
                        "{\"view\": 15, \"viewparent\": 10, \"longnumber\": \"R.A\", \"fullname\": \"Root/Alpha\", \"level\": 2}")
                + "," + org(12, "B", "Beta", "", ", \"viewparent\": 10", "R.B", "Root/Beta", 2, true, null)
                + "," + org(13, "A1", "Alpha One", "", ", \"viewparent\": 11", "R.A.A1", "Root/Alpha/Alpha One", 3, true, null)
                + "]}");
    }

    /**
     * parent must be empty or start with a comma, because it is concatenated straight into the
     * structure object. No argument may hold a quote, since the values go into the JSON as they
     * are. When otherStructure is not null it becomes a second element of the structure array.
     */
    private static String org(long id, String number, String name, String yzjOrgId, String parent, String longNumber,
            String fullName, int level, boolean leaf, String otherStructure) {
        // Example: org(12, "B", ...) yields one structure object with view 1, viewparent 10,
        // longnumber R.B and isleaf true. yzjOrgId fills both fyzjorgid on the org and yzjorgid on
        // the row.
        return "{\"id\": " + id + ", \"number\": \"" + number + "\", \"name\": \"" + name + "\", \"fyzjorgid\": \""
                + yzjOrgId + "\", \"isadministrative\": true, \"structure\": [{\"view\": 1" + parent
                + ", \"longnumber\": \"" + longNumber + "\", \"fullname\": \"" + fullName + "\", \"level\": " + level
                + ", \"isleaf\": " + leaf + ", \"yzjorgid\": \"" + yzjOrgId + "\"}"
                + (otherStructure == null ? "" : ", " + otherStructure) + "]}";
    }
}

// Stand-in for the platform's LicenseServiceHelper: no licence is installed, so every check refuses
// and it grants nothing.
package kd.bos.servicehelper.license;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    /** Whether orgs are managed as one: the org management mode is single org (1), as it is until multi-org is enabled. */
    public static boolean isSingleOrgManageMode() {
        return OrgUnitServiceHelper.getOrgmanageMode() == 1;
    }

    public static LicenseCheckResult checkPerformGroup(String group) {
        return new LicenseCheckResult(false, "No licence grants the feature group " + group + ".");
    }

    /** How many of a licensed item (e.g. corporate orgs) the licence grants: none. */
    public static int getLicenseCount(String item) {
        return 0;
    }
}

// Stand-in for the platform's LicenseServiceHelper: no licence is installed, so every check refuses
// and it grants nothing.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkPerformGroup(String group) {
        return new LicenseCheckResult(false, "No licence grants the feature group " + group + ".");
    }

    /** How many of a licensed item (e.g. corporate orgs) the licence grants: none. */
    public static int getLicenseCount(String item) {
        return 0;
    }
}

// Stand-in for the platform's licence service: no licence is installed, so it grants nothing.
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    /** How many of a licensed item (e.g. corporate orgs) the licence grants: none. */
    public static int getLicenseCount(String item) {
        return 0;
    }
}

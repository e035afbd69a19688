// Stand-in for the platform's AdminType: the kinds of administrator a user may be.
package kd.bos.permission.model;

public class AdminType {

    public static final String Administrator = "Administrator";
}

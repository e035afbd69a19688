// Stand-in for the platform's RequestContext: who calls, from where; the host sets it.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;
    private String client = "web";
    private String loginIP = "127.0.0.1";

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    /**
     * Always 0 in this stub; the platform's RequestContext returns the caller's current org id.
     */
    public long getOrgId() {
        return 0L;
    }

    public String getClient() {
        return client;
    }

    public String getLoginIP() {
        return loginIP;
    }
}

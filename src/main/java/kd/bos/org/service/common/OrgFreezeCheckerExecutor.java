/*
 * Runs the checkers registered for the freeze operation on one organization.
 */
package kd.bos.org.service.common;

/**
 * 组织封存检查。
 */
public class OrgFreezeCheckerExecutor extends AbstractOrgCheckerExecutor {

    public OrgFreezeCheckerExecutor(long orgId) {
        super(orgId);
    }

    @Override
    protected String getOperation() {
        return "freeze";
    }
}

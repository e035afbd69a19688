// Stand-in for the platform's OrgProp: a field that references an organization.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    public OrgProp(String name, String alias, String displayName, String baseEntityId) {
        super(name, alias, displayName, baseEntityId);
    }
}

// Stand-in for the platform's BasedataEntityType: an entity of kind basedata.
package kd.bos.entity;

import com.fasterxml.jackson.databind.JsonNode;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name, String alias, String displayName, JsonNode meta) {
        super(name, alias, displayName, meta);
    }
}

/*
 * Keeps the method field in step with the operation field on the checker registration form. When
 * the operation changes to "disable", the method is forced to "validate". When it changes away
 * from "disable", the method goes back to the default value of its combo field from entity
 * metadata. Changes between other operations leave the method alone.
 */
package kd.bos.org;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OrgCheckerRegisterFormPlugin extends AbstractFormPlugin {

	private static final String ENTITY_BOS_ORG_CHECKERREGISTER = "bos_org_checkerregister";

	private static final String PRO_METHOD = "method";

	private static final String PRO_METHOD_VALIDATE = "validate";

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String proName = e.getProperty().getName();
		if ("operation".equals(proName)) {
			// Only the first entry of the change set is looked at.
			Object newValue = e.getChangeSet()[0].getNewValue();
			Object oldValue = e.getChangeSet()[0].getOldValue();
			if ("disable".equals(newValue)) {
				this.getModel().setValue(PRO_METHOD, PRO_METHOD_VALIDATE);
			} else if ("disable".equals(oldValue)) {
				this.getModel().setValue(PRO_METHOD, getDfvByMetadata(ENTITY_BOS_ORG_CHECKERREGISTER, PRO_METHOD));
			}
		}
	}

	/**
	 * Reads the default value of the combo field from the cached entity metadata. The cast
	 * requires the property to be a ComboProp.
	 */
	private Object getDfvByMetadata(String entity, String property) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entity);
		ComboProp comboProp = (ComboProp) entityType.getProperty(property);

		return comboProp.getDefValue();
	}
}

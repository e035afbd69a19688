/*
 * List plugin for org views that orders rows by the configured org-structure sort fields and
 * clears the cached root org after the cleanrootcache operation.
 */
package kd.bos.orgview;

import kd.bos.base.cache.BaseOrgCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.OrgUtils;

public class OrgViewListPlugin extends AbstractListPlugin {
	private static final Log LOGGER = LogFactory.getLog(OrgViewListPlugin.class);

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		String orgStructureSortFields = OrgUtils.getOrgStructureSortFields(false);
		// A blank sort string keeps the list's default ordering.
		if (StringUtils.isNotBlank(orgStructureSortFields)) {
			e.setOrderBy(orgStructureSortFields);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if ("cleanrootcache".equals(args.getOperateKey())) {
			BaseOrgCache.clearRootOrg();
			LOGGER.info("OrgViewListPlugin#AfterDoOperationEventArgs#clearRootOrg");
		}
	}
}

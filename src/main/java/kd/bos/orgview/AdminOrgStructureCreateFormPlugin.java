/*
 * Structure-create plugin for administrative orgs that limits the inherited checks and parent
 * setting to view id 1. Parent validation cancels the operation when the chosen parent is the org
 * itself, the checked-view filter matches only view 1, and the parent is set only on the view 1
 * structure.
 */
package kd.bos.orgview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.org.OrgUnitStructureCreateFormPlugin;
import kd.bos.orm.query.QFilter;

public class AdminOrgStructureCreateFormPlugin extends OrgUnitStructureCreateFormPlugin {

    /**
     * 检查禁止移动到自身
     */
    @Override
    protected void validateParent(BeforeDoOperationEventArgs operationEvent) {
        long currentParentId = this.getCurrentParentId();

        // A match between the org's own id and the chosen parent id cancels the operation with a
        // message.
        if (this.getModel().getDataEntity().getLong("id") == currentParentId) {
            operationEvent.setCancel(true);
            operationEvent.setCancelMessage(OrgMessage.getMessage("M00011"));
        }

    }

    @Override
    protected QFilter getCheckedViewFilter() {
        return new QFilter("id", "=", 1L);
    }

    /**
     * 只取出行政组织视图的结构，视图为空的结构会被移除
     */
    @Override
    protected Map<Long, DynamicObject> getExistsViewStructureMap() {
        DynamicObjectCollection currentStructureCol = this.getModel().getEntryEntity("structure");
        Map<Long, DynamicObject> currentStructureMap = new HashMap<>(currentStructureCol.size());

        // The scan removes structure rows without a view from the model's own entry collection and
        // stops at the first view 1 row, so rows with no view that come after it are kept. The map
        // has at most one entry, keyed 1, and is empty when there is no view 1 structure.
        Iterator<DynamicObject> iterator = currentStructureCol.iterator();

        while (iterator.hasNext()) {
            DynamicObject structureObj = iterator.next();

            DynamicObject viewObj = structureObj.getDynamicObject("view");
            if (viewObj == null) {
                iterator.remove();
                continue;
            }

            // 找到行政组织视图的结构即结束
            if (viewObj.getLong("id") == 1L) {
                currentStructureMap.put(1L, structureObj);
                break;
            }
        }

        return currentStructureMap;
    }

    @Override
    protected void setStructureParent(DynamicObject structureObj, long viewId, long currentParentId) {
        // Structures on other views keep their parent unchanged.
        if (viewId == 1L) {
            this.setCurrentParent(structureObj, currentParentId);
        }
    }
}

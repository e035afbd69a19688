/*
 * For each saved relation marked default, clears the default flag on every other stored relation
 * with the same fromorg and typerelation.
 */
package kd.bos.org.duty;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 部门职责关系 保存事件：保存默认关系时，覆盖同一行政组织、同一关系类型下已有的默认关系
 */
public class OrgRelationDeptSaveOpPlugin extends AbstractOperationServicePlugIn {

    private static final String FIELD_IS_DEFAULT_TO_ORG = "isdefaulttoorg";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // endOperationTransaction reads these three fields, so they must be loaded with the
        // entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("fromorg");
        fieldKeys.add("typerelation");
        fieldKeys.add(FIELD_IS_DEFAULT_TO_ORG);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        for (DynamicObject relation : e.getDataEntities()) {
            // Relations that are not default leave the others untouched.
            if (!relation.getBoolean(FIELD_IS_DEFAULT_TO_ORG)) {
                continue;
            }
            // The saved relation has its id by now, so only the others of its org and type are found.
            QFilter[] filters = {new QFilter("fromorg", "=", relation.getDynamicObject("fromorg").getPkValue()),
                    new QFilter("typerelation", "=", relation.getDynamicObject("typerelation").getPkValue()),
                    new QFilter(FIELD_IS_DEFAULT_TO_ORG, "=", Boolean.TRUE),
                    new QFilter("id", "!=", relation.getPkValue())};
            // Only the flag is loaded, since it is the one field changed; e.g. saving relation 8
            // as default for org 3 and type 2 loads every other default for org 3 and type 2 and
            // turns it off.
            DynamicObject[] defaults = BusinessDataServiceHelper.load(AbstractOrgRelationSettingFormPlugin.ENTITY_ORG_ORGRELATION_DEPT,
                    FIELD_IS_DEFAULT_TO_ORG, filters);
            for (DynamicObject old : defaults) {
                old.set(FIELD_IS_DEFAULT_TO_ORG, Boolean.FALSE);
            }
            // The relations cleared for one saved default are written in a single save.
            SaveServiceHelper.save(defaults);
        }
    }
}

/*
 * Base for save-operation services, each of which runs one step through execute. They all work on
 * the saved organizations and share the operation context and the change flags map.
 */
package kd.bos.org.opplugin.save;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.opplugin.model.OrgChangeDataProvider;
import kd.bos.org.opplugin.model.OrgOpContext;

/**
 * 组织保存操作服务基类：操作上下文、保存的组织、本次保存的变更数据，以及服务自身记下的变更。
 */
public abstract class AbstractOrgSaveOpService {

    protected OrgOpContext orgOpContext;
    protected DynamicObject[] dataEntities;
    /** propertyChanged、viewChanged、leafChanged、yzjChanged、timezoneChanged */
    protected Map<String, Object> changedDataMap;
    protected Log logger = LogFactory.getLog(getClass());
    /**
     * Each service instance starts with its own empty change record, separate from the changes
     * passed in through changedDataMap.
     */
    protected OrgChangeDataProvider changeDataProvider = new OrgChangeDataProvider();

    public AbstractOrgSaveOpService(OrgOpContext orgOpContext, DynamicObject[] dataEntities,
            Map<String, Object> changedDataMap) {
        this.orgOpContext = orgOpContext;
        this.dataEntities = dataEntities;
        this.changedDataMap = changedDataMap;
    }

    public abstract void execute();
}

/*
 * Gives each org operation plugin one OrgOpContext, created with the instance and shared by its
 * events.
 */
package kd.bos.org.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.org.opplugin.model.OrgOpContext;

/**
 * 组织操作插件基类：上下文在任何事件之前就已创建，子类重写事件时无需调用父类。
 */
public abstract class AbstractOrgOpPlugin extends AbstractOperationServicePlugIn {

    protected OrgOpContext orgOpContext = new OrgOpContext();
}

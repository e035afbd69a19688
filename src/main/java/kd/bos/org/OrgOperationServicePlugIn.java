package kd.bos.org;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 组织操作服务插件基类（禁用、解禁），子类加入各自的字段与校验器。
 */
public class OrgOperationServicePlugIn extends AbstractOperationServicePlugIn {
}

package kd.bos.org.biz.view;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 组织视图方案服务端插件基类，各类视图方案的服务端插件由此派生。
 */
public class OrgViewSchemaBaseServicePlugin extends AbstractOperationServicePlugIn {
}

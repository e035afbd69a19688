package kd.bos.org.biz.view;

/**
 * 业务组织接入方案，服务端插件
 */
public class OrgViewSchemaServicePlugin extends OrgViewSchemaBaseServicePlugin {

}

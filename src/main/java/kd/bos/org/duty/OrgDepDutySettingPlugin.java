package kd.bos.org.duty;

/**
 * <pre>
 *  部门职责设置（行政组织与业务单元的关系）表单插件
 * </pre>
 */
public class OrgDepDutySettingPlugin extends AbstractOrgRelationSettingFormPlugin {
}

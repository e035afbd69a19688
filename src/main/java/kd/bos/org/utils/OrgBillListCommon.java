/*
 * Helpers for organization list forms. They resolve the initial view type and view scheme from
 * list parameters, falling back to database defaults, and read the include-frozen flag from a form
 * model.
 */
package kd.bos.org.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织单据列表的公共方法：初始化组织视图，是否包含封存组织。
 */
public class OrgBillListCommon {

    /** 表单上的“包含封存组织”字段 */
    private static final String KEY_INCLUDE_FREEZE = "isincludefreeze";

    /**
     * 初始化组织视图：功能（orgFuncId，视图类型）取列表参数，缺省为 defaultOrgViewType；视图方案编码（orgViewSchemeNumber）取列表参数，
     * 缺省为该视图类型的默认视图，没有默认视图时为 null。
     */
    public static Map<String, String> getInitializeOrgView(ListShowParameter listShowParameter, String defaultOrgViewType) {
        Object orgFuncId = listShowParameter.getCustomParam("orgFuncId");
        String orgViewType = StringUtils.isBlank(orgFuncId) ? defaultOrgViewType : orgFuncId.toString();
        Object orgViewNumber = listShowParameter.getCustomParam("orgViewSchemeNumber");
        if (StringUtils.isBlank(orgViewNumber)) {
            // Looks up the default scheme of the resolved view type. If there is none, the scheme
            // number stays null.
            DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "number", new QFilter[] {
                    new QFilter("treetype", "=", orgViewType), new QFilter("isdefault", "=", Boolean.TRUE)});
            orgViewNumber = view == null ? null : view.getString("number");
        }
        Map<String, String> orgView = new HashMap<>(2);
        orgView.put("orgFuncId", orgViewType);
        // The result always has both keys, but the scheme entry may hold null.
        orgView.put("orgViewSchemeNumber", orgViewNumber == null ? null : orgViewNumber.toString());
        return orgView;
    }

    /**
     * 是否包含封存组织：表单有“包含封存组织”（isincludefreeze）字段且已勾选。
     */
    public static Boolean isIncludeFreeze(IDataModel model) {
        // Checking for the property first makes forms without this field return false instead of
        // reading a missing field.
        return model.getProperty(KEY_INCLUDE_FREEZE) != null && model.getDataEntity().getBoolean(KEY_INCLUDE_FREEZE);
    }
}

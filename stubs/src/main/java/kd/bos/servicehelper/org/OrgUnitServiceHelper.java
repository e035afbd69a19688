// Stand-in for the platform's organization service, computed from the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeNodeLabel;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.org.YzjOrgParam;
import kd.bos.yzj.service.YzjServiceFactory;

public class OrgUnitServiceHelper {

    /** The admin view, tree type 01. */
    public static final long ADMIN_VIEW_ID = 1L;

    /** The separators kept in the org settings (bos_org_config). */
    public static OrgSeparation getOrgSeparation() {
        DynamicObject config = QueryServiceHelper.queryOne("bos_org_config", "fullnamesep,longnumbersep", null);
        OrgSeparation separation = new OrgSeparation();
        if (config != null) {
            separation.setFullNameSep(config.getString("fullnamesep"));
            separation.setLongNumberSep(config.getString("longnumbersep"));
        }
        return separation;
    }

    /** Whether the platform runs as the galaxy ultimate edition: a platform setting (bos_platform_param). */
    public static boolean isGalaxyUltimate() {
        DynamicObject param = QueryServiceHelper.queryOne("bos_platform_param", "galaxyultimate", null);
        return param != null && param.getBoolean("galaxyultimate");
    }

    /** How many corporate orgs the licence allows on the galaxy edition. */
    public static int getCorporateLimitCountOfGalaxy() {
        return LicenseServiceHelper.getLicenseCount("corporateorg");
    }

    /** The business types (bos_org_biz) by id, of the param's category, base maintained and base type only when it asks, passing its filter. */
    public static Map<Object, DynamicObject> getBiz(BizViewQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getCategory() != null) {
            filters.add(new QFilter("category", "=", param.getCategory()));
        }
        if (param.isOnlyBaseMaintain()) {
            filters.add(new QFilter("basemaintain", "=", true));
        }
        if (param.isOnlyBaseType()) {
            filters.add(new QFilter("isbasetype", "=", true));
        }
        filters.add(param.getCustomFilter());
        return BusinessDataServiceHelper.loadFromCache("bos_org_biz", filters.toArray(new QFilter[0]));
    }

    /** The views (bos_org_viewschema) by id, only the default ones when the param asks, passing its filter. */
    public static Map<Object, DynamicObject> getView(BizViewQueryParam param) {
        return BusinessDataServiceHelper.loadFromCache("bos_org_viewschema", new QFilter[] {
                param.isOnlyDefault() ? new QFilter("isdefault", "=", true) : null, param.getCustomFilter()});
    }

    /** The org at the top of the admin view. */
    public static long getRootOrgId() {
        DynamicObject root = QueryServiceHelper.queryOne("bos_org_structure", "org",
                new QFilter[] {new QFilter("view", "=", ADMIN_VIEW_ID), new QFilter("parent", "is null", null)});
        return root == null ? 0L : root.getLong("org");
    }

    /** Each org's subordinates at every depth in the view. */
    public static Map<Long, List<Long>> getAllSubordinateOrgMap(long viewId, List<Long> orgIds, boolean includeSelf) {
        Map<Long, List<Long>> children = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org,parent",
                new QFilter[] {new QFilter("view", "=", viewId)})) {
            children.computeIfAbsent(row.getLong("parent"), k -> new ArrayList<>()).add(row.getLong("org"));
        }
        Map<Long, List<Long>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            List<Long> subordinates = new ArrayList<>(children.getOrDefault(orgId, List.of()));
            for (int i = 0; i < subordinates.size(); i++) {
                subordinates.addAll(children.getOrDefault(subordinates.get(i), List.of()));
            }
            if (includeSelf) {
                subordinates.add(0, orgId);
            }
            result.put(orgId, subordinates);
        }
        return result;
    }

    /** The subordinates at every depth of the orgs, in the view of the id. */
    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        List<Long> result = new ArrayList<>();
        getAllSubordinateOrgMap(viewId, orgIds, includeSelf).values().forEach(result::addAll);
        return result;
    }

    /** The subordinates at every depth of the orgs, in the view of the number. */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id",
                new QFilter[] {new QFilter("number", "=", viewNumber)});
        return getAllSubordinateOrgs(view == null ? 0L : view.getLong("id"), orgIds, includeSelf);
    }

    /** The node of the org of the param, or the root of its view when it names none. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        QFilter filter = param.getId() > 0 ? new QFilter("org", "=", param.getId()) : new QFilter("parent", "is null", null);
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_org_structure", null,
                new QFilter[] {new QFilter("view", "=", treeViewId(param)), filter});
        return rows.length == 0 ? null : treeNode(rows[0], param);
    }

    /** The children of the org of the param in its view; with FILL_HIDDEN_PARENT_ALL, each with its whole subtree (null children for none). */
    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        Map<Long, List<DynamicObject>> byParent = new HashMap<>();
        DynamicObject[] rows = BusinessDataServiceHelper.load("bos_org_structure", null,
                new QFilter[] {new QFilter("view", "=", treeViewId(param))});
        Arrays.sort(rows, Comparator.comparing((DynamicObject r) -> String.valueOf(r.getString("sortcode")))
                .thenComparing(r -> String.valueOf(r.getString("longnumber"))));
        for (DynamicObject row : rows) {
            byParent.computeIfAbsent(row.getLong("parent"), k -> new ArrayList<>()).add(row);
        }
        return treeChildren(byParent, param.getId(), param);
    }

    private static List<TreeNode> treeChildren(Map<Long, List<DynamicObject>> byParent, long parentId, OrgTreeParam param) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject row : byParent.getOrDefault(parentId, List.of())) {
            TreeNode node = treeNode(row, param);
            if (param.getTreeBuildType() == OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL) {
                List<TreeNode> children = treeChildren(byParent, row.getLong("org"), param);
                node.setChildren(children.isEmpty() ? null : children);
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static TreeNode treeNode(DynamicObject row, OrgTreeParam param) {
        long parentId = row.getLong("parent");
        TreeNode node = new TreeNode(parentId == 0L ? "" : String.valueOf(parentId), String.valueOf(row.getLong("org")),
                row.getDynamicObject("org").getString("name"));
        node.setLongNumber(row.getString("longnumber"));
        node.setLeaf(row.getBoolean("isleaf"));
        node.setDisabled(param.isMarkFreeze() && row.getBoolean("isfreeze")
                || param.isLockDisableType() && "0".equals(row.getDynamicObject("org").getString("enable")));
        for (OrgTreeNodeLabel label : param.getCustomLabelList()) {
            String field = label.getFieldKey().substring(label.getFieldKey().indexOf('.') + 1);
            if (row.containsProperty(field) && QFilter.equal(row.get(field), label.getValue())) {
                node.getLabelPara().add(Map.of("text", label.getText(), "color", label.getColor()));
            }
        }
        return node;
    }

    /** The view of the param's id, else the default view of its view type. */
    private static long treeViewId(OrgTreeParam param) {
        if (param.getOrgViewId() > 0L) {
            return param.getOrgViewId();
        }
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id", new QFilter[] {
                new QFilter("treetype", "=", param.getOrgViewType()), new QFilter("isdefault", "=", true)});
        return view == null ? 0L : view.getLong("id");
    }

    /** Freezes each org in the default view of its duty's tree type, deepest first. */
    public static void freeze(List<OrgParam> params) {
        changeFreeze(params, true);
    }

    /** Unfreezes each org in the default view of its duty's tree type, top first. */
    public static void unFreeze(List<OrgParam> params) {
        changeFreeze(params, false);
    }

    private static void changeFreeze(List<OrgParam> params, boolean freeze) {
        Map<String, Map<Long, DynamicObject>> viewRows = new HashMap<>();
        List<OrgParam> ordered = new ArrayList<>(params);
        Map<OrgParam, DynamicObject> rowOf = new HashMap<>();
        for (OrgParam param : params) {
            Map<Long, DynamicObject> rows = viewRows.computeIfAbsent(param.getDuty(), OrgUnitServiceHelper::structureRows);
            rowOf.put(param, rows.get(param.getId()));
        }
        Comparator<OrgParam> byLevel = Comparator.comparingInt(p -> rowOf.get(p) == null ? 0 : rowOf.get(p).getInt("level"));
        ordered.sort(freeze ? byLevel.reversed() : byLevel);
        for (OrgParam param : ordered) {
            DynamicObject row = rowOf.get(param);
            Map<Long, DynamicObject> rows = viewRows.get(param.getDuty());
            String msg = null;
            if (row == null) {
                msg = ResManager.loadKDString("组织不在该职能的视图中。", "OrgUnitServiceHelper_0", "bos-org");
            } else if (freeze == row.getBoolean("isfreeze")) {
                msg = freeze ? ResManager.loadKDString("组织已封存。", "OrgUnitServiceHelper_1", "bos-org")
                        : ResManager.loadKDString("组织未封存。", "OrgUnitServiceHelper_2", "bos-org");
            } else if (freeze && rows.values().stream()
                    .anyMatch(r -> r.getLong("parent") == param.getId() && !r.getBoolean("isfreeze"))) {
                msg = ResManager.loadKDString("存在未封存的下级组织。", "OrgUnitServiceHelper_3", "bos-org");
            } else if (!freeze && rows.containsKey(row.getLong("parent"))
                    && rows.get(row.getLong("parent")).getBoolean("isfreeze")) {
                msg = ResManager.loadKDString("上级组织已封存。", "OrgUnitServiceHelper_4", "bos-org");
            } else if (param.isYzjSync()) {
                msg = syncYzj(row, freeze);
            }
            param.setSuccess(msg == null);
            param.setMsg(msg);
            if (msg == null) {
                row.set("isfreeze", freeze);
                row.set("sealuptime", freeze ? new Date() : null);
                SaveServiceHelper.save(new DynamicObject[] {row});
            }
        }
    }

    /**
     * With the cloud directory sync on (mode 3), a freeze removes the org from the directory and blanks its cloud id,
     * an unfreeze adds an org without one under its parent's cloud id. The directory's refusal, or null.
     */
    private static String syncYzj(DynamicObject row, boolean freeze) {
        YzjConfig config = YzjConfigServiceHelper.getConfig();
        if (!config.isEnable() || config.getSyncMode() != 3) {
            return null;
        }
        DynamicObject org = BusinessDataServiceHelper.loadSingle(row.getLong("org"), "bos_org", "name,fyzjorgid");
        String yzjOrgId = org.getString("fyzjorgid");
        // Nothing to remove from the directory, or already in it.
        if (freeze == StringUtils.isBlank(yzjOrgId)) {
            return null;
        }
        YzjOrgParam yzjParam = new YzjOrgParam();
        yzjParam.setName(org.getString("name"));
        if (freeze) {
            yzjParam.setYzjOrgId(yzjOrgId);
            YzjServiceFactory.getOrgService(config).deleteById(List.of(yzjParam));
        } else {
            DynamicObject parent = QueryServiceHelper.queryOne("bos_org", "fyzjorgid",
                    new QFilter[] {new QFilter("id", "=", row.getLong("parent"))});
            yzjParam.setYzjParentOrgId(parent == null ? null : parent.getString("fyzjorgid"));
            YzjServiceFactory.getOrgService(config).add(List.of(yzjParam));
        }
        if (!yzjParam.isSuccess()) {
            return yzjParam.getMsg();
        }
        org.set("fyzjorgid", freeze ? "" : yzjParam.getYzjOrgId());
        SaveServiceHelper.save(new DynamicObject[] {org});
        return null;
    }

    /** The structure rows, by org, of the default view of a tree type. */
    private static Map<Long, DynamicObject> structureRows(String treeType) {
        Map<Long, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bos_org_structure", "org,parent,level,isfreeze,sealuptime",
                new QFilter[] {new QFilter("view.treetype", "=", treeType), new QFilter("view.isdefault", "=", true)})) {
            rows.put(row.getLong("org"), row);
        }
        return rows;
    }

    /** The org management mode saved in parameter orgmanagemode of app 15 on the parameter root org: 1 (single org, when none is saved) or 3 (multi-org). */
    public static int getOrgmanageMode() {
        long rootOrgId = ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId();
        DynamicObject param = QueryServiceHelper.queryOne("bos_parameter", "value", new QFilter[] {new QFilter("appid", "=", "15"),
                new QFilter("org", "=", rootOrgId), new QFilter("name", "=", "orgmanagemode")});
        return param == null ? 1 : Integer.parseInt(param.getString("value"));
    }
}

/*
 * Drives the list half of an organization F7 picker: a combo offers org-function types read from
 * bos_org_biz, and the chosen type picks a default view schema, the filter-container title and the
 * tree root. afterCreateNewData fills the combo only while it is empty and then refreshes view and
 * title. A change of the combo runs changeViewType behind a loading mask; it stores the new type,
 * reloads disabled orgs when needed and rebuilds the tree. The page cache keeps the lock flag, the
 * last title type and the view property name, and the parent page cache receives the current type.
 * setFilter can narrow rows to a routed root org and its subordinates.
 */
package kd.bos.orgview.orgf7treelist;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.utils.msg.BaseMessageUtils;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.org.utils.Utils;
import kd.bos.orgview.OrgViewTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @description 业务单元树控件参数是orgF7treelist时的 list的插件
 */
public class OrgF7ViewListFormPlugin extends OrgViewTreeListPlugin {
    public final static String ORGVIEW_COMLISTID = "cmborgtypelst";
    /**
     * Key in the parent page's cache under which updateOrgViewAndGetTitle writes the current type
     * id.
     */
    public final static String KEY_FUN_PARENTPAGECACHE = "orgF7SelViewTreeType";
    public final static String PARAM_SHOW_ADMIN_ORG_VIEW_TYPE="showAdminOrgViewType";//是否显示管理类组织形态的下拉列表项
    public final static String PARAM_IS_INCLUDE_ALL_SUB="isIncludeAllSub";//默认勾选包含下级
    private final static String FILTER_CONTAINER_AP = "filtercontainerap";
    /**
     * Memo for isLockDutyCombo; stays null until the first call reads the page cache.
     */
    private Boolean isLockDutyCombo;


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = listShowParameter.getCustomParams();

        this.enableIncludeSubOrgButton(customParams);

        // The combo is filled and defaulted only when it has no value, so a value already on the
        // model is kept.
        if (this.getModel().getValue(ORGVIEW_COMLISTID) == null) {
            this.setOrgBizComboEdit(this.getOrgBizList(customParams));
            this.setComDefaultValue();
        }
        // When locked, the combo is hidden but keeps its value, which still drives the view and
        // title.
        if (this.isLockDutyCombo()) {
            this.getView().setVisible(false, new String[] { ORGVIEW_COMLISTID });
        }
        this.updateOrgViewAndTitle();
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Clears the tips property of the filter container on the client.
        proxy.setFieldProperty(FILTER_CONTAINER_AP, "tips", null);
    }

    /**
    * @description 是否锁定组织形态选择下拉框
    */
    private Boolean isLockDutyCombo() {
        // Computed once per plugin instance, so later changes to the page cache entry are not
        // seen.
        if (this.isLockDutyCombo != null) {
            return this.isLockDutyCombo;
        }
        // A missing entry, or any text other than "true" in any case, gives false, because
        // Boolean.valueOf(null) is false.
        String isLockFunc = this.getPageCache().get("islockfunc");
        if (isLockFunc == null) {
            this.isLockDutyCombo = false;
        }
        this.isLockDutyCombo = Boolean.valueOf(isLockFunc);
        return this.isLockDutyCombo;
    }

    /**
     * 获取上个页面传递的参数是否传递包括下级，并赋值
     */
    private void enableIncludeSubOrgButton(Map<String, Object> customParams) {
        Object isIncludeAllSub = customParams.get(PARAM_IS_INCLUDE_ALL_SUB);
        // Only a value whose text is "true", in any case, ticks the box; other values leave it as
        // it was rather than clearing it.
        if (isIncludeAllSub != null && Boolean.parseBoolean(isIncludeAllSub.toString())) {
            this.getView().getModel().setValue("chkincludechild", Boolean.TRUE);
            this.getView().updateView("chkincludechild");
        }

        // In single-org manage mode the box is ticked whatever the parameter says.
        if (LicenseServiceHelper.isSingleOrgManageMode()) {
            this.getView().getModel().setValue("chkincludechild", Boolean.TRUE);
        }
    }

    @Override
    public boolean isUseDefaultClickEvent() {
        return true;
    }

    /***
     * 获取组织形态列表
     */
    private List<Map<String, String>> getOrgBizList(Map<String, Object> customParams) {
        QFilter baseFilter = new QFilter("isbasetype", "=", true); // 基础分类
        QFilter enableFilter = new QFilter("enable", "=", true); // 启用
        QFilter visiableFilter = new QFilter("visiable", "=", true); // 可见
        QFilter categoryFilter = new QFilter("category", "=", "1"); // 分类为“1”

        // A missing or blank parameter keeps the admin type listed; only an explicit "false"
        // removes it.
        boolean showAdminOrgViewType = true;
        Object showAdminOrgViewTypeParam = customParams.get(PARAM_SHOW_ADMIN_ORG_VIEW_TYPE);
        if (StringUtils.isNotBlank(showAdminOrgViewTypeParam)) {
            showAdminOrgViewType = Boolean.parseBoolean(showAdminOrgViewTypeParam.toString());
        }

        // The id 1 alternative is joined only to the category filter, so that row must still pass
        // the base, enable and visible filters.
        if (showAdminOrgViewType) {
            QFilter adminFilter = new QFilter("id", "=", 1L);
            categoryFilter = categoryFilter.or(adminFilter);
        }

        QFilter[] filters = new QFilter[] { baseFilter, enableFilter, visiableFilter,
                categoryFilter };
        // 获取业务单元类型列表 cmblist["number"], cmblist["name"]
        Map<Object, DynamicObject> bizMap = BusinessDataServiceHelper.loadFromCache("bos_org_biz",
                "id,fnumber,fname", filters, "fnumber");
        // An empty result makes setOrgBizComboEdit return early and leave the combo's items
        // unchanged.
        if (bizMap == null || bizMap.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<Map<String, String>> bizList = new ArrayList<>(bizMap.size());
        Map<String, String> map = null;

        for (Map.Entry<Object, DynamicObject> entry : bizMap.entrySet()) {
            DynamicObject bizObj = entry.getValue();
            // 编号
            map = new HashMap<>(2);
            map.put("number", bizObj.getString("fnumber"));
            map.put("name", bizObj.getString("fname"));
            bizList.add(map);
        }
        return bizList;
    }

    /***
     * 给下拉列表框赋值
     */
    private void setOrgBizComboEdit(List<Map<String, String>> bizList) {
        // Null or empty input leaves the combo's existing items in place.
        if (Utils.isListEmpty(bizList)) {
            return;
        }

        ComboEdit comboEdit = this.getView().getControl(ORGVIEW_COMLISTID);

        List<ComboItem> comboItems = new ArrayList<>(bizList.size());
        ComboItem item = null;

        for (Map<String, String> map : bizList) {
            item = new ComboItem();
            // The item value is the fnumber, the same string that setComDefaultValue and
            // changeViewType exchange with getOrgViewType.
            item.setValue(map.get("number"));
            item.setCaption(new LocaleString(map.get("name")));
            comboItems.add(item);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
    * @description 设置默认值
    */
    private void setComDefaultValue() {
        // 默认首先取查询条件上选择的视图形态，其次取 后台设置的默认初始化树形态
        String orgFuncId = this.getOrgViewType();
        // 当组织形态为“15”时，不做更新操作
        if("15".equals(orgFuncId)) {
            // With type "15" the combo is left without a value.
            return;
        }
        this.getView().getModel().setValue(ORGVIEW_COMLISTID, orgFuncId);
        this.getView().updateView(ORGVIEW_COMLISTID);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();// 下拉框改变
        // Only changes to the combo trigger the reload; other properties stop after the base
        // handling.
        if (ORGVIEW_COMLISTID.equals(propertyName)) {
            BaseMessageUtils.showLoading(this.getView(), OrgMessage.getMessage("M00140"),
                    () -> this.changeViewType());
        }
    }

    /**
    * 改变视图类型,并且重新设置title和提示
    */
    private void changeViewType() {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView()
            .getFormShowParameter();

        // A blank combo value falls back to "15".
        String orgFuncId = "15";
        Object orgFuncObj = this.getView().getModel().getValue(ORGVIEW_COMLISTID);
        if (StringUtils.isNotBlank(orgFuncObj)) {
            orgFuncId = orgFuncObj.toString();
        }
        // The old type must be read before setOrgViewType overwrites it; otherwise the check below
        // would see only the new value.
        String oldOrgFuncId = this.getOrgViewType();
        this.setOrgViewType(orgFuncId);

        if ("01".equals(orgFuncId)
                || "01".equals(oldOrgFuncId)) {
            // 当前视图类型和之前视图类型存在行政组织，则需要进行重新加载停用数据
            this.showDisabledOrg(listShowParameter, orgFuncId);
        }

        // Runs after setOrgViewType so that updateOrgViewAndGetTitle reads the new type.
        this.updateOrgViewAndTitle();
        TreeNode rootNode = this.initRootNode();
        // With no root node the existing tree is refreshed. Otherwise all nodes are dropped, the
        // new root is added and a click on it is simulated so the list reloads for that node.
        if (rootNode == null) {
            this.treeListView.refreshTreeView();
        } else {
            this.treeListView.getTreeView().deleteAllNodes();
            TreeView treeView = this.getControl("treeview");
            treeView.addNode(rootNode);
            treeView.treeNodeClick("", rootNode.getId());
        }
    }

    /**
    * @description 根据数据获取标题与提示，并通过布尔值确定是否标题过程改变
    */
    private void updateOrgViewAndTitle() {
        FormShowParameter formShowParameter = this.getView()
            .getFormShowParameter();

        // 处理组件视图形态
        String title = this.updateOrgViewAndGetTitle(formShowParameter);

        // 处理组织视图是否定义了标题，如果不是，则需要设置标题
        Object isOrgF7TitleCustomized = formShowParameter.getCustomParams()
            .getOrDefault("isOrgF7TitleCustomized", Boolean.FALSE);
        // A title is applied only when the caller has not marked it customized and
        // updateOrgViewAndGetTitle returned a non-blank name.
        if (!Boolean.parseBoolean(isOrgF7TitleCustomized.toString()) &&
            StringUtils.isNotBlank(title)) {
            ListCache listCache = new ListCache(this.getPageCache(), FILTER_CONTAINER_AP);
            listCache.setFilterContainerTitle(new LocaleString(title));
            this.getView().updateView(FILTER_CONTAINER_AP);
        }
    }

    /**
    * 处理组件视图形态并返回它的标题
    */
    private String updateOrgViewAndGetTitle(FormShowParameter formShowParameter) {
        // 默认首先取查询条件上选择的视图形态，其次取 后台设置的默认初始化树形态
        String orgFuncId = this.getOrgViewType();
        if (formShowParameter.getParentPageId() != null) {
            // Writes to the opener's page cache so the parent page can read which type is
            // selected.
            IPageCache parentPageCache = new PageCache(formShowParameter.getParentPageId());
            // 存储orgfunc的id
            parentPageCache.put(KEY_FUN_PARENTPAGECACHE, orgFuncId);
        }

        // Localized fallback title, used when no type is set or no default schema or type row is
        // found.
        String name = ResManager.loadKDString("业务单元", "OrgF7ViewListFormPlugin_0",
                "bos-org-formplugin");
        if (StringUtils.isNotBlank(orgFuncId)) {
            QFilter treeTypeFilter = new QFilter("treetype", "=", orgFuncId);
            QFilter defaultFilter = new QFilter("isdefault", "=", true);
            QFilter[] filters = new QFilter[] { treeTypeFilter, defaultFilter };
            // Looks up the schema flagged isdefault for the current tree type.
            DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema",
                    "id,number,treetypeid", filters);
            if (viewObj != null) {
                // 优先使用组件orgF7Treelist设置的组织视图类型
                if (!this.isLockDutyCombo()) {
                    this.setOrgViewNumber(viewObj.getString("number"));
                }

                DynamicObject bizObj = viewObj.getDynamicObject("treetypeid");
                if (bizObj != null) {
                    name = bizObj.getString("fname");
                    // A non-blank userdefinename overrides fname as the title.
                    if (StringUtils.isNotBlank(bizObj.getString("userdefinename"))) {
                        name = bizObj.getString("userdefinename");
                    }

                    // The key is prefixed with this page's id, so each page keeps its own view
                    // property name in the cache.
                    this.getPageCache().put(this.getView().getPageId() + ".orgViewPropertyName",
                            bizObj.getString("propertyname"));
                }
            }
        }

        // Examples: first entry with "15" gives blank cache and returns ""; switching from "02" to
        // "02" returns ""; switching from "15" to "02" returns the type name.
        boolean isChangeTitle = true;
        String cacheTitleChangeView = this.getPageCache().get("titleChangeView");
        if (StringUtils.isBlank(cacheTitleChangeView)) {
            // 首次进入时，组织形态为“15”不修改标题
            if ("15".equals(orgFuncId)) {
                isChangeTitle = false;
            }
        } else {
            // 二次切换一样的组织视图时，不修改标题
            if (cacheTitleChangeView.equals(orgFuncId)) {
                isChangeTitle = false;
            }
        }
        // Stored on every call, so the next call compares against the type just handled, even when
        // the title was not changed.
        this.getPageCache().put("titleChangeView", orgFuncId);
        return isChangeTitle ? name : "";
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        this.addInitRootOrgFilter(e);
    }

    /**
     * 业务场景：路由过来的组织，将路由的组织和所有的下级作为过滤条件进行过滤
     */
    private void addInitRootOrgFilter(SetFilterEvent e) {
        // 如果选中查询全部数据，则不加过滤
        if ((Boolean) this.getModel().getValue("showallorg")) {
            return;
        }

        // 如果有传指定的组织参数，则传“初始化跟节点ID”，作为初始化根节点使用
        Object paramInitRootOrgId = this.getView().getFormShowParameter().getCustomParam("initRootOrgId");
        // Without an initRootOrgId parameter the list is not narrowed.
        if (StringUtils.isBlank(paramInitRootOrgId)) {
            return;
        }

        TreeNode rootNode = this.getTreeModel().getRoot();
        // 如果拿不到跟节点，就不加过滤。
        if (Objects.isNull(rootNode)) {
            return;
        }
        
        QFilter orgFilter = null;
        String longNumber = rootNode.getLongNumber();
        if (StringUtils.isBlank(longNumber)) {
            /* 
                指定“初始化跟节点ID”，同时拿不到根节点的longNumber，走的是虚拟根节点的逻辑，
                根节点的长编码默认使用当前组织的长编码，不会获取到该节点的包含下级组织。
                此处需要进行特殊处理，获取该节点的全部子组织。 
             */

            List<Long> orgIds = new ArrayList<>(1);
            // The parameter is parsed as a long, so its text must be a numeric id.
            orgIds.add(Long.valueOf(paramInitRootOrgId.toString()));
                // Matches the routed org's subordinates under the current view number by id.
                orgFilter = new QFilter("id", "in",
                            OrgUnitServiceHelper.getAllSubordinateOrgs(this.getOrgViewNumber(), orgIds, true));
        } else if (longNumber.indexOf("!") != -1) {
            /* 
                指定“初始化跟节点ID”，同时根节点存在，走的是正常逻辑。
                组织形态的longnumber通过！分割。如果根节点的longnumber中有!，则是从同形态的组织树获取的。
                直接使用根节点的长编码，就可以过滤到该节点的包含下级。
             */
            orgFilter = new QFilter("structure.vieworg", "=", Long.valueOf(paramInitRootOrgId.toString()));
            // Example: root longNumber "A!B" gives the pattern "A!B!%", which matches descendants
            // such as "A!B!C". The equality on structure.vieworg covers rows whose vieworg is the
            // routed org itself.
            String longNumberFilter = rootNode.getLongNumber() + "!" + "%";
            orgFilter = orgFilter.or(QFilter.like("structure.longnumber", longNumberFilter));
        }

        // A non-blank longNumber without "!" leaves orgFilter null, so no filter is added.
        if (orgFilter != null) {
            e.getQFilters().add(orgFilter);
        }
    }
}

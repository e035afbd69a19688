/*
 * Dialog plugin that lets a user reorder the direct children of one parent org in view type 01 and
 * saves new sort codes. Opening the form, or toggling isshowdisabled, loads the children into
 * entryentity and caches two JSON maps in the page cache: org id to sort code, and org id to
 * frozen flag. Toolbar items move the selected rows by rebuilding the entry. btnsave derives each
 * row's sort code from its position, persists only changed structures, sends weights for
 * non-frozen ones to the Yunzhijia org service and closes the form. On close it tells the parent
 * view, through the ischanged cache entry, whether a save happened.
 */
package kd.bos.orgview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.yzj.interfaces.IYzjOrgService;
import kd.bos.yzj.model.org.YzjOrgParam;
import kd.bos.yzj.service.YzjServiceFactory;

public class AdminOrgSortPlugin extends AbstractFormPlugin {

    /**
     * Image path written into the isfreeze column for a frozen org; for unfrozen rows the column
     * is left unset.
     */
    private static final String IMG_IS_FREEZE = "/icons/pc/state/already_processed.png";
    /**
     * Page-cache key of the map from org id string to frozen flag, read back when rows are rebuilt
     * after a move.
     */
    private static final String CACHE_KEY_FREEZE = "freeze_org";

    @Override
    public void initialize() {
        this.addClickListeners("btnsave");
        this.addItemClickListeners("toolbar");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        // Without custom parameters the entry stays empty, because the parent whose children are
        // listed comes from them.
        if (paramMap != null)
            this.initOrgEntryEntity(paramMap);
    }

    /**
     * Adds one row per structure in query order (level, sort code, long number) and stores the org
     * id, not the structure id, in both id and org. The sort codes read here are the baseline that
     * save compares against, and the frozen flags are what sort uses to redraw freeze icons.
     */
    private void initOrgEntryEntity(Map<String, Object> paramMap) {
        QFilter[] filters = this.getOrgFilters(paramMap);

        String selectFields = "id,org.id org,level,isfreeze,sortcode";
        String orderBys = "level,sortcode,longnumber";
        try (DataSet ds = QueryServiceHelper.queryDataSet("kd.bos.orgview.AdminOrgSortPlugin.initOrgEntryEntity",
                "bos_org_structure", selectFields, filters, orderBys)) {
            IDataModel model = this.getModel();
            int rowIndex = 0;

            Map<String, String> sortcodeMap = new HashMap<>();
            Map<String, Boolean> freezeMap = new HashMap<>(16);

            for (Row row : ds) {
                model.createNewEntryRow("entryentity");

                String orgId = row.getString("org");
                model.setValue("id", orgId, rowIndex);
                model.setValue("org", orgId, rowIndex);
                model.setValue("level", row.getInteger("level"), rowIndex);

                Boolean isFreeze = row.getBoolean("isfreeze");
                if (isFreeze) {
                    model.setValue("isfreeze", IMG_IS_FREEZE, rowIndex);
                }

                sortcodeMap.put(orgId, row.getString("sortcode"));
                freezeMap.put(orgId, isFreeze);

                rowIndex++;
            }

            this.getPageCache().put("sortcode", SerializationUtils.toJsonString(sortcodeMap));
            this.getPageCache().put(CACHE_KEY_FREEZE, SerializationUtils.toJsonString(freezeMap));
        }
    }

    /**
     * Filters on view 01, on parent equal to the parent custom parameter (0 when that is blank),
     * and, unless isshowdisabled is true, on unfrozen structures only. Example: parent "100" with
     * the box unticked gives view 01, parent = 100 and isfreeze = false.
     */
    private QFilter[] getOrgFilters(Map<String, Object> paramMap) {
        Long parentId = 0L;
        Object parentIdParam = paramMap.get("parent");
        if (StringUtils.isNotBlank(parentIdParam)) {
            parentId = Long.valueOf(parentIdParam.toString());
        }

        QFilter viewFilter = OrgViewUtils.getOrgViewFilter("01");
        QFilter orgFilter = new QFilter("parent", "=", parentId);

        Object value = this.getModel().getValue("isshowdisabled");

        if (!Boolean.parseBoolean(value.toString())) {
            QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
            return new QFilter[]{viewFilter, orgFilter, freezeFilter};
        }

        return new QFilter[]{viewFilter, orgFilter};
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        String itemkey = c.getKey().toLowerCase();
        // Only btnsave is handled; clicks on any other registered key do nothing.
        switch (itemkey) {
            case "btnsave":
                this.save();
                break;
        }
    }

    /**
     * 关闭前，如果重排了，通知树的地方需要刷新
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // save writes ischanged before it closes the form, so a blank value means nothing was
        // saved and the parent receives null.
        String isChangedCache = this.getPageCache().get("ischanged");
        if (StringUtils.isBlank(isChangedCache)) {
            this.getView().returnDataToParent(null);
        } else {
            Map<String, Object> returnData = new HashMap<>(1);
            returnData.put("ischanged", Boolean.TRUE);
            this.getView().returnDataToParent(returnData);
        }
    }

    private void save() {
        // 校验是否排序有变更
        // 根据 orgid 比较，找出父级节点下面节点编码变更的节点

        Map<String, String> oldSortcodeMap = new HashMap<>();
        // The cached map holds the sort codes loaded with the list; if it is missing, every row
        // with an org counts as changed.
        String oldSortcodeMapCache = this.getPageCache().get("sortcode");
        if (StringUtils.isNotBlank(oldSortcodeMapCache)) {
            oldSortcodeMap = SerializationUtils.fromJsonString(oldSortcodeMapCache, Map.class);
        }

        // 待保存的组织
        List<Long> resortOrgList = new ArrayList<>();
        // findChangedRecord writes each new code into oldSortcodeMap, so from here on the map
        // holds the target sort code for every row.
        findChangedRecord(oldSortcodeMap, resortOrgList);

        if (resortOrgList.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("排序未发生改变，不需要执行保存。",
                    "AdminOrgSortPlugin_0", "bos-org-formplugin", new Object[0]));
            return;
        }

        // The flag and the updated map are cached before persisting, so beforeClosed, triggered by
        // the close below, reports the change.
        this.getPageCache().put("ischanged", "true");
        this.getPageCache().put("sortcode", SerializationUtils.toJsonString(oldSortcodeMap));

        List<YzjOrgParam> orgModelList = this.save(oldSortcodeMap, resortOrgList);

        this.updateYunzhijiaOrgWeight(orgModelList);

        // The edits are persisted by now, so the model is marked unchanged before closing.
        this.getModel().setDataChanged(false);

        this.getView().close();
    }

    /**
     * Loads the view 01 structures of the changed orgs, sets each one's sortcode from the map by
     * org id, saves them all in one call and writes an operation log. When nothing loads it
     * returns an empty list, and that list still reaches the Yunzhijia update in save.
     */
    private List<YzjOrgParam> save(Map<String, String> oldSortcodeMap, List<Long> resortOrgList) {
        String selectProperties = "id,org,parent,yzjorgid,level,isleaf,isfreeze,sortcode";

        // 变动的orgid的structure
        QFilter viewFilter = OrgViewUtils.getOrgViewFilter("01");
        QFilter orgFilter = new QFilter("org", "in", resortOrgList);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};

        DynamicObject[] structureArr = BusinessDataServiceHelper.load("bos_org_structure", selectProperties,
                filters);

        if (structureArr == null || structureArr.length == 0) {
            return new ArrayList<>();
        }

        List<YzjOrgParam> orgModelList = new ArrayList<>(structureArr.length);

        // The log names the parent of the last loaded structure that has one, or stays empty if
        // none does.
        String parentOrgName = "";
        for (DynamicObject orgStructure : structureArr) {
            DynamicObject org = orgStructure.getDynamicObject("org");
            if (org == null)
                continue;

            DynamicObject parent = orgStructure.getDynamicObject("parent");
            if (parent != null) {
                parentOrgName = parent.getString("name");
            }
            String newSortCode = oldSortcodeMap.get(org.getString("id"));
            orgStructure.set("sortcode", newSortCode);

            // Frozen structures still get the new sort code but are left out of the list sent to
            // Yunzhijia.
            if (!orgStructure.getBoolean("isfreeze")) {
                YzjOrgParam yzjOrg = new YzjOrgParam();
                yzjOrg.setYzjOrgId(orgStructure.getString("yzjorgid"));
                yzjOrg.setSortCode(newSortCode);
                orgModelList.add(yzjOrg);
            }
        }

        SaveServiceHelper.save(structureArr);

        LogServiceHelper.addLog(this.getView(),
                ResManager.loadKDString("排序", "AdminOrgSortPlugin_1", "bos-org-formplugin", new Object[0]),
                String.format(ResManager.loadKDString("对[%s]下级行政组织进行重新排序",
                        "AdminOrgSortPlugin_2", "bos-org-formplugin", new Object[0]), parentOrgName));

        return orgModelList;
    }

    /**
     * Walks the entry rows in display order and gives each row that has an org a 1-based position;
     * its code comes from OrgViewUtils.getOrgSortCode(level, position). Rows without an org are
     * skipped and do not use up a position. Example: if two rows swap places, each gets a code
     * that differs from its cached one, so both org ids are added while unmoved rows are not.
     */
    private void findChangedRecord(Map<String, String> oldSortcodeMap, List<Long> resortOrgList) {

        int sortIndex = 1;
        DynamicObjectCollection orgCol = this.getModel().getEntryEntity("entryentity");

        for (DynamicObject row : orgCol) {
            DynamicObject orgObj = row.getDynamicObject("org");
            if (orgObj == null)
                continue;

            String orgId = orgObj.getString("id");
            int level = row.getInt("level");

            // 计算当前结点的sortCode
            String newSortCode = Integer.toString(OrgViewUtils.getOrgSortCode(level, sortIndex++));
            String oldSortCode = oldSortcodeMap.get(orgId);

            // A missing cached code also counts as a change, since equals on null is false.
            if (newSortCode.equals(oldSortCode)) {
                // 未发生改变
                continue;
            }

            // 更新orgId和newSortCode
            resortOrgList.add(orgObj.getLong("id"));
            oldSortcodeMap.put(orgId, newSortCode);
        }

    }

    /**
     * 需要更新云之家的组织结构权重
     */
    private void updateYunzhijiaOrgWeight(List<YzjOrgParam> orgModelList) {
        IYzjOrgService orgService = YzjServiceFactory.getOrgService();
        orgService.updateWeightById(orgModelList);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getEntryState().getSelectedRows();
        // Every move needs a selection; with none the user is warned and the rows stay as they
        // are.
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(BaseMessage.getMessage("M00020"));
            return;
        }

        this.getView().showLoading(new LocaleString(
                ResManager.loadKDString("正在处理，请稍等。", "AdminOrgSortPlugin_3", "bos-org-formplugin", new Object[0])));
        // 当前组织总数
        int rowCount = this.getModel().getEntryEntity("entryentity").size();

        String itemKey = evt.getItemKey().toLowerCase();
        switch (itemKey) {
            case "tbl_top":
                // 置顶
                // 把所有选中的行移到最前
                int startIndex = 0;

                this.sort(entryGrid, selectRows, startIndex);
                break;
            case "tbl_up":
                // 置前
                // 选中行从上一行的位置开始放置
                startIndex = selectRows[0] == 0 ? 0 : selectRows[0] - 1;

                this.sort(entryGrid, selectRows, startIndex);
                break;
            case "tbl_down":
                // 置后
                // 选中行从下一行的位置开始放置
                startIndex = selectRows[0] + 1;
                // 超出末尾时放在最后
                if (startIndex + selectRows.length >= rowCount) {
                    startIndex = rowCount - selectRows.length;
                }

                this.sort(entryGrid, selectRows, startIndex);
                break;
            case "tbl_bottom":
                // 置底
                // 把所有选中的行移到最后
                startIndex = rowCount - selectRows.length;

                this.sort(entryGrid, selectRows, startIndex);
                break;
        }
        // Unrecognised item keys skip the move but still hide the loading mask.
        this.getView().hideLoading();
    }

    /**
     * Rebuilds entryentity so the selected rows sit together, in the order the grid reports them,
     * starting at startIndex, while the unselected rows fill the other positions in their old
     * order. Example: rows A B C D E with D selected and startIndex 2 give A B D C E. Non-adjacent
     * selections collapse into one block, so rows 0 and 3 moved to the top end up at positions 0
     * and 1.
     */
    private void sort(EntryGrid entryGrid, int[] selectRows, int startIndex) {
        // The rows are copied into a separate list before the entry is cleared, so their values
        // can still be read during the rebuild.
        List<DynamicObject> tempOrgList = new ArrayList<>(this.getModel().getEntryEntity("entryentity"));
        int tempOrgCount = tempOrgList.size();

        IDataModel model = this.getModel();
        model.deleteEntryData("entryentity");

        List<DynamicObject> selectList = new ArrayList<>(selectRows.length);
        Map<Integer, Integer> selectIndexMap = new HashMap<>(selectRows.length);
        int endIndex = startIndex + selectRows.length;

        for (int index : selectRows) {
            selectList.add(tempOrgList.get(index));
            // The map serves as a set of selected indexes that findNextRow uses up as it passes
            // them.
            selectIndexMap.put(index, index);
        }

        // 冻结状态，用于显示冻结图标
        Map<String, Boolean> freezeOrgMap = getFreezeOrgMapFromPageCache();

        int tempIndex = 0;
        int[] newSelectArr = new int[selectRows.length];
        int selectIndex = 0;
        for (int index = 0; index < tempOrgCount; index++) {
            model.createNewEntryRow("entryentity");

            DynamicObject row = null;
            if (index >= startIndex && index < endIndex) {
                row = selectList.get(selectIndex);
                newSelectArr[selectIndex++] = index;
            } else {
                // 获取下一个未选中的组织
                tempIndex = findNextRow(selectIndexMap, tempIndex);

                row = tempOrgList.get(tempIndex);
                tempIndex++;
            }

            Long orgId = row.getLong("id");
            // Only id, org and level are written, so the freeze icon has to be restored from the
            // cached flags below.
            model.setValue("id", orgId, index);
            model.setValue("org", row.getLong("id"), index);
            model.setValue("level", row.getInt("level"), index);

            Boolean isFreeze = freezeOrgMap.get(orgId.toString());
            if (isFreeze) {
                model.setValue("isfreeze", IMG_IS_FREEZE, index);
            }
        }

        // newSelectArr holds the new positions of the moved rows, so the same orgs stay selected,
        // with focus on the first one.
        entryGrid.selectRows(newSelectArr, newSelectArr[0]);
    }

    private Map<String, Boolean> getFreezeOrgMapFromPageCache() {
        String freezeOrganizations = this.getPageCache().get(CACHE_KEY_FREEZE);
        if (StringUtils.isBlank(freezeOrganizations)) {
            // A missing or blank cache entry yields an empty map.
            return Collections.emptyMap();
        }
        return SerializationUtils.fromJsonString(freezeOrganizations, Map.class);
    }

    /**
     * Returns the first index at or after index that is not selected, removing each selected index
     * it passes so later calls skip past it. Example: with {2, 3} selected and index 2, it removes
     * 2 and 3 and returns 4.
     */
    private int findNextRow(Map<Integer, Integer> selectIndexMap, int index) {
        if (selectIndexMap.containsKey(index)) {
            selectIndexMap.remove(index);
            return findNextRow(selectIndexMap, ++index);
        } else {
            return index;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();

        // Only the isshowdisabled toggle is handled; it changes the freeze filter, so the entry is
        // cleared and reloaded, which also overwrites both cached maps.
        if (!"isshowdisabled".equals(propertyName))
            return;

        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        if (paramMap != null) {
            IDataModel model = this.getModel();
            model.deleteEntryData("entryentity");
            this.initOrgEntryEntity(paramMap);
        }
    }

}

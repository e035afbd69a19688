/*
 * Builds the query filters that narrow an organization base-data picker list.
 * buildBaseDataCoreFilter captures the form view and its page cache, resolves an org view type and
 * number through initOrgView, and asks OrgControllerFilter for the allowed org ids, which become
 * an "in" filter on the property from getOrgFilterPropertyName. Subclasses then add their own
 * filters through the buildBaseDataCoreOtherFilter hook and change defaults by overriding the
 * getters. isIncludeFreeze and getBizFreezeOrgUnitIds read the view and cache captured by
 * buildBaseDataCoreFilter, so they should only be called after it has run.
 */
package kd.bos.org.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasedataController;
import kd.bos.base.utils.BaseUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.controller.filter.OrgControllerFilter;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.org.utils.OrgBillListCommon;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 抽象组织控制器
 */
public abstract class AbstractOrgController extends AbstractBasedataController {

	protected static final Log log = LogFactory.getLog(AbstractOrgController.class);

	/**
	 * Resolved once by initOrgView and kept for later calls on the same instance; subclasses
	 * compare it with "15".
	 */
	private String orgViewType;

	private String orgViewNumber;
	
	/**
	 * Stays null until buildBaseDataCoreFilter runs, and also when the event yields no form view.
	 */
	private IFormView formView = null;
	
	/**
	 * Only set when a form view exists; while null, no cache lookup or write happens.
	 */
	private IPageCache pageCache;
	
	/** 业务冻结组织ID列表  */
	private static final String KEY_BIZFREEZE_ORGUNIT_IDS = "AbstractOrgController.getBizFreezeOrgUnitIds";
	
	/**
	 * Order matters: the view must be resolved before OrgControllerFilter is built, because it
	 * receives the view number and reads the custom params that initOrgView writes back.
	 */
	@Override
	public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
		
		this.formView = BaseUtils.getFormViewByControllerEvent(event);
		
		if(this.formView != null) {
			this.pageCache = this.formView.getPageCache();
		}

		List<QFilter> billListFilters = new ArrayList<QFilter>();
		ListShowParameter listShowParameter = event.getListShowParameter();
		// 1、获取组织视图类型和编码
		initOrgView(listShowParameter, this.pageCache);
		// 2、过滤组织数据
		OrgControllerFilter fixedFilter = new OrgControllerFilter(listShowParameter, this.pageCache, getOrgViewNumber());
		Set<Long> orgIdFilterSet = fixedFilter.getOrgIdFilterSet();
		// A null set means no id restriction at all, while an empty set still adds an "in" filter.
		if (orgIdFilterSet != null) {

			log.info("【组织过滤控制器】生成的过滤组织数量：" + orgIdFilterSet.size());
			QFilter idFilter = new QFilter(getOrgFilterPropertyName(), "in", orgIdFilterSet);
			billListFilters.add(idFilter);
		}
		event.addQFilters(billListFilters);
		// The hook runs after the id filter is added, so subclass filters are appended to the same
		// event list.
		buildBaseDataCoreOtherFilter(event);

		log.info("【组织过滤控制器】生成的过滤条件：" + event.getQfilters());
	}
	
	/**
	 * A fuzzy-search source always excludes frozen orgs. Otherwise the form model decides, and
	 * without a form view frozen orgs are included.
	 */
	protected Boolean isIncludeFreeze(BaseDataCustomControllerEvent event) {
		
		if(event.getSourceEnum() == BasedataControllerSourceEnum.FUZZY) {
			return Boolean.FALSE;
		}
		
		if(this.formView != null) {
			
			return OrgBillListCommon.isIncludeFreeze(this.formView.getModel());
		}
		
		return Boolean.TRUE;
	}
	
	/**
     * 校验 监听参数 isOnlyDisplayOrgLeaves
     */
    protected boolean isOnlyDisplayOrgLeaves(ListShowParameter listShowParameter) {

        // A missing or blank param gives false; any other value goes through Boolean.parseBoolean,
        // so only the text "true" (any case) yields true.
        Object isOnlyDisplayOrgLeavesObj = listShowParameter.getCustomParams().get("isOnlyDisplayOrgLeaves");
        boolean isOnlyDisplayOrgLeaves = false;

        if (StringUtils.isNotBlank(isOnlyDisplayOrgLeavesObj)) {
            isOnlyDisplayOrgLeaves = Boolean.parseBoolean(isOnlyDisplayOrgLeavesObj.toString());
        }

        return isOnlyDisplayOrgLeaves;
    }
	
	/**
	 * Empty by default; subclasses override it to append filters after the id filter.
	 */
	public void buildBaseDataCoreOtherFilter(BaseDataCustomControllerEvent event) {

	}

	/**
	 * Precedence is page cache, then list custom param, then OrgBillListCommon's initial view
	 * computed from getDefaultOrgViewType. With no page cache, the custom params are skipped and
	 * the initial view is used directly.
	 */
	private void initOrgView(ListShowParameter listShowParameter, IPageCache pageCache) {

		// 若组织视图类型与编码已有值返回
		if (StringUtils.isNotBlank(orgViewType) && StringUtils.isNotBlank(orgViewNumber)) {
			return;
		}

		String orgViewTypeParam = null;
		String orgViewNumberParam = null;

		// 判断是否启用组织缓存
		if (null != pageCache) {
			orgViewTypeParam = pageCache.get("orgFuncId");

			if (StringUtils.isBlank(orgViewTypeParam)) {
				orgViewTypeParam = (String) listShowParameter.getCustomParam("orgFuncId");
			}

			orgViewNumberParam = pageCache.get("orgViewSchemeNumber");

			if (StringUtils.isBlank(orgViewNumberParam)) {
				orgViewNumberParam = (String) listShowParameter.getCustomParam("orgViewSchemeNumber");
			}
		}

		// If either value is blank, both are replaced together. For example, a cached type with no
		// scheme number anywhere loses that type to the initial view's pair.
		if (StringUtils.isBlank(orgViewTypeParam) || StringUtils.isBlank(orgViewNumberParam)) {
			Map<String, String> initializeOrgView = OrgBillListCommon.getInitializeOrgView(listShowParameter,
					getDefaultOrgViewType());
			orgViewTypeParam = initializeOrgView.get("orgFuncId");
			orgViewNumberParam = initializeOrgView.get("orgViewSchemeNumber");
		}

		// The resolved values are written back into the custom params so that OrgControllerFilter
		// and subclass hooks read the same pair.
		setOrgViewType(orgViewTypeParam);
		listShowParameter.setCustomParam("orgFuncId", orgViewTypeParam);

		setOrgViewNumber(orgViewNumberParam);
		listShowParameter.setCustomParam("orgViewSchemeNumber", orgViewNumberParam);
	}
	
	/**
	 * 获取业务冻结组织ID列表
	 */
	protected List<Long> getBizFreezeOrgUnitIds(){
		
		// A cached JSON list holds generic objects, so each element is converted with Long.valueOf
		// on its text before being returned.
		List<Long> orgIds = new ArrayList<Long>(64);
		
		if(this.pageCache != null) {
			
			String idsCache = this.pageCache.get(KEY_BIZFREEZE_ORGUNIT_IDS);
			if(StringUtils.isNotBlank(idsCache)) {
				
				List<Object> cacheOrgIds = (List<Object>)SerializationUtils.fromJsonString(idsCache, List.class);
				
				for(Object orgId : cacheOrgIds) {
					
					orgIds.add(Long.valueOf(orgId.toString()));
				}
				return orgIds;
			}
		}
		
		// Three queries: business objects of category "1", their default views, then org structure
		// rows in those views whose isfreeze flag is true.
		BizViewQueryParam bizViewQueryParam = new BizViewQueryParam();
		bizViewQueryParam.setCategory("1");
		Map<Object, DynamicObject> bizObjMap = OrgUnitServiceHelper.getBiz(bizViewQueryParam);
		
		bizViewQueryParam = new BizViewQueryParam();
		bizViewQueryParam.setOnlyDefault(true);
		bizViewQueryParam.setCustomFilter(new QFilter("treetypeid","in",bizObjMap.keySet()));
		
		Map<Object, DynamicObject> viewObjMap = OrgUnitServiceHelper.getView(bizViewQueryParam);
		
		QFilter viewFilter = new QFilter("view", "in" , viewObjMap.keySet());
		QFilter freezeFilter = new QFilter("isfreeze","=",Boolean.TRUE);
		
		QFilter[] filters = new QFilter[] { viewFilter,freezeFilter };
		
		// 查询业务冻结组织
		try(DataSet dataSet = QueryServiceHelper.queryDataSet(
				KEY_BIZFREEZE_ORGUNIT_IDS, 
				"bos_org_structure", 
				"org", 
				filters, "")){
			
			for(Row row : dataSet) {
				orgIds.add(row.getLong("org"));
			}
		}
		
		// The result, including an empty one, is cached as JSON, so later calls on the same page
		// skip all three queries.
		if(pageCache != null) {
			
			// 加入Cache中
			this.pageCache.put(KEY_BIZFREEZE_ORGUNIT_IDS, SerializationUtils.toJsonString(orgIds));
		}
		
		return orgIds;
	}

	/**
	 * Used by initOrgView when neither cache nor params supply a view; subclasses override it.
	 */
	protected String getDefaultOrgViewType() {
		return "15";
	}

	protected String getDefaultOrgViewNumber() {
		return "15";
	}

	/**
	 * The field the allowed-id set is matched against; OrgStructureController overrides it with
	 * "org".
	 */
	public String getOrgFilterPropertyName() {
		return "id";
	}

	public String getOrgViewType() {
		return orgViewType;
	}

	public void setOrgViewType(String orgViewType) {
		this.orgViewType = orgViewType;
	}

	public String getOrgViewNumber() {
		return orgViewNumber;
	}

	public void setOrgViewNumber(String orgViewNumber) {
		this.orgViewNumber = orgViewNumber;
	}
}

/*
 * Structure controller whose hook fills a blank orgFuncId or orgViewSchemeNumber custom param with
 * "01" and restricts rows to view number "01".
 */
package kd.bos.org.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/***
 * 行政组织架构控制器
 */
public class AdminOrgStructureController extends OrgStructureController {

	/**
	 * Called from the base filter method after initOrgView has already written both params, so
	 * these defaults only apply when the resolved values were blank.
	 */
	@Override
    public void buildBaseDataCoreOtherFilter(BaseDataCustomControllerEvent event) {
		
        ListShowParameter listShowParameter = event.getListShowParameter();
        Map<String, Object> customParamsMap = listShowParameter.getCustomParams();

        //如果没有功能和视图 传"行政组织"功能 默认视图
        if (StringUtils.isBlank(customParamsMap.get("orgFuncId"))) {
            customParamsMap.put("orgFuncId", "01");
        }

        String orgViewNumber = "01";
        if (StringUtils.isBlank(customParamsMap.get("orgViewSchemeNumber"))) {
            customParamsMap.put("orgViewSchemeNumber", "01");
        }

        List<QFilter> billListFilters = new ArrayList<>();
        if(StringUtils.isNotBlank(orgViewNumber)) {
        	
        	// The view filter uses the fixed number "01", not the number resolved by initOrgView.
        	QFilter viewFilter = new QFilter("view.number", "=", orgViewNumber);
        	event.getQfilters().add(viewFilter);
        }
        
        event.addQFilters(billListFilters);
    }
	
	/***
	 * 行政组织的默认视图
	 */
	@Override
	protected String getDefaultOrgViewType() {
		return "01";
	}
	
	/***
	 * 行政组织的默认视图
	 */
	@Override
	protected String getDefaultOrgViewNumber() {
		return "01";
	}
	
}

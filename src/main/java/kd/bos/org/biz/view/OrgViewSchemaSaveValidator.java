/*
 * Blocks saving a change to the number of an existing view schema record. It maps the primary key
 * to the submitted number for entities loaded from the database, then reloads those keys from
 * cache. It adds an error to the matching entity whenever the stored number differs from the
 * submitted one.
 */
package kd.bos.org.biz.view;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 接入视图单据保存，校验
 */
public class OrgViewSchemaSaveValidator extends AbstractValidator {

	/**
	 * 执行校验
	 */
	@Override
	public void validate() {
		this.validateNumber();
	}

	/**
	 * 校验：编码不允许修改
	 */
	private void validateNumber() {

		// Both maps are keyed by primary key. They link a reloaded record back to its submitted
		// number and to the entity that should receive the error.
		Map<Object/* 接入视图_ID */, Object/* 接入视图_编码 */> orgViewMap = new HashMap<>(this.dataEntities.length);
		Map<Object/* 接入视图_ID */, ExtendedDataEntity> orgViewEntityMap = new HashMap<>(this.dataEntities.length);
		// 接入视图动态对象类型
		DynamicObjectType dynamicObjectType = null;

		for (ExtendedDataEntity dataEntity : this.dataEntities) {

			DynamicObject viewObj = dataEntity.getDataEntity();

			// (保存)已存在的数据
			if (viewObj.getDataEntityState().getFromDatabase()) {

				Object pkValue = viewObj.getPkValue();
				Object number = viewObj.get("number");

				orgViewMap.put(pkValue, number);
				orgViewEntityMap.put(pkValue, dataEntity);
				// The type of the last existing entity is used to reload every key.
				dynamicObjectType = viewObj.getDynamicObjectType();
			}
		}

		// (保存)均为新增数据
		if (orgViewMap.isEmpty()) {
			// New records have no stored number to compare, so a save made only of new records
			// skips the query.
			return;
		}

		// 查询已存在的数据
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper
				.loadFromCache(orgViewMap.keySet().toArray(), dynamicObjectType);
		// Keys with no stored record are missing from the result and are not checked.
		for (DynamicObject orgViewObj : dynamicObjectMap.values()) {

			Object pkValue = orgViewObj.getPkValue();
			Object existsNumber = orgViewObj.get("number");
			Object number = orgViewMap.get(pkValue);

			if (!existsNumber.equals(number)) {

				// 提示消息：“编码”不允许修改。
				String msg = ResManager.loadKDString("“编码”不允许修改。",
						"OrgViewSchemaSaveValidator_0", "bos-org-formplugin", new Object[0]);

				this.addErrorMessage(orgViewEntityMap.get(pkValue),
						// 提示消息：“编码”不允许修改。
						msg);
			}
		}
	}

}

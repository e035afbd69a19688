/*
 * Validates the organization full-name separator on save and, once it passes, rewrites the old
 * separator into stored structure full names ahead of the save. validate reads the separator from
 * the first entity into a shared field, checks that it is non-blank and free of reserved
 * characters, then checks every organization name against it, and only then collects rewritten
 * rows. The rewrite runs one pooled task per view and keeps each task's rows in updatedStructures.
 * Those rows stay unsaved until saveFullNameSeparation is called from the operation's transaction,
 * so validate must run before that call.
 */
package kd.bos.org.opplugin.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import kd.bos.base.utils.BaseUtils;
import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * Checks the full-name separator, then rewrites it into every stored structure full name once both
 * checks pass. The rewritten names are saved by the operation, in its transaction.
 */
public class OrgConfigSaveOpValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(OrgConfigSaveOpValidator.class);

    /**
     * Set by validate and read by the later checks and the rewrite tasks, so each of them must run
     * after validate has assigned it.
     */
    private String fullNameSep;

    /**
     * The rewritten structure rows of each view, kept for the save's transaction.
     */
    private final List<DynamicObject[]> updatedStructures = new ArrayList<>();

    /**
     * Shared by every instance of the validator; at most eight view rewrites run at once and the
     * rest wait in the pool's queue.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool(OrgConfigSaveOpValidator.class.getName(), 8);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Only the first entity is read; any further entities in the batch are neither checked nor
        // used.
        ExtendedDataEntity dataEntity = dataEntities[0];
        fullNameSep = dataEntity.getDataEntity().getString("fullnamesep");

        // Each check adds its own error and ends the chain, so the rewrite only runs for a
        // separator that passed both checks.
        if (!validateFullNameSep(dataEntity)) {
            return;
        }
        if (!validateOrgName(dataEntity)) {
            return;
        }
        updateFullNameSeparation(dataEntity);
    }

    private boolean validateFullNameSep(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        // A blank separator is reported in message M00001, filled with the field's display name.
        if (StringUtils.isBlank(fullNameSep)) {
            DynamicProperty fullNameSepProp = dynamicObject.getDynamicObjectType().getProperty("fullnamesep");
            addErrorMessage(dataEntity, BaseMessage.getMessage("M00001", fullNameSepProp.getDisplayName().getLocaleValue()));
            return false;
        }

        // The separator is passed both as the text to scan and as the separator argument; a
        // non-empty result rejects it, and its first element goes into message M00198.
        List<String> orgNameReserveChar = OrgViewUtils.getOrgNameReserveChar(fullNameSep, fullNameSep, false);
        if (!CollectionUtils.isEmpty(orgNameReserveChar)) {
            addErrorMessage(dataEntity, OrgMessage.getMessage("M00198", orgNameReserveChar.get(0)));
            return false;
        }

        return true;
    }

    private boolean validateOrgName(ExtendedDataEntity dataEntity) {
        String entity = "bos_org";
        String selectProperties = "id,number,name,isbizorg";
        // A null filter loads every organization, so the cost grows with the organization count;
        // with none stored the check passes.
        DynamicObject[] orgObjArr = BusinessDataServiceHelper.load(entity, selectProperties, null);
        if (orgObjArr == null || orgObjArr.length == 0) {
            return true;
        }

        Map<String, String> enableLangMap = BaseUtils.getEnableLangMap();

        for (DynamicObject orgObj : orgObjArr) {
            // Each map entry is keyed by a language code; any entry, even one with an empty list,
            // adds one error for the current organization and returns at once, so only the first
            // offending name is reported.
            Map<String, List<String>> langSeparationMap = OrgViewUtils.getOrgNameReserveChar(orgObj.getLocaleString("name"), enableLangMap, fullNameSep, true);
            for (Map.Entry<String, List<String>> entry : langSeparationMap.entrySet()) {
                // The language's display name comes from the enabled-language map; for a key not
                // in it, the first listed value is used instead, and with an empty list the name
                // stays null.
                String langName = enableLangMap.get(entry.getKey());
                if (langName == null && !entry.getValue().isEmpty()) {
                    langName = entry.getValue().get(0);
                }
                String messageCode;
                // Business organizations get message M00196 and others M00197, each filled with
                // the organization's number, name and language.
                if (orgObj.getBoolean("isbizorg")) {
                    messageCode = "M00196";
                } else {
                    messageCode = "M00197";
                }
                addErrorMessage(dataEntity, OrgMessage.getMessage(messageCode, orgObj.getString("number"),
                        orgObj.getString("name"), langName));
                return false;
            }
        }

        return true;
    }

    private void updateFullNameSeparation(ExtendedDataEntity dataEntity) {
        logger.info("更新组织结构长名称分隔符：" + fullNameSep);

        OrgSeparation orgSeparation = OrgUnitServiceHelper.getOrgSeparation();
        String oldFullNameSep = orgSeparation.getFullNameSep();
        // An unchanged separator leaves every structure full name as it is, and nothing is queued
        // for saving.
        if (fullNameSep.equals(oldFullNameSep)) {
            return;
        }

        String entity = "bos_org_viewschema";
        String selectProperties = "id";
        // Only view ids are needed, and each key is handed to one task; with no views there is
        // nothing to rewrite.
        Map<Object, DynamicObject> viewObjMap = BusinessDataServiceHelper.loadFromCache(entity,
                selectProperties, null);
        if (viewObjMap == null || viewObjMap.isEmpty()) {
            return;
        }

        List<Future<DynamicObject[]>> updateTasks = new ArrayList<>(viewObjMap.size());
        for (Map.Entry<Object, DynamicObject> entry : viewObjMap.entrySet()) {
            // Each task loads and rewrites the structure rows of one view on its own.
            updateTasks.add(threadPool.submit(() -> updateFullNameSeparation(entry.getKey(), fullNameSep, oldFullNameSep)));
        }

        try {
            for (Future<DynamicObject[]> updateTask : updateTasks) {
                // The first failed task ends the wait and adds one error, so nothing is saved, and
                // tasks still running are not cancelled.
                updatedStructures.add(updateTask.get());
            }
        } catch (Exception e) {
            // The error carries the failure's message in M00048.
            addErrorMessage(dataEntity, BaseMessage.getMessage("M00048", e.getMessage()));
        }

        logger.info("更新组织结构长名称分隔符：" + fullNameSep);
    }

    /**
     * Saves the rewritten full names; called in the transaction of the config's save.
     */
    void saveFullNameSeparation() {
        // Each view's rows are saved as one batch, in the order the tasks were submitted.
        for (DynamicObject[] structureObjArr : updatedStructures) {
            SaveServiceHelper.save(structureObjArr);
        }
    }

    /**
     * 根据视图方案更新组织结构长名称分隔符
     */
    private DynamicObject[] updateFullNameSeparation(Object viewId, String fullNameSep, String oldFullNameSep) {
        logger.info(viewId + "：根据视图方案分别更新组织结构长名称分隔符：" + fullNameSep);

        // Rows are limited to one view and load only the full name property.
        QFilter viewFilter = new QFilter("view", "=", viewId);
        QFilter[] filters = {viewFilter};
        String entity = "bos_org_structure";
        String selectProperties = "fullname";
        DynamicObject[] structureObjArr = BusinessDataServiceHelper.load(entity, selectProperties, filters);
        // A view without structure rows yields an empty array, which later saves nothing.
        if (structureObjArr == null || structureObjArr.length == 0) {
            return new DynamicObject[0];
        }

        for (DynamicObject structureObj : structureObjArr) {
            ILocaleString localeString = structureObj.getLocaleString("fullname");
            // Every language value is rewritten with String.replace, which swaps each occurrence:
            // with old separator "_" and new "/", "A_B_C" becomes "A/B/C". Blank values are left
            // as they are.
            for (Map.Entry<String, String> entry : localeString.entrySet()) {
                if (StringUtils.isNotBlank(entry.getValue())) {
                    localeString.put(entry.getKey(), entry.getValue().replace(oldFullNameSep, fullNameSep));
                }
            }
        }

        logger.info(viewId + "：根据视图方案分别更新组织结构长名称分隔符：" + fullNameSep);

        return structureObjArr;
    }

}

// Stand-in for the platform's operation service: runs an operation of an entity as its metadata
// names it ("operations": key, type save, delete, disable, enable or donothing, plug-in classes):
// the plug-ins' events, the validators (objects with errors drop out; a delete of basedata also checks
// references), then in one transaction the operation's own work between beginOperationTransaction
// and endOperationTransaction.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        List<DynamicObject> objects = BusinessDataServiceHelper.loadList(entityNumber,
                new QFilter[] {new QFilter("id", "in", pks)});
        return executeOperate(operationKey, entityNumber, objects.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        JsonNode operation = type.getOperation(operationKey);
        if (operation.isMissingNode()) {
            throw new KDBizException("No operation " + operationKey + " on " + entityNumber);
        }
        OperateOption opOption = option == null ? OperateOption.create() : option;
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (JsonNode className : operation.path("plugins")) {
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class
                        .forName(className.asText()).getDeclaredConstructor().newInstance();
                plugIn.setOption(opOption);
                plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIns.forEach(p -> p.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIns.forEach(p -> p.onAddValidators(validatorArgs));

        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject obj : dataEntities) {
            valid.add(new ExtendedDataEntity(obj));
        }
        Map<ExtendedDataEntity, String> errors = new LinkedHashMap<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            if (valid.isEmpty()) {
                break;
            }
            validator.initialize(valid.toArray(new ExtendedDataEntity[0]), opOption, errors);
            validator.validate();
            valid.removeIf(errors::containsKey);
        }
        String kind = operation.path("type").asText("donothing");
        if ("delete".equals(kind) && type instanceof BasedataEntityType && !valid.isEmpty()) {
            checkRefrence((BasedataEntityType) type, valid, opOption, errors);
            valid.removeIf(errors::containsKey);
        }
        OperationResult result = new OperationResult();
        errors.forEach((e, message) -> result.getAllErrorOrValidateInfo()
                .add(new OperateErrorInfo(e == null ? null : e.getBillPkId(), message)));
        if (valid.isEmpty()) {
            return result;
        }

        DynamicObject[] objects = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        plugIns.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(objects)));
        try (TXHandle tx = TX.required()) {
            try {
                plugIns.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(objects)));
                // Any other type, including the default donothing, only runs the plug-ins'
                // transaction events here and writes nothing. The platform's own operation types
                // such as submit and audit do their own work there, but this stub leaves them
                // without it.
                if ("disable".equals(kind) || "enable".equals(kind)) {
                    for (DynamicObject obj : objects) {
                        obj.set("enable", "enable".equals(kind) ? "1" : "0");
                    }
                    SaveServiceHelper.save(objects);
                } else if ("save".equals(kind)) {
                    SaveServiceHelper.save(objects);
                } else if ("delete".equals(kind)) {
                    List<Object> ids = new ArrayList<>();
                    for (DynamicObject obj : objects) {
                        ids.add(obj.getPkValue());
                    }
                    ORM.delete(type, ids);
                }
                plugIns.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(objects)));
            } catch (KDBizException e) {
                tx.markRollback();
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(null, e.getMessage()));
                return result;
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        for (DynamicObject obj : objects) {
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        plugIns.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(objects)));
        return result;
    }

    /** Objects that another entity refers to are not deleted, except for references from the entities the option's
     * ignorerefentityids names (entity numbers, comma separated). */
    private static void checkRefrence(BasedataEntityType type, List<ExtendedDataEntity> entities, OperateOption option,
            Map<ExtendedDataEntity, String> errors) {
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        for (String number : option.getVariableValue("ignorerefentityids", "").split(",")) {
            if (!number.isBlank()) {
                checker.getIgnoreRefEntityIds().add(number.trim());
            }
        }
        Map<Object, BaseDataCheckRefrenceResult> results = checker.checkRef(type,
                entities.stream().map(e -> e.getDataEntity().getPkValue()).toArray());
        for (ExtendedDataEntity entity : entities) {
            BaseDataCheckRefrenceResult result = results.get(entity.getDataEntity().getPkValue());
            if (result != null && result.isRefence()) {
                errors.merge(entity, ResManager.loadKDString("数据已被“{0}”引用，不能删除。", "OperationServiceHelper_0",
                        "bos-entity-operation", EntityMetadataCache.getDataEntityType(result.getRefenceKey().getRefEntityKey())
                                .getDisplayName()), (a, b) -> a + "\n" + b);
            }
        }
    }
}

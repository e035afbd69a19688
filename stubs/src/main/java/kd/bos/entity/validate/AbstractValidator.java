// Stand-in for the platform's AbstractValidator: checks the objects of an operation; an object
// with an error drops out of the operation.
package kd.bos.entity.validate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private Map<ExtendedDataEntity, String> errors;

    /** Called by the operation before validate(). */
    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, Map<ExtendedDataEntity, String> errors) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.errors = errors;
    }

    public abstract void validate();

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.merge(dataEntity, message, (a, b) -> a + "\n" + b);
    }
}

// Stand-in for the platform's AbstractFormDataModel: the data model of a form over one DynamicObject
// of the form's entity; a changed value marks the data changed and is handed to the view's plug-ins.
package kd.bos.entity.datamodel;

import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> changeListener;
    private DynamicObject dataEntity;
    private boolean dataChanged;

    protected AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> changeListener) {
        this.type = type;
        this.changeListener = changeListener;
    }

    @Override
    public void createNewData() {
        dataEntity = new DynamicObject(type);
    }

    public void load(Object pk) {
        dataEntity = BusinessDataServiceHelper.loadSingle(pk, type.getName());
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(dataEntity, name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(name) != null) {
                set(getEntryEntity(p.getName()).get(row), name, value, row);
                return;
            }
        }
        throw new IllegalArgumentException("No entry field " + name + " in " + type.getName());
    }

    private void set(DynamicObject target, String name, Object value, int row) {
        Object oldValue = target.get(name);
        target.set(name, value);
        Object newValue = target.get(name);
        if (!Objects.equals(pk(oldValue), pk(newValue))) {
            dataChanged = true;
            DynamicProperty property = target.getDynamicObjectType().getProperty(name);
            changeListener.accept(new PropertyChangedArgs(property,
                    new ChangeData[] {new ChangeData(row, oldValue, newValue)}));
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        return rows.size() - 1;
    }

    /** Adds a row for each row of the setter, its values set in the setter's field order. */
    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entryName).addNew();
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields()[i], values[i]);
            }
            dataChanged = true;
        }
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return type.getAllFields().get(name);
    }
}

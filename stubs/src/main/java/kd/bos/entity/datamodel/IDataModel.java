// Stand-in for the platform's IDataModel: the data of a form, one object of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    /** Makes new data of the form's entity (its defaults). */
    void createNewData();

    DynamicObject getDataEntity();

    Object getValue(String name);

    /** Sets a field and raises propertyChanged when the value changes. */
    void setValue(String name, Object value);

    /** Sets a field of an entry row. */
    void setValue(String name, Object value, int row);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    DynamicObjectCollection getEntryEntity(String entryName);

    void deleteEntryData(String entryName);

    int createNewEntryRow(String entryName);

    /** A field of the form's entity or of its entries. */
    IDataEntityProperty getProperty(String name);
}

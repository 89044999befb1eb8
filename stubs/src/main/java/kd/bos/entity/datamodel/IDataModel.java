// Stand-in for the platform's data model interface: the open form's data entity, its entries and its values.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    /** Sets a field of a sub-entry row under the given row of its parent entry. */
    void setValue(String key, Object value, int row, int parentRow);

    void setItemValueByID(String key, Object id);

    /** Sets a value as loading does: no change event and no changed flag. */
    void initValue(String key, Object value);

    void setItemValueByID(String key, Object id, int row);

    void setItemValueByID(IDataEntityProperty property, DynamicObject row, Object id);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    IDataEntityProperty getProperty(String key);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void beginInit();

    void endInit();

    void updateCache();

    /** Drops the entry rows that hold no value. */
    void clearNoDataRow();

    kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType();

    void deleteEntryRows(String entryKey, int[] rows);

    void setEntryRowTop(String entryKey, int[] rows);

    void setEntryRowBottom(String entryKey, int[] rows);

    void moveEntryRowsUp(String entryKey, int[] rows);

    void moveEntryRowsDown(String entryKey, int[] rows);
}

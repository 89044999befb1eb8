// Stand-in for the platform's data entity base class: every data entity has a primary key value.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}

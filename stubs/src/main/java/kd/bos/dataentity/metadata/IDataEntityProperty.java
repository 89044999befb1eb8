// Stand-in for the platform's property metadata interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}

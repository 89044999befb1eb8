// Stand-in for the platform's property metadata interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The property's position among its entity type's properties (-1 when it belongs to none). */
    default int getOrdinal() {
        return -1;
    }
}

// Stand-in for the platform's metadata reader: reads a form's layout as MetadataDao does (the metadata/<form>.json resource).
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetadataReader {
    public MetadataReader(boolean ignoreCache) {
    }

    /** The form's metadata (FormMetadata), or null when the form has no layout. */
    public Object readMeta(String id, DynamicObjectType type, boolean includeInherit) {
        return MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
    }
}

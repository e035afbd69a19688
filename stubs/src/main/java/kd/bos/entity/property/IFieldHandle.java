// Stand-in for the platform's IFieldHandle: a property that is a field of a form or entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IFieldHandle extends IDataEntityProperty {

    LocaleString getDisplayName();
}

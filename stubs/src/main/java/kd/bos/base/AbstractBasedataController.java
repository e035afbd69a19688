// Stand-in for the platform's AbstractBasedataController: the controller of a basedata F7. The F7 list of a
// field runs the class that the field's or the listed entity's metadata names ("controller") while it builds
// its filter, and lists only the rows that pass the filters the controller adds to the event.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public class AbstractBasedataController {

    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
    }
}

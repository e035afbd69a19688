// Stand-in for the platform's BaseDataCustomControllerEvent: a basedata controller builds the filter of an F7
// list; the source is the form view of the field, the filters added here go to the list.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {

    private final ListShowParameter listShowParameter;
    private final BasedataControllerSourceEnum sourceEnum;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter, BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.sourceEnum = sourceEnum;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void addQFilters(List<QFilter> filters) {
        qfilters.addAll(filters);
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }
}

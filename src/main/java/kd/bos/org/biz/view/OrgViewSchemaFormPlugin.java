/*
 * Form plugin for maintaining view schemas: it applies no tree-type filter, starts from new blank
 * data and refreshes the view, and loads an existing schema through the bill view by its ID.
 */
package kd.bos.org.biz.view;

import kd.bos.bill.IBillView;
import kd.bos.orm.query.QFilter;

/**
 * 组织方案维护
 */
public class OrgViewSchemaFormPlugin extends OrgViewSchemaBaseFormPlugin {

    @Override
    public QFilter getTreeTypeFilter() {
        return null;
    }

    @Override
    protected void initDataModel() {
        this.getModel().createNewData();
        this.getView().updateView();
    }

    @Override
    protected void load(String schemaId) {
        ((IBillView) this.getView()).load(schemaId);
    }

}

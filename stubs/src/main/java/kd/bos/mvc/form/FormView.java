// Stand-in for the platform's form view: a form opened from its metadata file ("plugins": classes,
// "controls": toolbars with items, buttons, images, entry grids, tree views; an item or a button may name the
// "operation" it runs), with its show parameter, page cache, data model and plug-ins. It raises the
// plug-ins' events in the platform's order and keeps what they show (notifications, confirms, forms,
// client actions, enabled and visible states) for the caller to read. The caller drives it as a user
// would: model().setValue, click, itemClick, answer, invokeOperation, close; openF7 and selectInList
// for the list of a basedata field (also as a fuzzy search) or another list the form shows. Each basedata field has its edit.
// Each action is a request with new instances of the plug-ins (request). A shown list runs its entity's controller, as an F7 does.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.base.AbstractBasedataController;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IBillView {

    protected final FormShowParameter showParameter;
    protected final MainEntityType entityType;
    protected final AbstractFormDataModel model;
    protected final IPageCache pageCache;
    protected final List<AbstractFormPlugin> plugIns = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    /** The confirms not answered yet: {message, options, listener, plug-in to call back}. */
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Map.Entry<String, Object>> clientActions = new ArrayList<>();
    /** The plug-in whose event runs now. */
    private AbstractFormPlugin current;
    /** Whether a request runs now. */
    private boolean requesting;
    private Object returnData;
    private boolean closed;
    /** The open views, by page. */
    private static final Map<String, FormView> VIEWS = new HashMap<>();
    /** The F7 lists shown for a field: {field, row}. */
    private final Map<FormShowParameter, Object[]> f7Fields = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();

    public FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(UUID.randomUUID().toString());
        }
        entityType = EntityMetadataCache.getDataEntityType(showParameter.getFormId());
        pageCache = new PageCache(showParameter.getPageId());
        model = new AbstractFormDataModel(entityType, e -> request(() -> fire(p -> p.propertyChanged(e)))) {
        };
        for (JsonNode c : entityType.getMeta().path("controls")) {
            Control control = createControl(c);
            controls.put(control.getKey(), control);
        }
        entityType.getAllFields().forEach((name, field) -> {
            if (field instanceof BasedataProp) {
                controls.putIfAbsent(name, field instanceof OrgProp ? new OrgEdit(name) : new BasedataEdit(name));
            }
        });
        VIEWS.put(showParameter.getPageId(), this);
    }

    protected Control createControl(JsonNode meta) {
        String key = meta.path("key").asText();
        switch (meta.path("type").asText()) {
            case "toolbar":
                Toolbar toolbar = new Toolbar(key);
                meta.path("items").forEach(i -> toolbar.getItems().put(i.path("key").asText(), i.path("operation").asText()));
                return toolbar;
            case "button":
                return new Button(key, meta.path("operation").asText(null));
            case "image":
                return new Image(key);
            case "entrygrid":
                return new EntryGrid(key);
            case "treeview":
                return new TreeView(key, this);
            case "combo":
                return new ComboEdit(key);
            default:
                return new Control(key, null);
        }
    }

    /** Opens the form, its first request: new data (afterCreateNewData) or the bill parameter's object (afterLoadData), then binds it. */
    public void open() {
        request(() -> {
            Object pkId = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
            if (pkId != null) {
                load(pkId);
                return;
            }
            model.createNewData();
            EventObject e = new EventObject(this);
            fire(p -> p.afterCreateNewData(e));
            bind();
        });
    }

    @Override
    public void load(Object pkId) {
        model.load(pkId);
        EventObject e = new EventObject(this);
        fire(p -> p.afterLoadData(e));
        bind();
    }

    private void bind() {
        model.setDataChanged(false);
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /**
     * Runs what the user does as one request: as on the platform, the form's plug-ins are made anew first
     * (setView, initialize, registerListener), the controls dropping the listeners of the old ones. What the
     * view does within a request (the operation of a clicked button, a value set by a plug-in) stays in it.
     */
    public <T> T request(Supplier<T> action) {
        if (requesting) {
            return action.get();
        }
        requesting = true;
        try {
            controls.values().forEach(Control::clearListeners);
            plugIns.clear();
            for (JsonNode className : entityType.getMeta().path("plugins")) {
                try {
                    AbstractFormPlugin plugIn = (AbstractFormPlugin) Class.forName(className.asText())
                            .getDeclaredConstructor().newInstance();
                    plugIn.setView(this);
                    plugIns.add(plugIn);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            fire(AbstractFormPlugin::initialize);
            EventObject e = new EventObject(this);
            fire(p -> p.registerListener(e));
            return action.get();
        } finally {
            requesting = false;
        }
    }

    /** The same, for an action that gives nothing back. */
    public void request(Runnable action) {
        request(() -> {
            action.run();
            return null;
        });
    }

    /** The plug-in of this request of the class of one that asked for a call-back in an earlier one. */
    private AbstractFormPlugin plugIn(Object asker) {
        return plugIns.stream().filter(p -> p.getClass() == asker.getClass()).findFirst().orElseThrow();
    }

    /** Raises an event on each plug-in, in the order the metadata names them. */
    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugIn : new ArrayList<>(plugIns)) {
            raise(plugIn, () -> event.accept(plugIn));
        }
    }

    protected void raise(Object listener, Runnable event) {
        AbstractFormPlugin outer = current;
        current = listener instanceof AbstractFormPlugin ? (AbstractFormPlugin) listener : outer;
        try {
            event.run();
        } finally {
            current = outer;
        }
    }

    // ---- what the user does

    /** Clicks a button or another control: its click listeners, then the operation it names. */
    public void click(String key) {
        request(() -> {
            Control control = controls.get(key);
            BeforeClickEvent before = new BeforeClickEvent(control);
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                raise(listener, () -> listener.beforeClick(before));
            }
            if (before.isCancel()) {
                return;
            }
            EventObject e = new EventObject(control);
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                raise(listener, () -> listener.click(e));
            }
            if (control.getOperationKey() != null) {
                invokeOperation(control.getOperationKey());
            }
        });
    }

    /** Clicks a toolbar item: beforeItemClick (which may cancel), itemClick, then the operation it names. */
    public void itemClick(String itemKey) {
        request(() -> {
            for (Control control : controls.values()) {
                if (!(control instanceof Toolbar) || !((Toolbar) control).getItems().containsKey(itemKey)) {
                    continue;
                }
                Toolbar toolbar = (Toolbar) control;
                String operationKey = toolbar.getItems().get(itemKey);
                List<ItemClickListener> listeners = new ArrayList<>(toolbar.getItemClickListeners());
                BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operationKey);
                for (ItemClickListener listener : listeners) {
                    raise(listener, () -> listener.beforeItemClick(before));
                }
                if (before.isCancel()) {
                    return;
                }
                ItemClickEvent e = new ItemClickEvent(toolbar, itemKey, operationKey);
                for (ItemClickListener listener : listeners) {
                    raise(listener, () -> listener.itemClick(e));
                }
                if (!operationKey.isEmpty()) {
                    invokeOperation(operationKey);
                }
                return;
            }
            throw new IllegalArgumentException("No toolbar item " + itemKey + " in " + entityType.getName());
        });
    }

    /** Answers the last confirm shown: the confirmCallBack of its plug-in's class. */
    public void answer(MessageBoxResult result) {
        request(() -> {
            Object[] confirm = confirms.remove(confirms.size() - 1);
            ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[2];
            AbstractFormPlugin plugIn = plugIn(confirm[3]);
            MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, (String) confirm[4]);
            raise(plugIn, () -> plugIn.confirmCallBack(e));
        });
    }

    /** Runs an operation of the form's entity on its data: beforeDoOperation (which may cancel), the operation, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return request(() -> {
            String kind = entityType.getOperation(operateKey).path("type").asText("donothing");
            FormOperate operate = "save".equals(kind) ? new Save(operateKey) : new Donothing(operateKey);
            if ("save".equals(kind) && !mustInputsFilled()) {
                return null;
            }
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            fire(p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                if (before.getCancelMessage() != null) {
                    showErrorNotification(before.getCancelMessage());
                }
                return null;
            }
            OperationResult result = OperationServiceHelper.executeOperate(operateKey, entityType.getName(),
                    new DynamicObject[] {model.getDataEntity()}, operate.getOption());
            if (!showErrors(result) && operate instanceof Save) {
                model.setDataChanged(false);
            }
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
            fire(p -> p.afterDoOperation(after));
            if (result.isSuccess() && "close".equals(operate.getParameter().get("afterOperation"))) {
                close();
            }
            return result;
        });
    }

    /** Shows an error naming each must-input edit of the header left empty. */
    private boolean mustInputsFilled() {
        for (Control control : controls.values()) {
            if (control instanceof BasedataEdit && ((BasedataEdit) control).isMustInput()
                    && entityType.getProperty(control.getKey()) != null && StringUtils.isBlank(model.getValue(control.getKey()))) {
                showErrorNotification(String.format(ResManager.loadKDString("请填写“%s”。", "FormView_0", "bos-mvc"),
                        entityType.getProperty(control.getKey()).getDisplayName().getLocaleValue()));
                return false;
            }
        }
        return true;
    }

    /** Opens the F7 list of a basedata field (row -1 for a header field): beforeF7Select on its edit's listeners, then shows it. */
    public ListShowParameter openF7(String fieldKey, int row) {
        return openF7(fieldKey, row, BasedataControllerSourceEnum.F7);
    }

    /**
     * The same, for a source: FUZZY is the fuzzy search typed into the field, whose matches are the list's rows.
     * The controller the field's or the listed entity's metadata names ("controller") adds its filters to the list.
     */
    public ListShowParameter openF7(String fieldKey, int row, BasedataControllerSourceEnum source) {
        return request(() -> {
            IDataEntityProperty property = model.getProperty(fieldKey);
            ListShowParameter list = new ListShowParameter();
            list.setFormId(((BasedataProp) property).getBaseEntityId());
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(controls.get(fieldKey), property, list);
            for (BeforeF7SelectListener listener : new ArrayList<>(((BasedataEdit) controls.get(fieldKey)).getBeforeF7SelectListeners())) {
                raise(listener, () -> listener.beforeF7Select(e));
            }
            String controller = null;
            for (JsonNode fields : entityType.getMeta().findValues("fields")) {
                for (JsonNode f : fields) {
                    if (fieldKey.equals(f.path("name").asText()) && f.has("controller")) {
                        controller = f.get("controller").asText();
                    }
                }
            }
            f7Fields.put(list, new Object[] {fieldKey, row});
            showList(list, controller, source);
            return list;
        });
    }

    /** Shows a list: the controller named (else the one the listed entity's metadata names) adds its filters to it. */
    private void showList(ListShowParameter list, String controller, BasedataControllerSourceEnum source) {
        if (controller == null) {
            controller = EntityMetadataCache.getDataEntityType(list.getFormId()).getMeta().path("controller").asText(null);
        }
        if (controller != null) {
            BaseDataCustomControllerEvent ce = new BaseDataCustomControllerEvent(this, list, source);
            try {
                ((AbstractBasedataController) Class.forName(controller).getDeclaredConstructor().newInstance()).buildBaseDataCoreFilter(ce);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            list.getListFilterParameter().getQFilters().addAll(ce.getQfilters());
        }
        shownForms.add(list);
    }

    /** The ids of the rows a shown list holds: those of its entity that pass its filters. */
    public List<Object> getListRows(ListShowParameter list) {
        List<Object> ids = new ArrayList<>();
        BusinessDataServiceHelper.loadList(list.getFormId(), list.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .forEach(o -> ids.add(o.getPkValue()));
        return ids;
    }

    /** Picks rows of a shown list and closes it: its call-back (to its plug-in's class) gets the rows; the F7 of a field sets the field. */
    public void selectInList(ListShowParameter list, Object... pks) {
        request(() -> {
            List<Object> rows = getListRows(list);
            ListSelectedRowCollection selected = new ListSelectedRowCollection();
            for (Object pk : pks) {
                if (!rows.contains(pk) || !list.isMultiSelect() && pks.length > 1) {
                    throw new IllegalArgumentException("The list of " + list.getFormId() + " does not offer " + pk);
                }
                selected.add(new ListSelectedRow(pk, null));
            }
            CloseCallBack callBack = list.getCloseCallBack();
            Object[] field = f7Fields.remove(list);
            if (callBack != null) {
                AbstractFormPlugin plugIn = plugIn(callBack.getPlugin());
                raise(plugIn, () -> plugIn.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), selected)));
            } else if (field != null && pks.length > 0) {
                if ((int) field[1] < 0) {
                    model.setValue((String) field[0], pks[0]);
                } else {
                    model.setValue((String) field[0], pks[0], (int) field[1]);
                }
            }
        });
    }

    /** Shows the operation's messages as an error; whether there were some. */
    protected boolean showErrors(OperationResult result) {
        if (result.isSuccess()) {
            return false;
        }
        StringBuilder message = new StringBuilder();
        for (OperateErrorInfo error : result.getAllErrorOrValidateInfo()) {
            message.append(message.length() == 0 ? "" : "\n").append(error.getMessage());
        }
        showErrorNotification(message.toString());
        return true;
    }

    /** Closes the form unless beforeClosed cancels. */
    @Override
    public void close() {
        request(() -> {
            BeforeClosedEvent e = new BeforeClosedEvent(this);
            fire(p -> p.beforeClosed(e));
            closed = !e.isCancel();
            if (closed) {
                VIEWS.remove(showParameter.getPageId());
            }
        });
    }

    // ---- what plug-ins ask of the view

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    /** The caller reads the model itself, so there is nothing to send. */
    @Override
    public void updateView() {
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public void updateView(String key) {
        clientActions.add(Map.entry("updateView", key));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, null, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(new Object[] {message, options, listener,
                listener.getPlugin() != null ? listener.getPlugin() : current, customValue});
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        for (OperateErrorInfo error : result.getAllErrorOrValidateInfo()) {
            showErrorNotification(error.getMessage());
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> properties) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(properties);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** The stand-in shows what a view shows at once, so nothing waits to be sent. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showLoading(LocaleString text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter) {
            showList((ListShowParameter) parameter, null, BasedataControllerSourceEnum.F7);
        } else {
            shownForms.add(parameter);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) -> clientActions.add(Map.entry(action, param));
        }
        return null;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    // ---- what the caller reads

    public List<AbstractFormPlugin> getPlugIns() {
        return plugIns;
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** "error: ...", "tip: ...", "success: ..." in the order shown. */
    public List<String> getNotifications() {
        return notifications;
    }

    /** The messages of the confirms not answered yet. */
    public List<String> getConfirmMessages() {
        List<String> messages = new ArrayList<>();
        confirms.forEach(c -> messages.add((String) c[0]));
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<Map.Entry<String, Object>> getClientActions() {
        return clientActions;
    }

    /** The metadata changes made to a control, or null. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}

// Stand-in for the host platform's form view: fires plug-in events and records what the code shows.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormHost;
import kd.bos.host.Metadata;
import kd.bos.orm.MemoryStore;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final IFormView parent;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final ClientViewProxy clientProxy = new ClientViewProxy();
    private FormDataModel model;
    private Object[] pendingConfirm;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, IFormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        services.put(IPageCache.class, new PageCache(parameter.getPageId()));
        services.put(IClientViewProxy.class, clientProxy);
        services.put(kd.bos.form.plugin.FormViewPluginProxy.class, new kd.bos.form.plugin.FormViewPluginProxy(plugins));
    }

    public void setModel(FormDataModel model) {
        this.model = model;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    /**
     * The request ends and the client sends the next one: as the platform does for every request, the page's
     * plug-ins are released (destory), then made anew, initialized, and register their listeners again; the controls
     * the code added at run time are bound again (the page, its data, its cache and its controls stay).
     */
    public void nextRequest() {
        firePlugins(IFormPlugin::destory);
        controls.values().forEach(Control::clearListeners);
        startPlugins(plugins.stream().map(p -> p.getClass().getName()).toList());
        new ArrayList<>(controls.values()).forEach(this::bindAddedControl);
    }

    /** Makes the page's plug-ins of these classes (in place of any it had), then initialize and registerListener to each. */
    public void startPlugins(List<String> classNames) {
        plugins.clear();
        for (String className : classNames) {
            IFormPlugin plugin = FormHost.newPlugin(className);
            plugin.setView(this);
            plugins.add(plugin);
        }
        firePlugins(IFormPlugin::initialize);
        firePlugins(p -> p.registerListener(new EventObject(this)));
    }

    /** The event to each plug-in of the page, in order (those of the page as the event starts). */
    public void firePlugins(Consumer<IFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getMainView() {
        return parent == null ? this : parent.getMainView();
    }

    @Override
    public IFormView getView(String pageId) {
        return FormHost.findView(pageId);
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    @Override
    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The control of this key, made once per view: its type from the form metadata, or from the field. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control known = controls.get(key);
        if (known != null) {
            return (T) known;
        }
        Control c = FormHost.newControl(controlType(key));
        c.setKey(key);
        c.setView(this);
        controls.put(key, c);
        bindAddedControl(c);
        return (T) c;
    }

    /** A control the code added at run time: the plug-ins bind it (onGetControl). */
    private void bindAddedControl(Control c) {
        if (controlMetadata.containsKey(c.getKey())) {
            OnGetControlArgs e = new OnGetControlArgs(this, c.getKey(), c);
            firePlugins(p -> p.onGetControl(e));
        }
    }

    private String controlType(String key) {
        Map<String, Object> dynamic = controlMetadata.get(key);
        if (dynamic != null && dynamic.get("type") != null) {
            return dynamic.get("type").toString();
        }
        com.alibaba.fastjson.JSONObject form = Metadata.form(parameter.getFormId());
        com.alibaba.fastjson.JSONObject declared = form == null ? null : form.getJSONObject("controls");
        if (declared != null && declared.containsKey(key)) {
            return declared.getString(key);
        }
        IDataEntityProperty p = model == null ? null : model.getProperty(key);
        return p instanceof BasedataProp ? "BasedataEdit" : "Control";
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String k : keys) {
            visible.put(k, isVisible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String k : keys) {
            enabled.put(k + "#" + row, enable);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, Boolean.TRUE);
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void showForm(FormShowParameter child) {
        child.getCustomParams().replaceAll((k, v) -> transported(v));
        shownForms.add(FormHost.open(child, this));
    }

    /** Custom params reach the shown page as JSON carries them: a collection as a JSON array, an enum as its name. */
    private static Object transported(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value instanceof java.util.Collection ? com.alibaba.fastjson.JSON.toJSON(value) : value;
    }

    private void record(String kind, String message) {
        messages.add(new String[]{kind, message});
    }

    @Override
    public void showErrorNotification(String message) {
        record("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        record("tip", message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is ignored and the tip is only recorded, whereas the platform keeps the tip on
        // screen for that many milliseconds.
        record("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Nothing is shown here, unlike the platform, which opens a message box in the browser.
        // The text is recorded and the listener waits for answerConfirm, and a second showConfirm
        // before that answer replaces the first listener.
        record("confirm", message);
        pendingConfirm = new Object[]{listener};
    }

    /**
     * An empty body, while the platform covers the page with a loading mask showing this text.
     */
    @Override
    public void showLoading(LocaleString text) {
    }

    /**
     * Also empty, where the platform removes the loading mask again.
     */
    @Override
    public void hideLoading() {
    }

    /** Messages shown so far, each {kind, text}: kind is error, tip, success or confirm. */
    public List<String[]> getMessages() {
        return messages;
    }

    /** The text of the last message of this kind, or null. */
    public String lastMessage(String kind) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i)[0].equals(kind)) {
                return messages.get(i)[1];
            }
        }
        return null;
    }

    /** The forms this view opened, in order. */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    public FormView lastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    /** The user answers the open confirm box: confirmCallBack with its callback id. */
    public void answerConfirm(MessageBoxResult result) {
        FormHost.request(this, () -> {
            if (pendingConfirm == null) {
                throw new IllegalStateException("no confirm box is open");
            }
            ConfirmCallBackListener listener = (ConfirmCallBackListener) pendingConfirm[0];
            pendingConfirm = null;
            MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
            for (IFormPlugin p : targets(listener.getPlugin(), null)) {
                p.confirmCallBack(e);
            }
        });
    }

    private List<IFormPlugin> targets(IFormPlugin plugin, String className) {
        if (plugin != null && plugins.contains(plugin)) {
            return List.of(plugin);
        }
        List<IFormPlugin> named = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p.getClass().getName().equals(className)) {
                named.add(p);
            }
        }
        return named.isEmpty() ? new ArrayList<>(plugins) : named;
    }

    @Override
    public void close() {
        FormHost.request(this, () -> {
            BeforeClosedEvent before = new BeforeClosedEvent(this);
            firePlugins(p -> p.beforeClosed(before));
            if (before.isCancel()) {
                return;
            }
            closed = true;
            firePlugins(IFormPlugin::destory);
            FormHost.release(this);
            CloseCallBack callBack = parameter.getCloseCallBack();
            if (parent instanceof FormView && callBack != null) {
                ((FormView) parent).fireClosedCallBack(callBack, returnData);
            }
        });
    }

    void fireClosedCallBack(CloseCallBack callBack, Object data) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        if (callBack.getHandler() != null) {
            callBack.getHandler().accept(e);
            return;
        }
        for (IFormPlugin p : targets(callBack.getPlugin(), callBack.getClassName())) {
            p.closedCallBack(e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /**
     * Does nothing because no browser holds the values; the platform sends the field's current
     * value to the client so the change appears on screen.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * Empty for the same reason, where the platform refreshes the value of that entry row.
     */
    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void createControlIndex(List<Control> made) {
        for (Control c : made) {
            controls.put(c.getKey(), c);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** Runs an operation: beforeDoOperation (any may cancel); save stores the data entity, delete removes it; then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return FormHost.request(this, () -> {
            FormOperate operate = FormOperate.of(operateKey);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            firePlugins(p -> p.beforeDoOperation(before));
            OperationResult result = new OperationResult();
            if (before.isCancel()) {
                result.setSuccess(false);
                return result;
            }
            String entity = model.getDataEntityType().getName();
            // Only save, delete, newentry and deleteentry change any data; every other key just
            // fires the before and after events. Save and delete also go straight to the in-memory
            // store, whereas the platform runs the services and validations configured for the
            // operation.
            if ("save".equals(operateKey)) {
                MemoryStore.get().save(model.getDataEntity());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                parameter.setPkId(model.getDataEntity().getPkValue());
                parameter.setStatus(OperationStatus.EDIT);
                model.setDataChanged(false);
            } else if ("newentry".equals(operateKey) || "deleteentry".equals(operateKey)) {
                entryOperation(operateKey);
            } else if ("delete".equals(operateKey)) {
                MemoryStore.get().delete(entity, model.getDataEntity().getPkValue());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
            }
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
            firePlugins(p -> p.afterDoOperation(after));
            return result;
        });
    }

    /** Adds a row to the form's entry, or deletes the rows its grid has selected; the plug-ins hear of it. */
    private void entryOperation(String operateKey) {
        String entry = null;
        for (IDataEntityProperty p : model.getDataEntityType().getProperties().values()) {
            if (p instanceof EntryProp && entry == null) {
                entry = p.getName();
            }
        }
        if ("newentry".equals(operateKey)) {
            int row = model.createNewEntryRow(entry);
            AfterAddRowEventArgs e = new AfterAddRowEventArgs(entry,
                    new RowDataEntity[]{new RowDataEntity(row, model.getEntryRowEntity(entry, row))});
            firePlugins(p -> p.afterAddRow(e));
        } else {
            int[] rows = ((EntryGrid) getControl(entry)).getSelectRows();
            model.deleteEntryRows(entry, rows);
            AfterDeleteRowEventArgs e = new AfterDeleteRowEventArgs(entry, rows);
            firePlugins(p -> p.afterDeleteRow(e));
        }
    }

    /** A message from a client control arrives: customEvent to every plug-in. */
    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        FormHost.request(this, () -> {
            CustomEventArgs e = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
            firePlugins(p -> p.customEvent(e));
        });
    }

    /** The data model tells of a changed value: propertyChanged to every plug-in. */
    public void firePropertyChanged(PropertyChangedArgs e) {
        FormHost.request(this, () -> {
            firePlugins(p -> p.propertyChanged(e));
        });
    }

    /**
     * Does nothing, whereas the platform sends the given view's pending actions to the browser.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * Empty, where the platform brings this page to the front in the browser.
     */
    @Override
    public void activate() {
    }

    @Override
    public IClientViewProxy getClientProxy() {
        return clientProxy;
    }
}

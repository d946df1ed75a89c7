// Stand-in for the host platform's form engine: opens a form with the plug-ins its metadata names and runs its lifecycle.
package kd.bos.host;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

public final class FormHost {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
        "kd.bos.list.", "kd.bos.form.spread.", "kd.bos.ext.form.control."};
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private FormHost() {
    }

    /** Opens a form as the host does when a user opens it. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a form as a child of another view (what `showForm` does). */
    public static FormView open(FormShowParameter parameter, IFormView parent) {
        DEPTH.get()[0]++;
        try {
            return openPage(parameter, parent);
        } finally {
            DEPTH.get()[0]--;
        }
    }

    private static FormView openPage(FormShowParameter parameter, IFormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null && parameter.getParentPageId() == null) {
            parameter.setParentPageId(parent.getPageId());
        }
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        JSONObject named = Metadata.form(parameter.getFormId());
        if (named != null && !"list".equals(named.getString("type"))) {
            // a list parameter turned into a form of its own (a picker): that form opens
            billFormId = null;
        }
        JSONObject config;
        String entity;
        if (billFormId != null) {
            String listForm = named != null && "list".equals(named.getString("type")) ? parameter.getFormId() : Metadata.listFormOf(billFormId);
            config = listForm == null ? null : Metadata.form(listForm);
            if (named == null && listForm != null) {
                // the list opens as the form the metadata gives its entity
                parameter.setFormId(listForm);
            }
            entity = billFormId;
        } else {
            config = named;
            entity = config != null && config.getString("entity") != null ? config.getString("entity") : parameter.getFormId();
        }
        boolean list = billFormId != null || config != null && "list".equals(config.getString("type"));
        FormView view = list ? new ListView(parameter, parent, entity) : new FormView(parameter, parent);
        String header = config == null ? null : config.getString("header");
        view.setModel(new FormDataModel(Metadata.entityType(header == null ? entity : header), view::firePropertyChanged));
        JSONArray plugins = config == null ? null : config.getJSONArray("plugins");
        VIEWS.put(parameter.getPageId(), view);
        view.startPlugins(plugins == null ? List.of() : plugins.toJavaList(String.class));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.firePlugins(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            VIEWS.remove(parameter.getPageId());
            return view;
        }
        if (list) {
            view.firePlugins(p -> p.afterCreateNewData(new EventObject(view)));
            ((ListView) view).refresh();
        } else if (parameter.getStatus() != OperationStatus.ADDNEW && parameter.getPkId() != null) {
            DynamicObject stored = MemoryStore.get().find(entity, parameter.getPkId());
            ((FormDataModel) view.getModel()).setDataEntity(stored == null ? view.getModel().getDataEntity() : stored.copy());
            view.firePlugins(p -> p.afterLoadData(new EventObject(view)));
        } else {
            // values set while the new data is made are its starting values: no change events
            view.getModel().beginInit();
            view.firePlugins(p -> p.afterCreateNewData(new EventObject(view)));
            view.getModel().endInit();
        }
        view.firePlugins(p -> p.beforeBindData(new EventObject(view)));
        view.firePlugins(p -> p.afterBindData(new EventObject(view)));
        return view;
    }

    /**
     * Runs a user's action on a page as one request from the client: unless it comes from within a request
     * (a plug-in's own call), the page's next request starts first (FormView.nextRequest).
     */
    public static void request(IFormView view, Runnable action) {
        request(view, () -> {
            action.run();
            return null;
        });
    }

    public static <T> T request(IFormView view, Supplier<T> action) {
        int[] depth = DEPTH.get();
        if (depth[0] == 0 && view instanceof FormView) {
            OperationContext.get().setOpMethod(null);
            ((FormView) view).nextRequest();
        }
        depth[0]++;
        try {
            return action.get();
        } finally {
            depth[0]--;
        }
    }

    /** The open view of this page id, or null. */
    public static FormView findView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public static void release(FormView view) {
        VIEWS.remove(view.getPageId());
    }

    /** A control of the named type (a simple class name from the host's control packages). */
    public static Control newControl(String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Class<?> c = Class.forName(pkg + type);
                if (Control.class.isAssignableFrom(c)) {
                    return (Control) c.getDeclaredConstructor().newInstance();
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Control();
    }

    public static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}

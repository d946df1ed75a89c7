/*
 * Lets rule list forms use the platform's base-data pickers and pass results to a front-end custom
 * control. When a form has the "bizmodel", "templates" or "dataset_basedata_formula" fields, this
 * class registers itself as their picker listener. It limits the business-model picker to the
 * current domain and model ids. Every message to the front end goes through SendToVue to the
 * "customcontrolap" control, starting with a default DATA_INIT payload once new data is created.
 * Domain and model ids come from the form's own fields and fall back to 0, and subclasses override
 * the pass-through hooks.
 */
package kd.epm.emr.formplugin.rules.base;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.business.rules.models.Constants;
import kd.epm.epbs.business.rules.models.PluginCallbackEvent;
import kd.epm.epbs.business.rules.models.RuleOptionProps;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Description 基础插件
 *
 */
public class AbstractRulePlugin extends AbstractBaseListPlugin implements UploadListener, BeforeF7SelectListener,
    AfterF7SelectListener {
    /**
     * Page-cache key that cleanPageCache removes.
     */
    protected static final String KEY_DESIGN_TEMPLATE_ID = "KEY_DESIGN_TEMPLATE_ID";
    protected static final String CTL_TOOLBAR_AP = "toolbarap";

    /**
     * Key of the custom control that receives every payload sent by SendToVue.
     */
    protected static final String CTL_CUSTOMCONTROLAP = "customcontrolap";
    protected static final String DATASET_BASEDATA_FORMULA = "dataset_basedata_formula";
    protected static final String BTN_COMMIT_ITEM = "btn_commit_item";
    protected static final String BTN_SENDBACK_ITEM = "btn_sendback_item";
    protected static final String BTN_ENABLE_ITEM = "btn_enable_item";
    protected static final String BTN_DISABLE_ITEM = "btn_disable_item";

    //需要校验权限的按钮
    protected Set<String> PERMCHECKBUTTON = new HashSet<>(
        Arrays.asList(BTN_COMMIT_ITEM, BTN_SENDBACK_ITEM, BTN_ENABLE_ITEM, BTN_DISABLE_ITEM));

    protected static final String BIZ_MODEL = "bizmodel";
    protected static final String KEY_MODEL_ID = "modelid";

    /**
     * Page-cache key whose value is copied into the picker result's primaryKey, so the front end
     * can match the answer to the request it came from.
     */
    protected static final String PRIMARY_KEY = "PRIMARY_KEY";

    protected static final String TEMPLATES = "templates";

    //工程号
    public static final String PROJECT_ID="emp-epbs-formplugin";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar item clicks are routed to itemClick.
        this.addItemClickListeners(CTL_TOOLBAR_AP);
        // Each picker field may be missing from a given form, so the null checks let one base
        // class serve forms with any subset of them. The templates field gets only a before-select
        // listener, so afterF7Select never sees it.
        if (this.getControl(BIZ_MODEL) != null) {
            BasedataEdit datasetBasedata = (BasedataEdit)this.getControl(BIZ_MODEL);
            datasetBasedata.addBeforeF7SelectListener(this);
            datasetBasedata.addAfterF7SelectListener(this);
        }

        if (this.getControl(TEMPLATES) != null) {
            BasedataEdit basedataEdit = (BasedataEdit)this.getControl(TEMPLATES);
            basedataEdit.addBeforeF7SelectListener(this);
        }

        if (this.getControl(DATASET_BASEDATA_FORMULA) != null) {
            BasedataEdit datasetBasedata = (BasedataEdit)this.getControl(DATASET_BASEDATA_FORMULA);
            datasetBasedata.addBeforeF7SelectListener(this);
            datasetBasedata.addAfterF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs after super so the default payload is sent only once the new data object exists.
        dataInit();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the BIZ_MODEL case applies a filter; the templates and formula pickers reach this
        // method but open unfiltered.
        String baseName = evt.getProperty().getName();
        //模型
        Long domainId = getDomainId();
        Long modelId = getModelId();
        switch (baseName) {
            case BIZ_MODEL:
                ListShowParameter listShowParameter = (ListShowParameter)evt.getFormShowParameter();
                // Both conditions must hold; an id that cannot be read becomes 0. For example, a
                // form without a domainid field filters on businessdomainid = 0.
                QFilter filter = new QFilter("businessdomainid", "=", domainId);
                filter.and("model", "=", modelId);
                listShowParameter.getListFilterParameter().setFilter(filter);
                break;
        }
    }

    /**
     * Returns the id of the selected domain base-data object. It returns 0 when the form has no
     * domainid property or the value is not a DynamicObject, as when nothing is selected.
     */
    Long getDomainId() {
        if (getView().getModel().getDataEntityType().getProperties().containsKey("domainid")) {
            Object domain = getView().getModel().getValue("domainid");
            if (domain instanceof DynamicObject){
                return ((DynamicObject)domain).getLong("id");
            }
        }
        return 0L;
    }

    @Override
    public String getBizAppId() {
        // Looks up the value from the parent in the app metadata cache and returns that app's id.
        return AppMetadataCache.getAppInfo(super.getBizAppId()).getId();
    }


    @Override
    public void afterF7Select(AfterF7SelectEvent afevt) {
        // Reacts only to the business-model picker and reads the chosen value back from the model,
        // not from the event.
        BasedataEdit oSource = (BasedataEdit)afevt.getSource();
        String key = oSource.getKey();
        if (BIZ_MODEL.equalsIgnoreCase(key)) {
            Object newVaule = this.getModel().getValue(BIZ_MODEL);
            if (Objects.nonNull(newVaule)) {
                DynamicObject data = (DynamicObject)newVaule;
                RuleOptionProps props = new RuleOptionProps();
                props.setLabel(data.getString("name"));
                props.setValue(data.getString("id"));
                props.setNumber(data.getString("number"));
                // Sends a DATA_DIM_F7_RESULT event whose props carry the selection's name as
                // label, id as value and number.
                PluginCallbackEvent result = new PluginCallbackEvent<>(Constants.ResponseType.DATA_DIM_F7_RESULT.name(), props);
                result.primaryKey = this.getPageCache().get(PRIMARY_KEY);
                this.SendToVue(result);
            }

        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
    }

    /**
     * Left empty, so custom events from the front end are ignored unless a subclass overrides this
     * method.
     */
    @Override
    public void customEvent(CustomEventArgs evt) {

    }

    protected void cleanPageCache() {
        this.getPageCache().remove(KEY_DESIGN_TEMPLATE_ID);
    }

    /**
     * The event's dataType tells the front-end control how to read the data it carries.
     */
    protected <T> void SendToVue(PluginCallbackEvent<T> data) {
        CustomControl custom = this.getView().getControl(CTL_CUSTOMCONTROLAP);
        custom.setData(data);
    }

    protected void initDimF7() {

    }

    protected void dataInit() {
        PluginCallbackEvent<JSONObject> result = createPluginCallEvent();
        this.SendToVue(result);
    }

    /**
     * Default payload: type DATA_INIT, empty primary key, RuleCategory "Custom", and empty lists
     * for rule logics and function libraries.
     */
    protected PluginCallbackEvent<JSONObject> createPluginCallEvent() {
        PluginCallbackEvent<JSONObject> result = new PluginCallbackEvent<>();
        result.dataType = "DATA_INIT";
        result.primaryKey = "";
        JSONObject data = new JSONObject();
        data.put("RuleCategory", "Custom");
        data.put("RuleLogics", Collections.EMPTY_LIST);
        data.put("funcLibs", Collections.EMPTY_LIST);
        result.data = data;
        return result;
    }

    @Override
    public long getModelId() {
        // Same lookup as getDomainId, applied to the modelid field; returns 0 when the field is
        // missing or empty.
        if (getView().getModel().getDataEntityType().getProperties().containsKey(KEY_MODEL_ID)) {
            Object model = getView().getModel().getValue(KEY_MODEL_ID);
            if (model instanceof DynamicObject){
                return ((DynamicObject)model).getLong("id");
            }
        }
        return 0L;
    }
    /**
     * Always grants here; subclasses override it to restrict actions.
     */
    protected Boolean checkPerm() {
        return true;
    }

    /**
     * Opens the business-model picker from code; the listener makes beforeF7Select apply the
     * domain and model filter to it.
     */
    protected void bizModelF7() {
        BasedataEdit datasetBasedata = (BasedataEdit)this.getControl(BIZ_MODEL);
        datasetBasedata.addBeforeF7SelectListener(this);
        datasetBasedata.click();
    }

    /**
     * Appending "" turns a null parameter into "null", which NumberUtils.toLong maps to 0, as it
     * does any other non-numeric text. For example, a parameter of 42 becomes "42", then 42.
     */
    protected long getLongParamFromView(String paramName) {
        return NumberUtils
            .toLong(this.getView().getFormShowParameter().getCustomParam(paramName) + "");

    }

}

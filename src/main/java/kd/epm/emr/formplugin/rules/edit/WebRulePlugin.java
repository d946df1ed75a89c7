/*
 * Drives a business rule editor whose logic branches are edited in a custom client control. The
 * control raises custom events that customEvent dispatches, and toolbar clicks arrive through
 * itemClick; results go back as PluginCallbackEvent objects through SendToVue. Rule header values
 * live in model fields such as ruleid, rulenumber and rulestatus, while categoryId, categoryEntity
 * and sequence live in the page cache. getRule rebuilds a RuleBean from both sources on every
 * call, and a null id in that bean means the rule has not been stored yet. The first save of a new
 * rule goes through RuleSaveHelper.saveOneRule, and afterSave then writes back the id, so later
 * branch saves take the saveOneRuleLogic path. Checks for unsaved changes compare the client's
 * logic list with the stored copy from getOriginFromDB. The factor and scope pickers open the same
 * modal form, and closedCallBack turns the rows they return into payloads that carry the caller's
 * primaryKey.
 */
package kd.epm.emr.formplugin.rules.edit;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.rules.models.Constants;
import kd.epm.emr.business.rules.models.Constants.RequestType;
import kd.epm.emr.business.rules.models.Constants.ResponseType;
import kd.epm.emr.business.rules.utils.RuleSaveHelper;
import kd.epm.emr.common.model.cache.EmrModelCache;
import kd.epm.emr.common.model.cache.EmrModelCacheHelper;
import kd.epm.emr.formplugin.rules.base.AbstractRulePlugin;
import kd.epm.emr.formplugin.rules.base.RuleLogicHelper;
import kd.epm.epbs.business.permission.model.ModelPermHelper;
import kd.epm.epbs.business.rules.api.Rules;
import kd.epm.epbs.business.rules.models.PluginCallbackEvent;
import kd.epm.epbs.business.rules.models.RuleBean;
import kd.epm.epbs.business.rules.models.RuleExpressionItem;
import kd.epm.epbs.business.rules.models.RuleExpressionModel;
import kd.epm.epbs.business.rules.models.RuleFactor;
import kd.epm.epbs.business.rules.models.RuleLogic;
import kd.epm.epbs.business.rules.models.RuleOptionProps;
import kd.epm.epbs.business.rules.models.RuleScopeDim;
import kd.epm.epbs.business.rules.webapi.RuleExecuteServiceHelper;
import kd.epm.epbs.common.bean.IOperationTypeInfo;
import kd.epm.epbs.common.bean.OperationTypeInfo;
import kd.epm.epbs.common.enums.MultiLangEnumBridge;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.enums.RuleFactorFlagEnum;
import kd.epm.epbs.common.enums.RuleStatusEnum;
import kd.epm.epbs.common.enums.model.BizModelTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则逻辑右边添加业务规则
 */
public class WebRulePlugin extends AbstractRulePlugin {
    /**
     * Close-callback action id for the factor picker opened on EVENT_FACTOR_SELECTOR;
     * closedCallBack branches on it to build RuleFactor results.
     */
    public static final String CALLBACK_FACTOR_SELECT = "factorcallback";
    /**
     * Close-callback action id for the scope picker opened on EVENT_DIM_F7 when the primaryKey
     * starts with SCOPEDF7.
     */
    public static final String CALLBACK_SCOPE_SELECT = "scopecallback";
    /**
     * Prefix of the client's primaryKey that selects the scope picker in the EVENT_DIM_F7 branch
     * of customEvent.
     */
    public static String SCOPEDF7 = "ScopedF7";
    static String PageId = "web_rule_plugin";
    private static final Log log = LogFactory.getLog(WebRulePlugin.class);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * In EDIT status the rule arrives as JSON in the "rule" custom parameter and is spread into
     * the model fields. Otherwise only the model, domain, category and source come from
     * parameters, and ruleid stays empty, so the first save creates the rule.
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        // 初始化数据
        if (getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            String rule = (String) getView().getFormShowParameter().getCustomParam("rule");
            // The raw rule JSON is kept in the page cache under "rule"; dataInit reads the same
            // parameter to push the logic list to the client.
            getPageCache().put("rule", rule);
            RuleBean ruleBean = JSONUtils.parse(rule, RuleBean.class);
            getModel().setValue("ruleid", ruleBean.getId());
            getModel().setValue("modelid", ruleBean.getModelId());
            getModel().setValue("domainid", ruleBean.getDomainId());
            getModel().setValue("rulenumber", ruleBean.getNumber());
            getModel().setValue("rulename", ruleBean.getName());
            getModel().setValue("rulecategory", ruleBean.getCategoryName());
            getModel().setValue("rulesource", ruleBean.getSourceType());
            getModel().setValue("rulestatus", ruleBean.getStatus());
            getModel().setValue("ruledesc", ruleBean.getDescription());
            // Each template pair's p1 is the template id; those ids are loaded as
            // emr_templateentity objects and put into the "templates" field. When the list is null
            // or empty, the field is left untouched.
            if (CollectionUtils.isNotEmpty(ruleBean.getTemplates())) {
                DynamicObjectCollection templates = new DynamicObjectCollection();
                DynamicObject[] assignTemplates = BusinessDataServiceHelper.load(ruleBean.getTemplates().stream().map(p -> p.p1).toArray(), EntityMetadataCache.getDataEntityType("emr_templateentity"));
                for (DynamicObject assignTemplate : assignTemplates) {
                    templates.add(assignTemplate);
                }
                getModel().setValue("templates", templates);
            }

            // categoryId and categoryEntity have no model field, so getRule and refreshCustomCtrl
            // read them from the page cache. Both branches of this method must therefore fill
            // them.
            getPageCache().put("categoryId", ruleBean.getCategoryId());
            getPageCache().put("categoryEntity", ruleBean.getCategoryEntity());
            // The sequence is cached as text; getRule parses it with NumberUtils.toInt, so a
            // missing entry becomes 0.
            getPageCache().put("sequence", String.valueOf(ruleBean.getSequence()));
        } else {
            long modelId = getLongParamFromView("model");
            long domainId = getLongParamFromView("domain");
            String categoryName = (String) getView().getFormShowParameter().getCustomParam("categoryName");
            getModel().setValue("modelid", modelId);
            getModel().setValue("domainid", domainId);
            getModel().setValue("rulecategory", categoryName);
            getModel().setValue("rulesource", getView().getFormShowParameter().getCustomParam("rulesource"));
            long categoryId = getLongParamFromView("categoryId");
            String categoryEntity = (String) getView().getFormShowParameter().getCustomParam("categoryEntity");

            // The concatenation stores the long as a string, because the page cache holds only
            // strings; for example, 1001 becomes "1001".
            getPageCache().put("categoryId", "" + categoryId);
            getPageCache().put("categoryEntity", categoryEntity);
        }

        // These four values are fixed by the context the editor was opened from, so they are
        // locked in both new and edit mode.
        getView().setEnable(false, "modelid", "domainid", "rulecategory", "rulesource");
        super.afterCreateNewData(e);
    }

    /**
     * 判断业务规则是否有未保存的内容
     */
    boolean checkIsSave(String logicStr) {
        // Returns true only when the rule already exists and the stored copy equals the page rule
        // carrying the client's logics. Both failure cases throw KDBizException inside the try, so
        // the catch turns them, along with any JSON or load error, into an error notification and
        // false.
        try {
            List<RuleLogic> logics = JSONUtils.parseArray(logicStr, RuleLogic.class);
            RuleBean rule = getRule();
            // A rule that has not been saved has no stored copy to compare with, so it always
            // counts as unsaved.
            if (null == rule.getId()) {
                throw new KDBizException(ResManager.loadKDString("存在未保存的内容，请先执行保存。", "WebRulePlugin_0", "epm-emr-formplugin"));
            }
            // getRule does not fill the logics, so the client's list is attached here before the
            // comparison.
            rule.setLogics(logics);
            //与数据库中已保存的规则比较
            RuleBean oldRule = getOriginFromDB(Long.parseLong(rule.getId()));

            if (!RuleLogicHelper.equals(oldRule, rule)) {
                throw new KDBizException(ResManager.loadKDString("存在未保存的内容，请先执行保存。", "WebRulePlugin_0", "epm-emr-formplugin"));
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 判断业务规则是否有未保存的内容
     */
    boolean checkIsSaveWithoutAlert(String logicStr) {
        // Runs the same comparison as checkIsSave but without notifications. It returns false for
        // an unsaved rule, for any difference and for any exception, so callers treat every doubt
        // as unsaved.
        try {
            List<RuleLogic> logics = JSONUtils.parseArray(logicStr, RuleLogic.class);
            RuleBean rule = getRule();
            if (null == rule.getId()) {
                return false;
            }
            rule.setLogics(logics);
            //与数据库中已保存的规则比较
            RuleBean ruleBean = getOriginFromDB(Long.parseLong(rule.getId()));
            if (RuleLogicHelper.equals(ruleBean, rule)) {
                return true;
            }
        } catch (Exception e) {
            // 无法比较时视为未保存
        }
        return false;
    }

    /**
     * 刷新业务规则数据
     */
    void refresh(JSONObject param) {
        // "items" carries the client's current logic list as JSON. If it differs from the stored
        // rule, a confirm with callback id save_confirm asks whether to save, and confirmCallBack
        // handles the answer; otherwise the page reloads at once.
        try {
            String ruleStr = getStringOrDefault(param, "items", "");
            if (!checkIsSaveWithoutAlert(ruleStr)) {
                getView().showConfirm(ResManager.loadKDString("存在未保存的内容，是否保存？", "WebRulePlugin_1", "epm-emr-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("save_confirm", this));
            } else {
                refresh();
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    /**
     * 退出业务规则
     */
    void exit(JSONObject param) {
        // Mirrors refresh: unsaved edits raise the exit_confirm prompt, and a rule equal to its
        // stored copy closes the view immediately.
        try {
            String ruleStr = getStringOrDefault(param, "items", "");
            if (!checkIsSaveWithoutAlert(ruleStr)) {
                getView().showConfirm(ResManager.loadKDString("存在未保存的内容，是否退出？", "WebRulePlugin_2", "epm-emr-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("exit_confirm", this));
            } else {
                getView().close();
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // A picker closed without an action id carries nothing to route, so it is ignored.
        if (Strings.isNullOrEmpty(actionId)) {
            return;
        }
        Object returnData = e.getReturnData();
        // The returned JSONObject carries the selected rows under "collection", the model option
        // under "logicModel" and the requester's key under "primaryKey".
        if (CALLBACK_FACTOR_SELECT.equals(actionId)) {
            //维度选择完毕
            if (returnData instanceof JSONObject) {
                DynamicObjectCollection collection = (DynamicObjectCollection) ((JSONObject) returnData).get("collection");
                if (null == collection || collection.size() == 0) {
                    return;
                }
                List<RuleFactor> factors = new ArrayList<>();
                // Each row becomes a RuleFactor with its id, name and number. Members come from
                // the JSON in memberstr when "members" is non-empty, or from fieldstr when "field"
                // is non-empty. A row whose parsed members are null hits continue, which also
                // skips the field check for that row.
                for (DynamicObject obj : collection) {
                    RuleFactor factor = new RuleFactor();
                    long id = obj.getLong("id");
                    factor.setId(Long.toString(id));
                    factor.setName(obj.getString("name"));
                    factor.setNumber(obj.getString("number"));

                    String memberStr = obj.getString("memberstr");
                    String memberName = obj.getString("members");
                    if (!Strings.isNullOrEmpty(memberName) && !Strings.isNullOrEmpty(memberStr)) {
                        RuleFactor memberFactor = JSONUtils.parse(memberStr, RuleFactor.class);
                        if (null == memberFactor || null == memberFactor.getMembers())
                            continue;
                        factor.setMembers(memberFactor.getMembers());
                        factors.add(factor);
                    }

                    String field = obj.getString("field");
                    String fieldStr = obj.getString("fieldstr");
                    if (!Strings.isNullOrEmpty(field) && !Strings.isNullOrEmpty(fieldStr)) {
                        RuleScopeDim fieldDim = JSONUtils.parse(fieldStr, RuleScopeDim.class);
                        if (fieldDim == null || null == fieldDim.getMembers())
                            continue;
                        factor.setMembers(fieldDim.getMembers());
                        factors.add(factor);
                    }
                }
                // When no row produced members, nothing is sent to the client.
                if (factors.isEmpty())
                    return;
                RuleOptionProps logicModel = (RuleOptionProps) ((JSONObject) returnData).get("logicModel");
                RuleExpressionModel model = new RuleExpressionModel();
                if (null != logicModel) {
                    model.setId(logicModel.getValue());
                    model.setName(logicModel.getLabel());
                    model.setNumber(logicModel.getNumber());
                    // When the model option has no number, it is looked up in the EmrModelCache of
                    // the current model by business model id. If the lookup fails, only a
                    // notification is shown, and the model is still sent without a number.
                    if (Strings.isNullOrEmpty(model.getNumber())) {
                        //设置模型编码
                        try {
                            BizModelBean bizModelById = EmrModelCacheHelper.get(getModelId())
                                    .getBizModelById(Long.parseLong(model.getId()));
                            if (bizModelById != null)
                                model.setNumber(bizModelById.getNumber());
                        } catch (Exception ex) {
                            this.getView().showErrorNotification(ex.getMessage());
                        }
                    }
                }
                JSONObject obj = new JSONObject();
                obj.put("model", model);
                obj.put("factors", factors);
                // The primaryKey travels back with the DATA_FACTOR_SELECTOR payload so the client
                // can place the factors in the expression that asked for them.
                String pk = (String) ((JSONObject) returnData).get("primaryKey");
                PluginCallbackEvent<Object> result = new PluginCallbackEvent<>(
                        Constants.ResponseType.DATA_FACTOR_SELECTOR.name(), obj, pk);
                this.SendToVue(result);
            }

        } else if (CALLBACK_SCOPE_SELECT.equals(actionId)) {
            //维度选择完毕
            if (returnData instanceof JSONObject) {
                DynamicObjectCollection collection = (DynamicObjectCollection) ((JSONObject) returnData).get("collection");
                if (null == collection || collection.isEmpty()) {
                    return;
                }
                // Keyed by dimension id, so a row that passes both the memberstr and fieldstr
                // checks is stored once. Dimensions with neither members nor excepts are left out.
                Map<String, RuleScopeDim> scopeDims = new HashMap<>();
                //业务规则维度和规则维度共同产生范围
                for (DynamicObject obj : collection) {
                    RuleScopeDim scopeDim = new RuleScopeDim();
                    long id = obj.getLong("id");
                    scopeDim.setId(Long.toString(id));
                    scopeDim.setName(obj.getString("name"));
                    scopeDim.setNumber(obj.getString("number"));

                    String memberStr = obj.getString("memberstr");
                    String memberName = obj.getString("members");
                    if (!Strings.isNullOrEmpty(memberName) && !Strings.isNullOrEmpty(memberStr)) {
                        RuleScopeDim dim = JSONUtils.parse(memberStr, RuleScopeDim.class);
                        if (null == dim || null == dim.getMembers())
                            continue;
                        // The preceding check already needs a non-null member list, but the row is
                        // kept if either list is non-empty. For example, members [] with excepts
                        // [x] is kept, while both empty is dropped.
                        if ((null != dim.getMembers() && !dim.getMembers().isEmpty())
                                || (null != dim.getExcepts() && !dim.getExcepts().isEmpty())) {
                            scopeDim.setMembers(dim.getMembers());
                            scopeDim.setExcepts(dim.getExcepts());
                            scopeDims.put(scopeDim.getId(), scopeDim);
                        }
                    }

                    String field = obj.getString("field");
                    String fieldStr = obj.getString("fieldstr");
                    if (!Strings.isNullOrEmpty(field) && !Strings.isNullOrEmpty(fieldStr)) {
                        RuleScopeDim fieldDim = JSONUtils.parse(fieldStr, RuleScopeDim.class);
                        // fieldstr values overwrite, on the same scopeDim object, any members and
                        // excepts taken from memberstr.
                        scopeDim.setMembers(fieldDim.getMembers());
                        scopeDim.setExcepts(fieldDim.getExcepts());
                        // The empty branch drops a dimension whose members and excepts are both
                        // empty; only the else branch stores it.
                        if ((null == scopeDim.getMembers() || scopeDim.getMembers().isEmpty())
                                && (null == scopeDim.getExcepts() || scopeDim.getExcepts().isEmpty())){
                        } else {
                            scopeDims.put(scopeDim.getId(), scopeDim);
                        }
                    }
                }

                if (scopeDims.isEmpty())
                    return;
                String pk = (String) ((JSONObject) returnData).get("primaryKey");
                // The list follows HashMap iteration order, not the order of the selected rows.
                List<RuleScopeDim> scopes = new ArrayList<>(scopeDims.values());
                PluginCallbackEvent<Object> result = new PluginCallbackEvent<>(
                        ResponseType.DATA_DIM_F7_RESULT.name(), scopes, pk);
                this.SendToVue(result);
            }

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        MessageBoxResult msResult = evt.getResult();
        // For save_confirm, Yes asks the client to save by sending DATA_SAVE, and any other answer
        // discards the edits by reloading from the database. For exit_confirm, only Yes closes the
        // view.
        if ("save_confirm".equals(key)) {

            if (MessageBoxResult.Yes == msResult) {
                SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_SAVE.name(), null));
            } else {
                refresh();
            }
        } else if ("exit_confirm".equals(key)) {
            if (MessageBoxResult.Yes == msResult) {
                getView().close();
            }
        }
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // An unsaved rule has nothing stored to reload, so the call returns silently without the
        // success notice.
        String id = getRule().getId();
        if (Strings.isNullOrEmpty(id)) {
            return;
        }
        // The stored header values and logic list overwrite what the page shows, and
        // refreshCustomCtrl re-renders the client with the stored logics.
        RuleBean ruleBean = getOriginFromDB(Long.parseLong(id));
        getModel().setValue("rulenumber", ruleBean.getNumber());
        getModel().setValue("rulename", ruleBean.getName());
        getModel().setValue("rulestatus", ruleBean.getStatus());
        getModel().setValue("ruledesc", ruleBean.getDescription());

        refreshCustomCtrl(ruleBean.getLogics());

        this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "WebRulePlugin_3", "epm-emr-formplugin"));
    }

    @Override
    protected void dataInit() {
        // 初始化数据
        if (getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            String ruleJson = (String) getView().getFormShowParameter().getCustomParam("rule");
            RuleBean ruleBean = JSONUtils.parse(ruleJson, RuleBean.class);
            refreshCustomCtrl(ruleBean.getLogics());
        } else {
            super.dataInit();
        }
    }

    @Override
    public void customEvent(CustomEventArgs evt) {

        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();
        JSONObject param = JSONObject.parseObject(eventArgs);
        // The primaryKey is cached before the event-name check, so every client event, even one
        // without a name, updates it.
        getPageCache().put("primaryKey", param.getString("primaryKey"));
        if (Strings.isNullOrEmpty(eventName)) {
            return;
        }

        ModelPermHelper.checkPermission(getModelId(), getBizAppId(),
                "emr_rule_edit", "47150e89000000ac");

        // 0-禁用、1-启用
        if (eventName.equals(RequestType.EVENT_LOGIC_DISABLED.name())) {
            // The modify permission gates disable, delete, logic save and logic submit; when it
            // fails, the handler returns before any work or log entry.
            if (!checkPermModify()) {
                return;
            }
            disableLogic(eventArgs);
        } else if (eventName.equals(RequestType.EVENT_SAVE.name())) {
            saveRule(param);
        } else if (eventName.equals(RequestType.EVENT_LOGIC_DELETE.name())) {
            if (!checkPermModify()) {
                return;
            }
            deleteLogic(param);
        } else if (eventName.equals(RequestType.EVENT_LOGIC_SAVE.name())) {
            if (!checkPermModify()) {
                return;
            }
            saveLogic(param);
        } else if (eventName.equals(RequestType.EVENT_NEW_RULE.name())) {
            addSingleRuleLogic();
        } else if (eventName.equals(RequestType.EVENT_LOGIC_SUBMIT.name())) {
            if (!checkPermModify()) {
                return;
            }
            submitLogic(param);
        } else if (eventName.equals(RequestType.EVENT_DIM_F7.name())) {
            // The primaryKey prefix selects the picker: BizModelF7 opens bizModelF7, and SCOPEDF7
            // opens the scope picker. The key is also cached under PRIMARY_KEY.
            String pk = getStringOrDefault(param, "primaryKey", "");
            if (!Strings.isNullOrEmpty(pk)) {
                getPageCache().put("PRIMARY_KEY", pk);
                if (pk.startsWith("BizModelF7")) {
                    bizModelF7();
                } else if (pk.startsWith(SCOPEDF7)) {
                    //弹出范围选择
                    String itemString = param.getString("ruleLogic");
                    RuleLogic logic = JSONUtils.parse(itemString, RuleLogic.class);
                    // The belong model id is parsed as a long to choose which business model the
                    // picker shows, so a logic without one is rejected with a notification.
                    if (null == logic || null == logic.getLogicBelong() || Strings.isNullOrEmpty(logic.getLogicBelong().getValue())) {
                        this.getView().showErrorNotification(ResManager.loadKDString("归属模型不能为空。", "WebRulePlugin_4", "epm-emr-formplugin"));
                        return;
                    }
                    Long belongId = Long.parseLong(logic.getLogicBelong().getValue());
                    FormShowParameter formShowParameter = initFormShowParameter(belongId);
                    formShowParameter.setCustomParam("primaryKey", pk);
                    // expressIds holds the factor ids of the logic's non-From expressions, and
                    // "scopes" holds the current scope list as JSON for the picker.
                    formShowParameter.setCustomParam("expressIds", getSelectedExpressId(logic));
                    formShowParameter.setCustomParam("domainId", getDomainId());
                    formShowParameter.setCustomParam("scopes", JSONUtils.toString(logic.getScope()));
                    formShowParameter.setCloseCallBack(
                            new CloseCallBack(this, CALLBACK_SCOPE_SELECT));
                    formShowParameter.setCaption(ResManager.loadKDString("范围选择", "FactorSelectorPlugin_0", "epm-emr-formplugin"));
                    getView().showForm(formShowParameter);
                }
            }
        } else if (eventName.equals(RequestType.EVENT_FACTOR_SELECTOR.name())) {
            // 维度选择
            String itemString = param.getString("ruleLogic");
            // factorFrom marks whether the request is for the source or the target side; it also
            // picks the second half of the caption.
            RuleFactorFlagEnum factorFrom = RuleFactorFlagEnum
                    .getEnumFromValue(param.getString("factorFrom"));
            String primaryKey = param.getString("primaryKey");
            RuleLogic logic = JSONUtils.parse(itemString, RuleLogic.class);
            if (null == logic || null == logic.getLogicBelong()
                    || Strings.isNullOrEmpty(logic.getLogicBelong().getValue())) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("归属模型不能为空。", "WebRulePlugin_4", "epm-emr-formplugin"));
                return;
            }
            RuleOptionProps logicModel = logic.getLogicBelong();
            Long belongId = Long.parseLong(logicModel.getValue());

            //如果是关联数据，则切换模型字段
            String expression = param.getString("expression");
            RuleExpressionItem item = JSONUtils.parse(expression, RuleExpressionItem.class);
            if (item != null) {
                belongId = Long.parseLong(item.getModel().getId());
                RuleExpressionModel m = item.getModel();
                logicModel = new RuleOptionProps(m.getId(), m.getName(), m.getNumber());
                //根据模型不同，有不同前缀
                DynamicObject bizModel = BusinessDataServiceHelper.loadSingle(logicModel.getValue(), "emr_bizmodel");
                if (bizModel != null && !Strings.isNullOrEmpty(bizModel.getString("type"))) {
                    String type = bizModel.getString("type");
                    primaryKey = ("1".equals(type) ? "MuiltiDim" : "Expansion") + primaryKey;
                }
            }

            // Keys starting with Indicator open no picker from here.
            if (primaryKey.startsWith("Indicator")) {
                return;
            }
            // The business model is looked up in the cache of the current model by the belong id
            // chosen above.
            EmrModelCache emrModelCache = EmrModelCacheHelper.get(getModelId());
            BizModelBean bizModel = emrModelCache
                    .getBizModelMap().get(belongId);

            BizModelTypeEnum bizModelType = bizModel.getBizModelType();
            if (bizModelType == BizModelTypeEnum.MUITL && primaryKey.startsWith("Expansion")) {
                // 多维的mui业务模型只能弹出度量选择
                return;
            }
            if (bizModelType == BizModelTypeEnum.RELATION && primaryKey.startsWith("MuiltiDim")) {
                // 关联型的mui业务模型只能弹出关系选择
                return;
            }
            FormShowParameter formShowParameter = initFormShowParameter(belongId);
            formShowParameter.setCustomParam("logicModel", logicModel);
            formShowParameter.setCustomParam("expression", expression);
            formShowParameter.setCustomParam("from", factorFrom);
            formShowParameter.setCustomParam("primaryKey", primaryKey);
            formShowParameter.setCustomParam("domainId", getDomainId());
            formShowParameter.setCustomParam("scopeIds", getSelectedScopeDimId(logic));

            // The caption joins the kind from the key prefix (MuiltiDim, Expansion or otherwise
            // indicator) with source or target from factorFrom. For example, an Expansion key
            // requested From reads as relation-source.
            String name = (primaryKey.startsWith("MuiltiDim") ? ResManager.loadKDString("多维", "WebRulePlugin_5", "epm-emr-formplugin")
                    : (primaryKey.startsWith("Expansion") ? ResManager.loadKDString("关系", "WebRulePlugin_6", "epm-emr-formplugin")
                    : ResManager.loadKDString("指标", "WebRulePlugin_7", "epm-emr-formplugin")))
                    + "-"
                    + (Objects.equals(factorFrom, RuleFactorFlagEnum.From) ? ResManager.loadKDString("来源", "WebRulePlugin_8", "epm-emr-formplugin")
                    : ResManager.loadKDString("目标", "WebRulePlugin_9", "epm-emr-formplugin"));
            formShowParameter.setCaption(name);

            // The close callback routes the picker's result to the CALLBACK_FACTOR_SELECT branch
            // of closedCallBack.
            formShowParameter.setCloseCallBack(
                    new CloseCallBack(this, CALLBACK_FACTOR_SELECT));
            getView().showForm(formShowParameter);

        } else if (eventName.equals(RequestType.EVENT_SUBMIT_ALL.name())) {
            submitAllLogic(param);
        } else if (eventName.equals(RequestType.EVENT_SWITCH_ENABLE.name())) {
            switchEnableStatus(param);
        } else if (eventName.equals(RequestType.EVENT_REFRESH.name())) {
            refresh(param);
        } else if (eventName.equals(RequestType.EVENT_EXIT.name())) {
            exit(param);
        } else if (eventName.equals(RequestType.EVENT_CHANGE_SEQ_CHECK.name())) {
            // Sequence change is allowed only when the client's logics match the stored rule. The
            // bar_setorder button starts this exchange by sending DATA_CHANGE_SEQ_CHECK to the
            // client.
            String ruleStr = getStringOrDefault(param, "items", "");
            if (!checkIsSave(ruleStr)) {
                return;
            }
            SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_CHANGE_SEQ.name(), null));
        } else if (eventName.equals(RequestType.EVENT_LOGIC_DEBUG.name())) {
            // Debugging needs its own permission, separate from the modify permission, and the
            // rule must already have an id.
            if (!checkPermDebug()) {
                getView()
                        .showErrorNotification(ResManager.loadKDString("无“业务规则”的“调试”权限，请联系管理员。", "WebRulePlugin_34", "epm-emr-formplugin"));
                return;
            }
            String id = (String) getModelValue("ruleid");
            if (StringUtils.isEmpty(id)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先执行保存。", "WebRulePlugin_10", "epm-emr-formplugin"));
                return;
            }
            String itemString = param.getString("ruleLogic");
            // Opens emr_rule_debug as a modal with the single logic JSON, the rule id, the model
            // id and the cached sequence.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("rulelogic", itemString);
            formShowParameter.setCustomParam("ruleId", id);
            formShowParameter.setCustomParam("modelId", String.valueOf(getModelId()));
            formShowParameter.setCustomParam("sequence", getPageCache().get("sequence"));
            formShowParameter.setFormId("emr_rule_debug");
            getView().showForm(formShowParameter);
        }
        // This log entry is written only when no branch returned early.
        writeLog(new OperationTypeInfo("customEvent", new MultiLangEnumBridge("规则逻辑", "WebRulePlugin_35", "epm-emr-formplugin")), null);
    }

    HashSet<Long> getSelectedScopeDimId(RuleLogic logic) {
        // Collects the ids of the logic's scope dimensions for the factor picker. A null or empty
        // scope gives an empty set, and each id must parse as a long.
        if (null == logic || null == logic.getScope() || logic.getScope().isEmpty()) {
            return new HashSet<>();
        }
        HashSet<Long> ids = new HashSet<>();
        for (RuleScopeDim scope : logic.getScope()) {
            ids.add(Long.parseLong(scope.getId()));
        }
        return ids;
    }

    HashSet<Long> getSelectedExpressId(RuleLogic logic) {
        if (null == logic || null == logic.getExpressions() || logic.getExpressions().isEmpty()) {
            return new HashSet<>();
        }
        HashSet<Long> ids = new HashSet<>();
        for (RuleExpressionItem item : logic.getExpressions()) {
            // Only expressions not flagged From contribute. A factor with a null id is counted as
            // id 0.
            if (item.getFactorFlag() != RuleFactorFlagEnum.From) {
                if (null != item.getRuleFactors() && !item.getRuleFactors().isEmpty()) {
                    for (RuleFactor factor : item.getRuleFactors()) {
                        ids.add(Long.parseLong(factor.getId() == null ? "0" : factor.getId()));
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);


        String itemKey = evt.getItemKey();
        IOperationTypeInfo typeInfo = null;
        // typeInfo is set only for the buttons that are logged; bar_debug, bar_executelog,
        // bar_refresh and bar_close leave it null, so no log is written for them.
        switch (itemKey) {
            case "bar_addsegment":
                // 新增规则分支
                typeInfo = OperationTypeEnum.ADD;
                addSingleRuleLogic();
                break;
            case "bar_submit":
                // 提交所有分支
                typeInfo = OperationTypeEnum.SUBMIT;
                // DATA_SUBMIT_ALL is sent to the client; the submit itself runs in submitAllLogic
                // when EVENT_SUBMIT_ALL arrives.
                SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_SUBMIT_ALL.name(), new JSONObject()));
                break;
            case "bar_enabled":
                typeInfo = OperationTypeEnum.ENABLE;
                // The status "1" or "0" travels as the callback's primaryKey, and
                // switchEnableStatus later reads the new status from the same key.
                sendRuleStatus("1");
                break;
            case "bar_disabled":
                typeInfo = OperationTypeEnum.DISABLE;
                sendRuleStatus("0");
                break;
            case "bar_copylogic":
                // 复制规则分支
                typeInfo = OperationTypeEnum.COPY;
                copyLogic();
                break;
            case "bar_setorder":
                typeInfo = new OperationTypeInfo("order", new MultiLangEnumBridge("排序", "WebRulePlugin_36", "epm-emr-formplugin"));
                SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_CHANGE_SEQ_CHECK.name(), null));
                break;
            case "bar_debug":
                String id = (String) getModelValue("ruleid");
                if (StringUtils.isEmpty(id)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先执行保存。", "WebRulePlugin_10", "epm-emr-formplugin"));
                    return;
                }
                // Runs the saved rule on the server. An empty result map means success; otherwise
                // all returned messages are shown together in one notification.
                Map<Long, String> debugResult = RuleExecuteServiceHelper.executeBizRules(new Rules(getModelId(), NumberUtils.toLong(id), true));
                if (MapUtils.isEmpty(debugResult)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("调试成功。", "WebRulePlugin_11", "epm-emr-formplugin"));
                } else {
                    this.getView().showErrorNotification(debugResult.values().toString());
                }
                break;
            // The execution-log tab id is this page id plus the rule id. If that tab is already
            // open in the main view, it is activated instead of opening a second one. With an
            // empty rule id no page id is set, and the list opens with an empty ruleId.
            case "bar_executelog":
                String ruleId = (String) getModelValue("ruleid");
                IFormView view = getView();
                IFormView mainPageView = view.getMainView();
                ListShowParameter formShowParameter = new ListShowParameter();
                if (StringUtils.isNotEmpty(ruleId)) {
                    String pageId = getView().getPageId() + ruleId;
                    if (null != mainPageView && null != mainPageView.getView(pageId)) {
                        IFormView childView = mainPageView.getView(pageId);
                        childView.activate();
                        view.sendFormAction(childView);
                        return;
                    }
                    formShowParameter.setPageId(pageId);
                }
                formShowParameter.setFormId("emr_rule_execrecordlist");
                formShowParameter.setBillFormId("emr_rule_executerecord");
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setCustomParam("ruleId", ruleId);
                getView().showForm(formShowParameter);
                break;
            case "bar_refresh":
                // Refresh and close go through the client first, so it can send back its current
                // items for the unsaved-change check in refresh(JSONObject) and exit.
                SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_REFRESH.name(), new JSONObject()));
                break;
            case "bar_close":
                SendToVue(new PluginCallbackEvent<Object>(ResponseType.DATA_EXIT.name(), null));
                break;
            case "bar_save":
                typeInfo = OperationTypeEnum.SAVE;
                requestSave();
                break;
        }
        if (typeInfo != null) {
            writeLog(typeInfo, null);
        }

    }

    void addSingleRuleLogic() {
        JSONObject data = new JSONObject();

        // get model
        Long domainId = getDomainId();
        Long modelId = getModelId();

        // The default belong model for a new branch is the emr_bizmodel row matching both the
        // domain and the model. When none matches, the payload has no "belong" entry.
        QFilter filter = new QFilter("businessdomainid", "=", domainId);
        filter.and("model", "=", modelId);
        DynamicObject model = QueryServiceHelper.queryOne("emr_bizmodel", "id,name,number", new QFilter[]{filter});
        if (null != model) {
            RuleOptionProps props = new RuleOptionProps(model.getString("id"), model.getString("name"), model.getString("number"));
            data.put("belong", props);
        }

        // The branch id is generated on the server, so the client receives a new id together with
        // the rule number.
        String id = String.valueOf(ID.genLongId());
        String ruleNumber = (String) getModel().getValue("rulenumber");
        data.put("id", id);
        data.put("ruleNumber", ruleNumber);

        PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                ResponseType.DATA_NEW_RULE.toString(), data);
        SendToVue(result);
    }

    void deleteLogic(JSONObject obj) {
        try {
            String item = getStringOrDefault(obj, "ruleLogic", "");
            if (Strings.isNullOrEmpty(item)) {
                return;
            }
            RuleLogic logic = JSONUtils.parse(item, RuleLogic.class);
            if (null == logic) {
                return;
            }
            RuleBean rule = getRule();

            //存在规则
            if (null != rule.getId()) {
                logic.setRuleId(rule.getId());
                if ((RuleSaveHelper.existRule(logic))) {
                    RuleSaveHelper.deleteOneRuleLogic(logic);
                }
            }
            // The reply reuses the incoming object, with ruleLogic removed and the logic id added,
            // so other keys sent by the client are echoed back.
            obj.remove("ruleLogic");
            obj.put("id", logic.getId());
            PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                    ResponseType.DATA_LOGIC_DELETE.name(), obj);
            SendToVue(result);
            getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WebRulePlugin_12", "epm-emr-formplugin"));
            writeLog(OperationTypeEnum.DELETE, new MultiLangEnumBridge("删除规则逻辑%s", "WebRulePlugin_30", "epm-emr-formplugin", logic.getLogicCode()));
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    void saveLogic(JSONObject param) {
        try {
            String itemString = param.getString("ruleLogic");
            RuleLogic logic = JSONUtils.parse(itemString, RuleLogic.class);
            if (logic == null) {
                return;
            }
            RuleBean rule = getRule();
            // For a new rule, the whole rule is stored with just this one logic. afterSave then
            // records the id, so the next branch save takes the else path.
            if (null == rule.getId()) {
                List<RuleLogic> array = new ArrayList<>();
                array.add(logic);
                rule.setLogics(array);
                if (!checkRuleInput(rule)) {
                    return;
                }
                RuleSaveHelper.saveOneRule(rule);
                afterSave(rule);
            } else {
                if (!checkLogicInput(logic)) {
                    return;
                }
                logic.setRuleId(rule.getId());
                RuleSaveHelper.saveOneRuleLogic(logic);
            }

            JSONObject obj = new JSONObject();
            obj.put("id", logic.getId());

            PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                    ResponseType.DATA_LOGIC_SAVE.name(), obj);

            SendToVue(result);
            saveSuccess();
            writeLog(OperationTypeEnum.SAVE, new MultiLangEnumBridge("保存规则逻辑", "WebRulePlugin_32", "epm-emr-formplugin"));
        } catch (Exception e) {
            // Failures are rethrown as KDBizException carrying only the original message.
            throw new KDBizException(e.getMessage());
        }
    }

    private void afterSave(RuleBean rule) {
        // Writing ruleid into the model makes later getRule calls return a non-null id; the
        // sequence held by the bean after saving is cached for getRule and the debug form.
        setRuleId(Long.parseLong(rule.getId()));
        getPageCache().put("sequence", String.valueOf(rule.getSequence()));

    }

    void saveRule(JSONObject param) {
        try {
            String ruleStr = getStringOrDefault(param, "items", "");
            if (Strings.isNullOrEmpty(ruleStr)) {
                return;
            }
            List<RuleLogic> logics = JSONUtils.parseArray(ruleStr, RuleLogic.class);
            RuleBean rule = getRule();
            // The client's full list replaces the logics, so saving an existing rule sends every
            // branch in one update.
            rule.setLogics(logics);
            if (!checkRuleInput(rule)) {
                return;
            }
            if (null == rule.getId()) {
                RuleSaveHelper.saveOneRule(rule);
                afterSave(rule);
            } else {
                // The sequence is re-read from the stored row before updating, so the update keeps
                // the stored order rather than the cached value.
                DynamicObject r = BusinessDataServiceHelper.loadSingle(rule.getId(), "emr_rule_entity");
                rule.setSequence(r.getInt("sequence"));
                RuleSaveHelper.updateOneRule(rule);
            }

            getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "WebRulePlugin_13", "epm-emr-formplugin"));

            // The client is re-rendered with the saved list.
            refreshCustomCtrl(logics);

            //如果关闭，则退出
            String primaryKey = getStringOrDefault(param, "primaryKey", "");

            // A primaryKey of "exit" closes the editor once the save succeeds.
            if (!Strings.isNullOrEmpty(primaryKey) && "exit".equals(primaryKey)) {
                getView().close();
            }
            writeLog(OperationTypeEnum.SAVE, new MultiLangEnumBridge("保存规则", "WebRulePlugin_33", "epm-emr-formplugin"));
        } catch (Exception e) {

            throw new KDBizException(e.getMessage());
        }
    }

    void submitAllLogic(JSONObject param) {
        try {
            String ruleStr = getStringOrDefault(param, "items", "");
            if (Strings.isNullOrEmpty(ruleStr)) {
                return;
            }
            List<RuleLogic> logics = JSONUtils.parseArray(ruleStr, RuleLogic.class);
            if (null == logics || logics.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("逻辑片段为空。", "WebRulePlugin_14", "epm-emr-formplugin"));
            }
            RuleBean rule = getRule();

            // Submit-all works only on a rule already stored; when no row is found, the thrown
            // error ends up as a notification.
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(rule.getId(), "emr_rule_entity");
            if (null == obj) {
                throw new KDBizException(ResManager.loadKDString("请先保存规则。", "WebRulePlugin_15", "epm-emr-formplugin"));
            }
            // Every branch is linked to the rule and marked Submited before validation and the
            // full update.
            for (RuleLogic logic : logics) {
                logic.setRuleId(rule.getId());
                logic.setDisplayStatus(RuleStatusEnum.RuleLogicStatusEnum.Submited);
            }

            rule.setLogics(logics);
            if (!checkRuleInput(rule)) {
                return;
            }

            DynamicObject r = BusinessDataServiceHelper.loadSingle(rule.getId(), "emr_rule_entity");
            rule.setSequence(r.getInt("sequence"));
            RuleSaveHelper.updateOneRule(rule);
            refreshCustomCtrl(logics);
            this.getView().showSuccessNotification(ResManager.loadKDString("全部提交成功。", "WebRulePlugin_16", "epm-emr-formplugin"));

        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    void submitLogic(JSONObject param) {
        try {
            String itemString = param.getString("ruleLogic");
            RuleLogic logic = JSONUtils.parse(itemString, RuleLogic.class);
            if (logic == null) {
                return;
            }
            // The branch is marked Submited before saving, so the same saveOneRule or
            // saveOneRuleLogic path stores it as submitted.
            logic.setDisplayStatus(RuleStatusEnum.RuleLogicStatusEnum.Submited);

            RuleBean rule = getRule();
            if (null == rule.getId()) {
                rule.logics = new ArrayList<>();
                rule.logics.add(logic);
                if (!checkRuleInput(rule)) {
                    return;
                }
                RuleSaveHelper.saveOneRule(rule);
                afterSave(rule);
            } else {
                if (!checkLogicInput(logic)) {
                    return;
                }
                logic.setRuleId(rule.getId());
                RuleSaveHelper.saveOneRuleLogic(logic);
            }

            JSONObject data = new JSONObject();
            data.put("id", logic.getId());

            PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                    ResponseType.DATA_LOGIC_SUBMIT.name(), data);
            SendToVue(result);

        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        // The success notice is shown even when validation returned early inside the try, because
        // it sits after the block.
        getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "WebRulePlugin_17", "epm-emr-formplugin"));

    }

    void requestSave() {
        JSONObject data = new JSONObject();
        PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                ResponseType.DATA_SAVE.toString(), data);
        SendToVue(result);
    }

    void disableLogic(String json) {
        // The raw event string is parsed here because customEvent passes eventArgs, not the parsed
        // object.
        JSONObject param = JSONObject.parseObject(json);
        String str = getStringOrDefault(param, "ruleLogic", "");
        if (Strings.isNullOrEmpty(str)) {
            return;
        }
        RuleLogic logic = JSONUtils.parse(str, RuleLogic.class);
        if (null == logic) {
            return;
        }
        RuleBean rule = getRule();
        if (null == rule.getId()) {
            this.getView().showErrorNotification(ResManager.loadKDString("规则未保存，请先保存。", "WebRulePlugin_18", "epm-emr-formplugin"));
            return;
        }

        DynamicObject obj = BusinessDataServiceHelper.loadSingle(rule.getId(), "emr_rule_entity");
        logic.setRuleId(rule.getId());

        if (null == obj) {
            List<RuleLogic> array = new ArrayList<>();
            array.add(logic);
            rule.setLogics(array);
            if (!checkRuleInput(rule)) {
                return;
            }
            RuleSaveHelper.saveOneRule(rule);
            afterSave(rule);
        } else {
            if (!checkLogicInput(logic)) {
                return;
            }
            RuleSaveHelper.saveOneRuleLogic(logic);
        }
        // The message follows the logic's enable flag as sent by the client: enabled or disabled.
        getView().showSuccessNotification(logic.getIsEnable() ? ResManager.loadKDString("启用成功。", "WebRulePlugin_19", "epm-emr-formplugin") : ResManager.loadKDString("禁用成功。", "WebRulePlugin_20", "epm-emr-formplugin"));
        JSONObject data = new JSONObject();
        data.put("id", logic.getId());

        PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                ResponseType.DATA_LOGIC_DISABLED.name(), data);
        SendToVue(result);
    }

    /**
     * A key that is present but holds null returns null, not the default value.
     */
    String getStringOrDefault(JSONObject obj, String key, String defaultValue) {
        if (null == obj) {
            return defaultValue;
        }
        if (obj.containsKey(key)) {
            return obj.getString(key);
        }
        return defaultValue;
    }

    /**
     * A new bean is built on each call and its logics are never set here, so callers attach the
     * logics they need. The id stays null while ruleid is empty.
     */
    private RuleBean getRule() {
        RuleBean rule = new RuleBean();
        String id = (String) getModelValue("ruleid");
        if (!Strings.isNullOrEmpty(id)) {
            rule.setId(id);
        }
        rule.setModelId(Long.toString(getModelId()));
        rule.setDomainId(Long.toString(getDomainId()));
        rule.setName((String) getModelValue("rulename"));
        rule.setNumber((String) getModelValue("rulenumber"));
        rule.setDescription((String) getModelValue("ruledesc"));
        rule.setSourceType((String) getModelValue("rulesource"));
        rule.setStatus((String) getModelValue("rulestatus"));
        rule.setCategoryName((String) getModelValue("rulecategory"));
        rule.setCategoryId(getPageCache().get("categoryId"));
        rule.setCategoryEntity(getPageCache().get("categoryEntity"));
        rule.setSequence(NumberUtils.toInt(getPageCache().get("sequence")));
        DynamicObjectCollection templates = (DynamicObjectCollection) getModel().getValue("templates");
        List<Pair<Long, Long>> ruleTemplates = new ArrayList<>();
        // Each row of the templates field gives a pair of its fbasedataid's id and group.
        templates.forEach(template -> {
            ruleTemplates.add(Pair.onePair(template.getDynamicObject("fbasedataid").getLong("id"), template.getDynamicObject("fbasedataid").getLong("group")));
        });
        rule.setTemplates(ruleTemplates);
        return rule;
    }

    void setRuleId(Long id) {
        getModel().setValue("ruleid", id);
    }

    void saveSuccess() {
        getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "WebRulePlugin_13", "epm-emr-formplugin"));
    }

    boolean checkRuleInput(RuleBean rule) {
        try {
            if (Strings.isNullOrEmpty(rule.getNumber())) {
                throw new KDBizException(ResManager.loadKDString("规则编码不能为空。", "WebRulePlugin_21", "epm-emr-formplugin"));
            }
            if (Strings.isNullOrEmpty(rule.getName())) {
                throw new KDBizException(ResManager.loadKDString("规则名称不能为空。", "WebRulePlugin_22", "epm-emr-formplugin"));
            }
            List<RuleLogic> logics = rule.getLogics();
            if (null == logics || logics.isEmpty()) {
                return true;
            }
            // Logics are grouped by code, and any code with a count of 2 or more is rejected. For
            // example, codes A, B, A give A:2, so the error names A.
            Map<String, Long> collect = logics.stream().collect(Collectors.groupingBy(x -> x.getLogicCode(), Collectors.counting()));
            long count = collect.values().stream().filter(x -> x >= 2).count();
            if (count > 0) {
                Optional<Map.Entry<String, Long>> first = collect.entrySet().stream().filter(k -> k.getValue() >= 2).findFirst();
                String code = first.isPresent() ? first.get().getKey() : "";
                throw new KDBizException(ResManager.loadKDString("已存在编码为%s的规则逻辑，编码无法自动生成，需要手工维护。", "WebRulePlugin_23", "epm-emr-formplugin", code));
            }
            // Each logic is then checked in order, and the first failing one stops validation with
            // its own notification.
            for (RuleLogic item : logics) {
                boolean b = checkLogicInput(item);
                if (!b) {
                    return false;
                }
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Checks that the name, code and belong model are all present. A failure shows a notification
     * and returns false instead of throwing.
     */
    boolean checkLogicInput(RuleLogic item) {
        try {
            if (Strings.isNullOrEmpty(item.getLogicName())) {
                throw new KDBizException(ResManager.loadKDString("逻辑名称不能为空。", "WebRulePlugin_24", "epm-emr-formplugin"));
            }
            if (Strings.isNullOrEmpty(item.getLogicCode())) {
                throw new KDBizException(ResManager.loadKDString("逻辑编码不能为空。", "WebRulePlugin_25", "epm-emr-formplugin"));
            }
            if (null == item.getLogicBelong()) {
                throw new KDBizException(ResManager.loadKDString("逻辑归属不能为空。", "WebRulePlugin_26", "epm-emr-formplugin"));
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Sends DATA_INIT with the cached category entity and the given logics; it is used after load,
     * save, submit-all and refresh.
     */
    void refreshCustomCtrl(List<RuleLogic> logics) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("RuleCategory", getPageCache().get("categoryEntity"));
        jsonObject.put("RuleLogics", logics);
        PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                ResponseType.DATA_INIT.name(), jsonObject);
        SendToVue(result);
    }

    void switchEnableStatus(JSONObject param) {
        String ruleStr = getStringOrDefault(param, "items", "");
        // The status switch is allowed only when the client's logics match the stored rule.
        if (!checkIsSave(ruleStr)) {
            return;
        }
        // The new status arrives in primaryKey; saveRule then stores it together with the items
        // from the same param.
        String status = getStringOrDefault(param, "primaryKey", "");
        if (!Strings.isNullOrEmpty(status)) {
            getModel().setValue("rulestatus", status);
            saveRule(param);
        }
    }

    /**
     * Loads the stored rule, copies the page's category values into it and clears each logic's
     * expanded and focused flags, so comparisons ignore them.
     */
    public RuleBean getOriginFromDB(Long ruleId) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(ruleId, "emr_rule_entity");
        RuleBean ruleBean = RuleSaveHelper.fromDynamicObject(rule);
        RuleBean pageRule = getRule();
        ruleBean.setCategoryId(pageRule.getCategoryId());
        ruleBean.setCategoryName(pageRule.getCategoryName());
        ruleBean.setCategoryEntity(pageRule.getCategoryEntity());
        ruleBean.getLogics().forEach(x -> {
            x.setExpanded(false);
            x.setFocused(false);
        });
        return ruleBean;
    }

    void copyLogic() {
        // Only a new id and the rule number are sent; the client copies the branch content itself.
        JSONObject obj = new JSONObject();
        String id = String.valueOf(ID.genLongId());
        String ruleNumber = (String) getModel().getValue("rulenumber");
        obj.put("id", id);
        obj.put("ruleNumber", ruleNumber);
        PluginCallbackEvent<Object> result = new PluginCallbackEvent<Object>(
                ResponseType.DATA_COPY_LOGIC.name(), obj);
        SendToVue(result);
    }

    /**
     * Both the factor picker and the scope picker open emr_rule_factors_select as a modal, with
     * the model id and the chosen business model id.
     */
    private FormShowParameter initFormShowParameter(Long bizModelId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("emr_rule_factors_select");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("modelid", getModelId());
        formShowParameter.setCustomParam("bizmodelid", bizModelId);
        return formShowParameter;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Template choices are limited to those of the current model.
        if ("templates".equals(key)) {
            evt.addCustomQFilter(new QFilter("model", "=", getModelId()));
        }
    }


    long getDomainId() {
        // Reads domainid_id, the id value behind the domainid field.
        return (long) getModelValue("domainid_id");
    }

    boolean checkPermModify() {
        return ModelPermHelper.checkPermission(getModelId(), getBizAppId(),
                "emr_rule_list", "4715a0df000000ac");
    }

    boolean checkPermDebug() {
        return ModelPermHelper.checkPermission(getModelId(), getBizAppId(),
                "emr_rule_list", "49DRU4CE+T97");
    }

    void sendRuleStatus(String status){
        // The status is carried in primaryKey, not in the JSON payload.
        PluginCallbackEvent<Object> result = new PluginCallbackEvent<>(ResponseType.DATA_SWITCH_ENABLE.name(), new JSONObject());
        result.primaryKey = status;
        this.SendToVue(result);
    }
}

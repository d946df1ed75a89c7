/*
 * Drives a modal selector where the user picks dimension members or field conditions for a rule
 * factor or a rule scope, one grid row per dimension or relation field of a business model. On
 * creation, the caller's custom parameters decide the path. A primaryKey with the scope prefix
 * builds rows through scopeWriteBack; any other key builds them through factorWriteBack. Both
 * pre-fill rows from saved JSON and load them with doFillMappingData. Clicking a row's members or
 * field column opens the member F7 or the field selector, and closedCallBack writes the result
 * back into the row whose id click stored under selectedRowId in the page cache. The page cache
 * also holds the chosen business model (LogicModel) and the per-row enable locks, and
 * exitAndReturn hands the whole grid back to the parent.
 */
package kd.epm.emr.formplugin.rules.edit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.emr.common.model.cache.EmrModelCache;
import kd.epm.emr.common.model.cache.EmrModelCacheHelper;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.business.model.memberf7.MemberF7Utils;
import kd.epm.epbs.business.rules.models.RuleExpressionItem;
import kd.epm.epbs.business.rules.models.RuleFactor;
import kd.epm.epbs.business.rules.models.RuleMember;
import kd.epm.epbs.business.rules.models.RuleOptionProps;
import kd.epm.epbs.business.rules.models.RuleScopeDim;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.RuleFactorFlagEnum;
import kd.epm.epbs.common.enums.RuleFieldTypeEnum;
import kd.epm.epbs.common.enums.model.BizModelTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.RelationFieldBean;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

import org.elasticsearch.common.Strings;
import org.jetbrains.annotations.NotNull;

/**
 * Registers itself in registerListener as the before and after F7 listener of the business model
 * field; the base list plugin supplies the view, model and page cache used throughout.
 */
public class FactorSelectorPlugin extends AbstractBaseListPlugin implements UploadListener, BeforeF7SelectListener, AfterF7SelectListener {
    /**
     * Key of the entry grid and of its entry collection; every row holds an id, name, number and
     * the member and field columns below.
     */
    public final static  String ENTRYENTITY = "entryentity";
    public final static String BTN_OK = "btnok";
    /**
     * MuiltiDim and Expansion are primaryKey prefixes that factorWriteBack maps to the
     * multi-dimension and relation business model types; any other key is handled as indicator.
     */
    public final static String MuiltiDim = "MuiltiDim";
    public final static String Expansion = "Expansion";
    public final static String Indicator = "Indicator";
    /**
     * Key of the business model base-data field; getBizModelId reads its id through the property
     * name with an _id suffix.
     */
    public final static  String BizModel = "bizmodel";

    /**
     * members holds the display text of a row's member selection; memberstr holds the same
     * selection serialized as RuleScopeDim or RuleFactor JSON, which OpenF7 parses to restore the
     * previous choice.
     */
    static final String ColMember = "members";
    static final String ColMemberStr = "memberstr";
    /**
     * Page cache key for the serialized RuleOptionProps of the current business model, returned to
     * the parent under the same key by exitAndReturn.
     */
    static final String LogicModel = "logicModel";

    /**
     * field and fieldstr are the display text and serialized JSON of a relation row's field
     * conditions; they are used only for rows that have no dimension.
     */
    public final static  String ColField = "field";
    public final static  String ColFieldStr = "fieldstr";
    /**
     * Action ids routed by closedCallBack: f7select goes to setMembers, field_select_callback goes
     * to setFields.
     */
    static final  String CALLBACK_F7_MEMBER_SELECT = "f7select";

    /**
     * Form id of the modal field-condition selector opened from the field column.
     */
    final static  String FORM_FIELD_SELECTOR = "emr_rule_field_select";
    final static  String CALLBACK_FIELD_SELECTOR = "field_select_callback";

    final static  String PageId = "factor_selector_plugin";

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case BizModel:
                Long domainId = (Long) this.getView().getFormShowParameter().getCustomParam("domainId");
                Long modelId = this.getModelId();

                // The cast relies on the business model F7 being shown as a list, so that a list
                // filter can be set.
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                QFilter filter = new QFilter("businessdomainid", "=", domainId);
                filter.and("model", "=", modelId);
                formShowParameter.getListFilterParameter().setFilter(filter);
                break;
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afevt) {
        String key = ((BasedataEdit) afevt.getSource()).getKey();
        if (BizModel.equalsIgnoreCase(key)) {
            Object newVaule = this.getModel().getValue(BizModel);
            if (Objects.isNull(newVaule)) {
                return;
            }
            Object id = ((DynamicObject) newVaule).get("id");
            String name = ((OrmLocaleValue) ((DynamicObject) newVaule).get("name")).getLocaleValue();
            String number = ((DynamicObject) newVaule).getString("number");
            RuleOptionProps props = new RuleOptionProps(id.toString(), name, number);
            this.getPageCache().put(LogicModel, JSONUtils.toString(props));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        if (this.getControl(ENTRYENTITY) != null) {
            this.addClickListeners(new String[]{ColMember, BTN_OK, ColField});
            EntryGrid entry = this.getControl(ENTRYENTITY);
            entry.addRowClickListener(new RowClickEventListener() {
                @Override
                public void entryRowClick(RowClickEvent evt) {
                    FactorSelectorPlugin.this.rowClick();
                }

            });

        }
        if (this.getControl(BizModel) != null) {
            BasedataEdit datasetBasedata = (BasedataEdit) this.getControl(BizModel);
            datasetBasedata.addBeforeF7SelectListener(this);
            datasetBasedata.addAfterF7SelectListener(this);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override

    public void afterCreateNewData(EventObject e) {
        // The field column starts hidden; only the relation-model branches make it visible.
        this.getView().setVisible(false, ColField);

        Long modelId = (Long) this.getView().getFormShowParameter().getCustomParam("modelid");
        String primaryKey = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");
        Long bizModelId = (Long) this.getView().getFormShowParameter().getCustomParam("bizmodelid");
        // Seeds LogicModel from the caller's parameter, so the return value carries a business
        // model even if the user never reopens the F7.
        this.getPageCache().put(LogicModel, JSONUtils.toString(this.getView().getFormShowParameter().getCustomParam(LogicModel)));
        this.getModel().setValue("modelid", modelId);
        this.getModel().setValue(BizModel, bizModelId);
        // The business model starts locked; factorWriteBack unlocks it only when the form was
        // opened with the From flag.
        this.getView().setEnable(false, BizModel);
        // Only a non-empty primaryKey with the scope prefix takes the scope path; a null or empty
        // key falls through to factor write-back.
        if (!Strings.isNullOrEmpty(primaryKey) && primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
            scopeWriteBack(modelId, bizModelId);
        } else {
            factorWriteBack(modelId, bizModelId);
        }
    }

    /**
     * 回写范围
     *
     * @param modelId
     */
    private void scopeWriteBack(Long modelId, Long bizModelId) {
        // scopes is a JSON array of RuleScopeDim, and expressIds lists dimension or field ids that
        // are not offered again.
        String scopes = (String) this.getView().getFormShowParameter().getCustomParam("scopes");
        JSONArray expressIds = (JSONArray) this.getView().getFormShowParameter().getCustomParam("expressIds");
        //范围item转字典
        Map<Long, RuleScopeDim> dicId2Scope = new HashMap<>();
        if (!Strings.isNullOrEmpty(scopes)) {
            List<RuleScopeDim> items = JSONUtils.parseArray(scopes, RuleScopeDim.class);
            if (items != null && !items.isEmpty()) {
                items.forEach(x -> {
                    // A scope with a null id is keyed under 0, and a later scope with the same id
                    // replaces an earlier one.
                    RuleScopeDim dim = dicId2Scope.put(Long.parseLong(x.getId() == null ? "0" : x.getId()), x);
                });
            }
        }

        List<JSONObject> memberArray = new ArrayList<>();
        EmrModelCache emrModelCache = EmrModelCacheHelper.get(modelId);
        Map<Long, DimensionBean> dimensionMap = emrModelCache.getDimensionMap();
        BizModelBean bizModel = emrModelCache.getBizModelMap().get(bizModelId);

        BizModelTypeEnum bizModelType = bizModel.getBizModelType();

        // Business model types other than MUITL and RELATION build no rows, so doFillMappingData
        // then leaves the grid empty.
        if (bizModelType == BizModelTypeEnum.MUITL) {
            bizModel.getDimensions().forEach(x -> {
                // Dimension ids of the business model that are missing from the cached dimension
                // map produce no row.
                DimensionBean dimensionBean = dimensionMap.getOrDefault(x, null);
                if (dimensionBean != null) {
                    JSONObject rowObj = new JSONObject();
                    rowObj.put("id", dimensionBean.getId());

                    rowObj.put("name", dimensionBean.getName());
                    rowObj.put("number", dimensionBean.getNumber());
                    //历史回写
                    RuleScopeDim scope = dicId2Scope.getOrDefault(dimensionBean.getId(), null);
                    if (scope != null) {
                        List<RuleMember> members = scope.getMembers();
                        List<RuleMember> excepts = scope.getExcepts();
                        // Members and excepts each render as name.rangeName joined by commas, and
                        // the two parts are joined by a semicolon with empty parts dropped. For
                        // example, members A (range r1) and B (range r2) with except C (range r3)
                        // give "A.r1,B.r2;C.r3". With only the except, the result is "C.r3", with
                        // no leading semicolon.
                        String mem = members == null || members.isEmpty() ? "" : members.stream().map(x1 -> x1.getName() + "." + x1.getRangeName()).collect(Collectors.joining(","));
                        String exc = excepts == null || excepts.isEmpty() ? "" : excepts.stream().map(x1 -> x1.getName() + "." + x1.getRangeName()).collect(Collectors.joining(","));
                        String[] arr = {mem, exc};
                        String str = Arrays.stream(arr).filter(v -> !Strings.isNullOrEmpty(v)).collect(Collectors.joining(";"));
                        rowObj.put("members", str);
                        rowObj.put("memberstr", JSONUtils.toString(scope));
                    }
                    // The row is built even for excluded ids but is added only when its dimension
                    // id is not in expressIds.
                    if (expressIds == null || !expressIds.contains(dimensionBean.getId())) {
                        memberArray.add(rowObj);
                    }
                }
            });
        } else if (bizModelType == BizModelTypeEnum.RELATION) {
            // memberForbidden collects grid row indexes of fields without a dimension, and
            // memberAllowed collects indexes of dimension-backed fields. count is a one-element
            // array so the lambda can increment it. Every field that passes the filter adds
            // exactly one row, so the indexes match the final row positions.
            List<Integer> memberForbidden = new ArrayList<>();
            List<Integer> memberAllowed = new ArrayList<>();
            int[] count = {0};
            // A relation field is skipped when either its dimension id or its own id appears in
            // expressIds.
            bizModel.getRelationFieldMap().values().stream().filter(v -> expressIds == null || (!expressIds.contains(v.getDimensionId()) && !expressIds.contains(v.getId()))).forEach(v -> {
                JSONObject rowObj = new JSONObject();
                Long id = v.getId();
                // A dimension id of 0 marks a plain field, whose row gets field conditions instead
                // of members.
                if (v.getDimensionId() == 0L) {
                    memberForbidden.add(count[0]);
                } else {
                    memberAllowed.add(count[0]);
                }
                rowObj.put("id", id);
                rowObj.put("name", v.getName());
                rowObj.put("number", v.getNumber());
                count[0]++;
                //历史回写
                RuleScopeDim scope = dicId2Scope.getOrDefault(id, null);
                if (scope != null) {
                    List<RuleMember> members = scope.getMembers();
                    List<RuleMember> excepts = scope.getExcepts();
                    if (v.getDimensionId() == 0L) {
                        // Plain fields render their saved conditions through getFieldString, with
                        // includes and excepts separated by a semicolon.
                        String str = getFieldString(members);
                        String str2 = getFieldString(excepts);
                        String[] arr = {str, str2};
                        String rst = Arrays.stream(arr).filter(x1 -> !Strings.isNullOrEmpty(x1)).collect(Collectors.joining(";"));
                        rowObj.put("field", rst);
                        rowObj.put("fieldstr", JSONUtils.toString(scope));
                    } else {
                        String mem = members == null || members.isEmpty() ? "" : members.stream().map(x1 -> x1.getName() + "." + x1.getRangeName()).collect(Collectors.joining(","));
                        String exc = excepts == null || excepts.isEmpty() ? "" : excepts.stream().map(x1 -> x1.getName() + "." + x1.getRangeName()).collect(Collectors.joining(","));
                        String[] arr = {mem, exc};
                        String str = Arrays.stream(arr).filter(x1 -> !Strings.isNullOrEmpty(x1)).collect(Collectors.joining(";"));
                        rowObj.put("members", str);
                        rowObj.put("memberstr", JSONUtils.toString(scope));
                    }
                }
                memberArray.add(rowObj);
            });
            // Plain-field rows lose the members column and dimension rows lose the field column.
            // Both index lists are cached so writeBackIconVisible can lock the same rows again
            // before later write-backs.
            this.getView().setVisible(true, ColField);
            memberForbidden.forEach(x -> this.getView().setEnable(false, x, ColMember));
            memberAllowed.forEach(x -> this.getView().setEnable(false, x, ColField));
            this.getPageCache().put("memberForbidden", JSONUtils.toString(memberForbidden));
            this.getPageCache().put("memberAllowed", JSONUtils.toString(memberAllowed));
        }

        // Replaces the entire grid content, so any rows present before are discarded.
        this.doFillMappingData(memberArray);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (BizModel.equals(name)) {
            this.factorWriteBack(this.getModelId(), this.getBizModelId());
        }
    }

    /**
     * Builds factor rows much like scopeWriteBack, but keys saved data by RuleFactor and excludes
     * ids from scopeIds. Dimension members display as names only, without range names.
     */
    private void factorWriteBack(Long modelId, Long bizModelId) {
        // getBizModelId returns 0 when no business model is set; in that case nothing is rebuilt
        // and the grid keeps its current rows.
        if (bizModelId == 0) {
            return;
        }

        String primaryKey = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");

        // A null primaryKey matches neither prefix and is treated as indicator.
        BizModelTypeEnum type = primaryKey != null && primaryKey.startsWith(MuiltiDim) ?
                BizModelTypeEnum.MUITL :
                (primaryKey != null && primaryKey.startsWith(Expansion) ?
                        BizModelTypeEnum.RELATION : BizModelTypeEnum.INDICATOR);
        // The from flag tells whether the selector serves the From side of a rule; only that case
        // unlocks the business model and ignores scopeIds.
        RuleFactorFlagEnum from = RuleFactorFlagEnum.getEnumFromValue((String) this.getView().getFormShowParameter().getCustomParam("from"));

        String expression = (String) this.getView().getFormShowParameter().getCustomParam("expression");
        //范围维度id
        JSONArray scopeIds = (JSONArray) this.getView().getFormShowParameter().getCustomParam("scopeIds");
        // With scopeIds cleared, the filters below exclude no dimension or field.
        if (from == RuleFactorFlagEnum.From) {
            this.getView().setEnable(true, BizModel);
            if (scopeIds != null) {
                scopeIds.clear();
            }
        }

        //表达式转字典
        Map<String, RuleFactor> dicId2Factor = new HashMap<>();
        if (!Strings.isNullOrEmpty(expression)) {
            RuleExpressionItem item = JSONUtils.parse(expression, RuleExpressionItem.class);
            if (item != null && item.getRuleFactors() != null && !item.getRuleFactors().isEmpty()) {
                item.getRuleFactors().forEach(x -> dicId2Factor.put(x.getId(), x));
            }
        }

        EmrModelCache emrModelCache = EmrModelCacheHelper.get(modelId);
        BizModelBean bizModel = emrModelCache.getBizModelMap().get(bizModelId);

        // A business model or dimension map missing from the model cache ends the rebuild with the
        // grid untouched.
        if (bizModel == null) {
            return;
        }

        Map<Long, DimensionBean> dimensionMap = emrModelCache.getDimensionMap();
        if (dimensionMap == null) {
            return;
        }

        List<JSONObject> memberArray = new ArrayList<>();
        if (type == BizModelTypeEnum.MUITL) {
            if (bizModel.getDimensions() == null) {
                return;
            }
            bizModel.getDimensions().forEach(x -> {
                DimensionBean dimensionBean = dimensionMap.get(x);

                {
                    JSONObject rowObj = new JSONObject();
                    rowObj.put("id", dimensionBean.getId());

                    rowObj.put("name", dimensionBean.getName());
                    rowObj.put("number", dimensionBean.getNumber());
                    // Factor rows show the member names joined by commas; unlike scope rows, they
                    // have no range suffix and no except part.
                    RuleFactor factor = dicId2Factor.get(dimensionBean.getId() + "");
                    if (factor != null) {
                        List<RuleMember> members = factor.getMembers();
                        String mem = members == null || members.isEmpty() ? "" : members.stream().map(x1 -> x1.getName()).collect(Collectors.joining(","));
                        rowObj.put("members", mem);
                        rowObj.put("memberstr", JSONUtils.toString(factor));
                    }
                    // Dimensions listed in scopeIds are left out of the grid.
                    if (scopeIds == null || !scopeIds.contains(dimensionBean.getId())) {
                        memberArray.add(rowObj);
                    }
                }
            });
        } else if (type == BizModelTypeEnum.RELATION) {
            if (bizModel.getRelationFieldMap() == null) {
                return;
            }
            List<Integer> memberForbidden = new ArrayList<>();
            List<Integer> memberAllowed = new ArrayList<>();
            int[] count = {0};
            // Uses the same exclusion rule as the scope path: a field is skipped if its dimension
            // id or its own id is in scopeIds.
            bizModel.getRelationFieldMap().values().stream().filter(v -> scopeIds == null || (!scopeIds.contains(v.getDimensionId()) && !scopeIds.contains(v.getId()))).forEach(v -> {
                JSONObject rowObj = new JSONObject();
                Long id = v.getId();
                if (v.getDimensionId() == 0L) {
                    memberForbidden.add(count[0]);
                } else {
                    memberAllowed.add(count[0]);
                }
                rowObj.put("id", id);
                rowObj.put("name", v.getName());
                rowObj.put("number", v.getNumber());
                count[0]++;
                //历史回写
                RuleFactor factor = dicId2Factor.get(id + "");
                if (factor != null) {
                    List<RuleMember> members = factor.getMembers();
                    if (v.getDimensionId() == 0L) {
                        // A plain-field factor displays only the name of its first member.
                        String str = members == null || members.isEmpty() ? "" : members.get(0).getName();
                        rowObj.put("field", str);
                        rowObj.put("fieldstr", JSONUtils.toString(factor));
                    } else {
                        String mem = members == null || members.isEmpty() ? "" : members.stream().map(x1 -> x1.getName()).collect(Collectors.joining(","));
                        rowObj.put("members", mem);
                        rowObj.put("memberstr", JSONUtils.toString(factor));
                    }
                }
                memberArray.add(rowObj);
            });
            // Applies and caches the same per-row column locks as the scope path.
            this.getView().setVisible(true, ColField);
            memberForbidden.forEach(x -> this.getView().setEnable(false, x, ColMember));
            memberAllowed.forEach(x -> this.getView().setEnable(false, x, ColField));
            this.getPageCache().put("memberForbidden", JSONUtils.toString(memberForbidden));
            this.getPageCache().put("memberAllowed", JSONUtils.toString(memberAllowed));
        }
        // For indicator or unmatched types memberArray is empty, so the grid is cleared.
        this.doFillMappingData(memberArray);
    }

    private void rowClick() {
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String item = ((Control) evt.getSource()).getKey();
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
        DynamicObject rowObj = this.getModel().getEntryRowEntity(ENTRYENTITY, rowIndex);
        this.getPageCache().put("selectedRowId", rowObj.getString("id"));
        switch (item) {
            case ColMember:
                // The members column opens the dimension member F7 for the current row.
                this.OpenF7(rowObj);
                break;
            case ColField:
                String pk = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");

                DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // Outside scope mode only one row may hold a field value. If any other row already
                // has one, an error is shown and no selector opens.
                for (DynamicObject obj : entryEntity) {
                    if (obj.getLong("id") != rowObj.getLong("id") && !Strings.isNullOrEmpty(obj.getString(ColField)) && !pk.startsWith(WebRulePlugin.SCOPEDF7)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("字段只能单选。", "FactorSelectorPlugin_1", "epm-emr-formplugin", new Object[0]));
                        return;
                    }
                }

                FormShowParameter param = new FormShowParameter();
                param.setFormId(FORM_FIELD_SELECTOR);
                param.getOpenStyle().setShowType(ShowType.Modal);
                // Passes the row's saved field JSON and name. setFields later reads a primaryKey
                // from the returned JSON to decide between scope and factor parsing.
                param.setCustomParam("fieldstr", rowObj.getString(ColFieldStr));
                param.setCustomParam("name", rowObj.getString("name"));
                param.setCustomParam("primaryKey", pk);
                // The caption is set only in factor mode.
                if (!pk.startsWith(WebRulePlugin.SCOPEDF7)) {
                    param.setCaption(ResManager.loadKDString("字段设置", "FactorSelectorPlugin_2", "epm-emr-formplugin", new Object[0]));
                }
                param.setCloseCallBack(new CloseCallBack(this, CALLBACK_FIELD_SELECTOR));
                EmrModelCache emrModelCache = EmrModelCacheHelper.get(this.getModelId());

                BizModelBean bizModel = emrModelCache.getBizModelMap().get(this.getBizModelId());
                // When the row id is a relation field of the current business model, its data type
                // is passed to the selector; otherwise no dataType parameter is set.
                if (bizModel != null && bizModel.getRelationFieldMap() != null && bizModel.getRelationFieldMap().get(rowObj.getLong("id")) != null) {
                    RelationFieldBean bean = bizModel.getRelationFieldMap().get(rowObj.getLong("id"));
                    String dataTye = bean.getDataTye();
                    param.setCustomParam("dataType", dataTye);
                }
                this.getView().showForm(param);
                break;
            case BTN_OK:
                // OK validates the grid and returns it to the caller.
                exitAndReturn();
                break;
        }
    }

    /**
     * Clears the entry collection and adds one row per JSON object, copying id, fieldid, name,
     * number and the four member and field columns. A key absent from the JSON sets that property
     * to null. The grid is refreshed once at the end.
     */
    private void doFillMappingData(List<JSONObject> mappings) {


        int size = mappings.size();
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
        entryEntity.clear();
        for (int i = 0; i < size; i++) {
            DynamicObject addNew = entryEntity.addNew();
            JSONObject dvo = mappings.get(i);
            addNew.set("id", dvo.get("id"));
            addNew.set("fieldid", dvo.get("fieldid"));
            addNew.set("name", dvo.get("name"));
            addNew.set("number", dvo.get("number"));
            addNew.set(ColMember, dvo.get(ColMember));
            addNew.set(ColMemberStr, dvo.get(ColMemberStr));
            addNew.set(ColField, dvo.get(ColField));
            addNew.set(ColFieldStr, dvo.get(ColFieldStr));
        }
        this.getView().updateView(ENTRYENTITY);
    }

    /**
     * Resolves the dimension behind the clicked row, configures a member F7 for it, restores the
     * previous selection from memberstr, and opens it with the f7select callback.
     */
    void OpenF7(DynamicObject rowObj) {
        Long id = rowObj.getLong("id");
        // The row id is used as the dimension id unless it is a relation field with a non-zero
        // dimension. For example, field row 100 on dimension 7 gives dimId 7 and fieldId 100,
        // while dimension row 7 gives dimId 7 with fieldId null.
        boolean isDim = true;
        //非维度类型
        Long dimId = null;
        Long fieldId = null;
        EmrModelCache emrModelCache = EmrModelCacheHelper.get(this.getModelId());
        BizModelBean bizModel = emrModelCache.getBizModelMap().get(this.getBizModelId());
        if (bizModel != null && bizModel.getRelationFieldMap() != null) {
            RelationFieldBean relationFieldBean = bizModel.getRelationFieldMap().get(id);
            if (relationFieldBean != null) {
                if (relationFieldBean.getDimensionId() != 0L) {
                    isDim = false;
                    dimId = relationFieldBean.getDimensionId();
                    fieldId = relationFieldBean.getId();
                }
            }
        }

        if (isDim) {
            dimId = id;
        }

        DimensionBean dim = emrModelCache.getDimensionById(dimId);
        // If no dimension has the resolved id, no F7 opens.
        if (dim == null) {
            return;
        }

        MemberF7Parameter f7Param = new EmrMemberF7Parameter(this.getModelId(), dim.getNumber());
        f7Param.setLockRangeSelect(false);

        String primaryKey = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");
        // In factor mode (a non-empty key without the scope prefix) the F7 is single-select with a
        // locked range. Scope mode, or an empty key, allows multiple selection plus excluded
        // members.
        if (!Strings.isNullOrEmpty(primaryKey) && !primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
            f7Param.setMultiSelect(false);
            f7Param.setLockRangeSelect(true);
        } else {
            f7Param.setMultiSelect(true);
            f7Param.setShowExclude(true);
        }
        f7Param.setShowCustomProperty(true);
        f7Param.setEnableView(true); //允许多视图
        f7Param.setCanSelectRoot(true); //允许选择根节点

        // memberstr may hold a RuleFactor or a RuleScopeDim; both are read as RuleScopeDim to
        // reuse their member lists.
        String memStr = rowObj.getString(ColMemberStr);
        Map<Long, Integer> selectedIdRange = new HashMap<>();
        Set<Long> excludeIds = new HashSet<>();
        if (!Strings.isNullOrEmpty(memStr)) {
            RuleScopeDim factorOrScope = JSONUtils.parse(memStr, RuleScopeDim.class);
            if (factorOrScope != null) {
                List<RuleMember> m = factorOrScope.getMembers();
                // The view number comes from the first member, or from the first except when there
                // are no members.
                if (m == null || m.isEmpty()) {
                    m = factorOrScope.getExcepts();
                }
                if (m != null && !m.isEmpty()) {
                    f7Param.setViewNumber(m.get(0).getViewNumber());
                }
                if (factorOrScope.getMembers() != null) {
                    // Each saved id maps to its range as an integer. Excepts are put after
                    // members, so an id present in both keeps the except's range. Entries with an
                    // empty id are skipped.
                    factorOrScope.getMembers().stream().filter(v -> !Strings.isNullOrEmpty(v.getId())).forEach(x -> {
                        Integer integer = selectedIdRange.put(Long.parseLong(x.getId()), Integer.parseInt(x.getRange()));
                    });
                }
                if (factorOrScope.getExcepts() != null) {
                    factorOrScope.getExcepts().stream().filter(v -> !Strings.isNullOrEmpty(v.getId())).forEach(x -> {
                        Integer integer = selectedIdRange.put(Long.parseLong(x.getId()), Integer.parseInt(x.getRange()));
                    });
                    // Excepts are also passed as excluded ids, so the F7 shows them as excluded
                    // rather than selected.
                    factorOrScope.getExcepts().stream().filter(v -> !Strings.isNullOrEmpty(v.getId())).forEach(x -> excludeIds.add(Long.parseLong(x.getId())));
                }
            }
        }

        //设置过滤
        if (fieldId != null && fieldId != 0L) {
            BizModelBean bizModelBean = emrModelCache.getBizModelMap().get(this.getBizModelId());
            RelationFieldBean relationFieldBean = bizModelBean.getRelationFieldMap().get(fieldId);
            if (relationFieldBean != null && relationFieldBean.getDimMembers() != null && !relationFieldBean.getDimMembers().isEmpty()) {
                List<Long> collect = relationFieldBean.getDimMembers().stream().map(x -> x.getMemberId()).collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", "in", collect);
                f7Param.setCustomCommFilters(qFilter.toSerializedString());
                f7Param.setViewId(relationFieldBean.getDimMembers().get(0).getViewId());
            }
        }

        // Preselection and exclusion are passed only when non-empty, so a fresh row opens the F7
        // with nothing selected.
        if (!selectedIdRange.isEmpty()) {
            f7Param.setSelectIds(selectedIdRange);
        }
        if (!excludeIds.isEmpty()) {
            f7Param.setExcludeMemberIds(excludeIds);
        }

        CloseCallBack callBack = new CloseCallBack(this, CALLBACK_F7_MEMBER_SELECT);
        MemberF7Utils.openF8(this.getView(), f7Param, callBack);
    }


    @Override
    public long getModelId() {
        try {
            return (long) this.getView().getModel().getValue("modelid_id");
        } catch (Exception e) {
            return 0;
        }
    }

    public long getBizModelId() {
        // Returns 0 instead of throwing when no business model is set, which factorWriteBack
        // treats as nothing to build.
        try {
            return (long) this.getView().getModel().getValue(BizModel + "_id");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        switch (actionId) {
            case CALLBACK_F7_MEMBER_SELECT:
                this.setMembers(returnData);
                break;
            case CALLBACK_FIELD_SELECTOR:
                this.setFields(returnData);
                break;
        }
    }

    /**
     * Turns a MultiF7Result into one RuleScopeDim per dimension and writes the display text and
     * JSON into the row recorded in selectedRowId. A null result or one of any other type changes
     * nothing.
     */
    private void setMembers(Object returnData) {
        if (returnData == null) {
            return;
        }
        if (returnData instanceof MultiF7Result) {
            MultiF7Result result = (MultiF7Result) returnData;

            EmrModelCache emrModelCache = EmrModelCacheHelper.get(this.getModelId());

            Map<Long, RuleScopeDim> scopeDims = new HashMap<>();
            for (EpbsSelectedMember obj : result.getSelectedMemberList()) {
                RuleScopeDim scopeDim;
                // The first selected member of a dimension creates its scope with id, name and
                // number. The number is empty if the dimension is not in the cache.
                if (scopeDims.containsKey(obj.getDimId())) {
                    scopeDim = scopeDims.get(obj.getDimId());
                } else {
                    DimensionBean dimensionById = emrModelCache.getDimensionById(obj.getDimId());

                    scopeDim = new RuleScopeDim();
                    scopeDim.setId(Long.toString(obj.getDimId()));
                    scopeDim.setName(obj.getDimName());
                    scopeDim.setNumber(dimensionById == null ? "" : dimensionById.getNumber());
                    scopeDims.put(obj.getDimId(), scopeDim);
                }

                RuleMember member = new RuleMember();
                member.setName(obj.getName());
                member.setNumber(obj.getNumber());
                member.setId(obj.getId().toString());
                member.setViewNumber(obj.getViewNumber());
                // The range is stored as the decimal text of the F7 scope value, with its
                // RangeEnum name kept for display.
                member.setRange(obj.getScope() + "");
                member.setRangeName(RangeEnum.getRangeByVal(obj.getScope()).getName());
                member.setType(obj.getType());
                // Members flagged as excluded go to excepts and all others go to members; each
                // list is created on its first entry.
                if (obj.isExclude()) {
                    List<RuleMember> excepts = scopeDim.getExcepts();
                    if (excepts != null) {
                        excepts.add(member);
                    } else {
                        scopeDim.setExcepts(new ArrayList<>(Collections.singletonList(member)));
                    }
                } else {
                    List<RuleMember> members = scopeDim.getMembers();
                    if (members != null) {
                        members.add(member);
                    } else {
                        scopeDim.setMembers(new ArrayList<>(Collections.singletonList(member)));
                    }
                }
            }

            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
            // Locks the cached rows again before the grid is updated.
            this.writeBackIconVisible();
            for (DynamicObject obj : entryEntity) {
                Long fieldOrDimId = obj.getLong("id");

                Long dimId = fieldOrDimId;
                // Requires click to have stored selectedRowId, since the value is parsed as a
                // long.
                Long selectedRowId = Long.parseLong(this.getPageCache().get("selectedRowId"));
                if (Objects.equals(fieldOrDimId, selectedRowId)) {
                    BizModelBean bizModel = emrModelCache.getBizModelById(this.getBizModelId());
                    if (bizModel != null && bizModel.getRelationFieldMap() != null) {
                        RelationFieldBean relationFieldBean = bizModel.getRelationFieldMap().get(fieldOrDimId);
                        if (relationFieldBean != null) {
                            // For a dimension-backed relation field the selection is found under
                            // the field's dimension id. For example, row 100 on dimension 7 reads
                            // scopeDims entry 7, because the F7 groups members by dimension.
                            if (relationFieldBean.getDimensionId() != null && relationFieldBean.getDimensionId() != 0L) {
                                dimId = relationFieldBean.getDimensionId();
                            }
                        }
                    }
                    RuleScopeDim dim = scopeDims.getOrDefault(dimId, null);

                    String primaryKey = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");

                    // Scope mode appends ".rangeName" to each name and factor mode shows names
                    // only. For example, members A and B with except C become "A.r,B.r;C.r" in
                    // scope mode. When the result has no member of that dimension, the display
                    // text is empty.
                    boolean isScope = (!Strings.isNullOrEmpty(primaryKey) && primaryKey.startsWith(WebRulePlugin.SCOPEDF7));
                    String mem = dim == null ? "" : dim.getMembers() == null ? "" : dim.getMembers().stream().map(x -> x.getName() + (isScope ? "." + x.getRangeName() : "")).collect(Collectors.joining(","));
                    String exc = dim == null ? "" : dim.getExcepts() == null ? "" : dim.getExcepts().stream().map(x -> x.getName() + (isScope ? "." + x.getRangeName() : "")).collect(Collectors.joining(","));
                    String[] arr = {mem, exc};
                    String str = Arrays.stream(arr).filter(v -> !Strings.isNullOrEmpty(v)).collect(Collectors.joining(";"));
                    String memberStr = JSONUtils.toString(dim);
                    obj.set(ColMember, str);
                    obj.set(ColMemberStr, memberStr);
                }
            }
            this.getView().updateView(ENTRYENTITY);
        }
    }

    /**
     * Reads the selector's returned collection and primaryKey, builds include and except member
     * lists, and stores them as a RuleScopeDim on the row recorded in selectedRowId.
     */
    private void setFields(Object returnData) {
        if (returnData == null) {
            return;
        }
        if (returnData instanceof JSONObject) {
            DynamicObjectCollection collection = (DynamicObjectCollection) ((JSONObject) returnData).get("collection");
            String primaryKey = ((JSONObject) returnData).get("primaryKey").toString();
            List<RuleMember> excepts = new ArrayList<>();
            List<RuleMember> includes = new ArrayList<>();
            for (DynamicObject obj : collection) {
                // In scope mode each returned row supplies a condition type (stored as number), a
                // condition value (stored as range) and an except flag. In factor mode each row
                // supplies a number and a name and counts as an include.
                if (primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
                    boolean exclude = obj.getBoolean("except");
                    RuleMember m = new RuleMember();
                    m.setNumber(obj.getString("type"));
                    m.setRange(obj.getString("condition"));
                    if (exclude) {
                        excepts.add(m);
                    } else {
                        includes.add(m);
                    }
                } else {
                    RuleMember m = new RuleMember();
                    m.setNumber(obj.getString("number"));
                    m.setName(obj.getString("name"));
                    includes.add(m);
                }
            }
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
            this.writeBackIconVisible();
            for (DynamicObject obj : entryEntity) {
                Long id = obj.getLong("id");
                Long selectedRowId = Long.parseLong(this.getPageCache().get("selectedRowId"));
                if (Objects.equals(id, selectedRowId)) {
                    RuleScopeDim data = new RuleScopeDim();
                    data.setMembers(includes);
                    data.setExcepts(excepts);
                    if (primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
                        // Scope rows show their conditions through getFieldString, with includes
                        // and excepts joined by a semicolon and empty parts dropped.
                        String iStr = getFieldString(includes);
                        String eStr = getFieldString(excepts);
                        String[] arr = {iStr, eStr};
                        String str = Arrays.stream(arr).filter(v -> !Strings.isNullOrEmpty(v)).collect(Collectors.joining(";"));
                        obj.set(ColField, str);
                    } else {
                        // Factor rows show the chosen field names joined by commas.
                        obj.set(ColField, includes.stream().map(x -> x.getName()).collect(Collectors.joining(",")));
                    }
                    // Both lists are always set, so in factor mode the stored excepts list is
                    // empty rather than absent.
                    obj.set(ColFieldStr, JSONUtils.toString(data));
                }
            }
            this.getView().updateView(ENTRYENTITY);
        }
    }

    /**
     * Locks again the members column of plain-field rows and the field column of dimension rows
     * from the cached index lists. It does nothing when nothing is cached, as for multi-dimension
     * grids.
     */
    private void writeBackIconVisible() {
        String forbidden = this.getPageCache().get("memberForbidden");
        if (!Strings.isNullOrEmpty(forbidden)) {
            List<Integer> memberForbidden = JSONUtils.parseArray(forbidden, Integer.class);
            if (memberForbidden != null) {
                memberForbidden.forEach(x -> this.getView().setEnable(false, x, ColMember));
            }
        }
        String allowed = this.getPageCache().get("memberAllowed");
        if (!Strings.isNullOrEmpty(allowed)) {
            List<Integer> memberAllowed = JSONUtils.parseArray(allowed, Integer.class);
            if (memberAllowed != null) {
                memberAllowed.forEach(x -> this.getView().setEnable(false, x, ColField));
            }
        }
    }


    @NotNull
    private static String getFieldString(List<RuleMember> members) {
        return members.stream().map(x -> {
            RuleFieldTypeEnum typeEnum = RuleFieldTypeEnum.getEnumFromValue(x.getNumber());
            String rst = "";
            if (typeEnum == RuleFieldTypeEnum.Equals) {
                rst += x.getRange();
            } else if (typeEnum == RuleFieldTypeEnum.Includes) {
                rst += x.getRange();
            } else if (typeEnum == RuleFieldTypeEnum.Like) {
                rst += "LIKE(\"" + x.getRange() + "\")";
            }
            return rst;
        }).collect(Collectors.joining("\",\""));
    }

    /**
     * Checks that at least one row has members or fields, then returns the whole grid collection,
     * the cached business model and the primaryKey to the parent and closes.
     */
    void exitAndReturn() {
        String primaryKey = (String) this.getView().getFormShowParameter().getCustomParam("primaryKey");
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
        // Without an entry collection the form closes without returning data.
        if (entryEntity == null) {
            this.getView().close();
            return;
        }
        long count = entryEntity.stream().filter(x -> !Strings.isNullOrEmpty(x.getString(ColMember))).count();
        long count2 = entryEntity.stream().filter(x -> !Strings.isNullOrEmpty(x.getString(ColField))).count();
        // If no row has any content, the form stays open and shows an error; the scope or factor
        // wording depends on the primaryKey prefix.
        if (count2 + count == 0) {
            if (primaryKey != null && primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未设置任何内容，无法添加范围。", "FactorSelectorPlugin_3", "epm-emr-formplugin", new Object[0]));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("未设置任何内容，无法添加因子。", "FactorSelectorPlugin_4", "epm-emr-formplugin", new Object[0]));
            }
            return;
        }
        JSONObject result = new JSONObject();
        result.put("collection", entryEntity);
        // The business model goes back as RuleOptionProps parsed from the LogicModel cache entry
        // written at creation or by afterF7Select.
        result.put(LogicModel, JSONUtils.parse(getPageCache().get(LogicModel), RuleOptionProps.class));
        result.put("primaryKey", primaryKey);

        this.getView().setReturnData(result);
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}

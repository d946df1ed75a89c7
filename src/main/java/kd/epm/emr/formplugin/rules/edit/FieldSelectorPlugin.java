/*
 * Runs a selector dialog in one of two modes, chosen by the "primaryKey" custom parameter. If the
 * key starts with WebRulePlugin.SCOPEDF7, the grid edits scope conditions (type, condition, except
 * flag). These are prefilled from the JSON "fieldstr" parameter, can be added or deleted row by
 * row, and are all returned on OK. Otherwise the grid becomes single-select, holds one fixed "ALL"
 * row and returns only the selected row. afterCreateNewData builds the grid, afterBindData
 * preselects a row, and btnOk sends {primaryKey, collection} to the parent and closes the dialog.
 */
package kd.epm.emr.formplugin.rules.edit;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.epm.epbs.business.rules.models.RuleMember;
import kd.epm.epbs.business.rules.models.RuleScopeDim;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

import org.elasticsearch.common.Strings;

/**
 * Description 维度或因子选择器
 *
 */

public class FieldSelectorPlugin extends AbstractBaseListPlugin {
    static final String ENTRYENTITY = "entryentity";
    static final String BTN_OK = "btnok";

    //dimension
    static final String COL_TYPE = "type";
    static final String COL_CONDITION = "condition";
    /**
     * Marks a row as an exclusion rather than an inclusion.
     */
    static final String Col_EXCEPT = "except";
    //按钮
    static final String BTN_ADD_ROW = "addrow";
    static final String BTN_SUB_ROW = "subrow";

    /**
     * Panel holding the add and delete row buttons; hidden in the "ALL"-row mode.
     */
    static final String BUTTON_BAR = "flexpanelap2";
    static final String FIELD = "textfield";
    //factor
    static final String COL_NAME = "name";
    static final String COL_NUMBER = "number";
    static final String COL_DESC = "desc";

    static final String PageId = "filed_selector_plugin";

    /**
     * Overrides the parent without calling super, so the parent's initialization does not run for
     * this dialog.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks for all these keys arrive in click, which acts only on OK, add row and delete
        // row.
        this.addClickListeners(BTN_OK, COL_CONDITION, COL_TYPE, Col_EXCEPT, BTN_ADD_ROW, BTN_SUB_ROW, ENTRYENTITY);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String fieldStr = (String)this.getView().getFormShowParameter().getCustomParam("fieldstr");
        if (!Strings.isNullOrEmpty(fieldStr)) {
            RuleScopeDim factor = JSONUtils.parse(fieldStr, RuleScopeDim.class);
            if (factor.getMembers() != null && !factor.getMembers().isEmpty()) {
                String key = factor.getMembers().get(0).getNumber();
                // If the first member's number is "ALL", row 0 is selected; any other number
                // selects row 1. For example, members [{number:"ALL"}] select the "ALL" row
                // created in the "ALL"-row mode.
                int idx = Objects.equals(key, "ALL") ? 0  : 1;
                EntryGrid entry = this.getControl(ENTRYENTITY);
                entry.selectRows(idx);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The name, number and description columns belong to the "ALL"-row mode; they are hidden
        // here and shown again in the else branch.
        this.getView().setVisible(false, COL_NAME, COL_NUMBER, COL_DESC);
        String fieldStr = (String)this.getView().getFormShowParameter().getCustomParam("fieldstr");
        String primaryKey = (String)this.getView().getFormShowParameter().getCustomParam("primaryKey");
        // Without a primaryKey no mode can be chosen, so the grid keeps its default layout.
        if (Strings.isNullOrEmpty(primaryKey)) {
            return;
        }

        if (primaryKey.startsWith(WebRulePlugin.SCOPEDF7)) {
            if (!Strings.isNullOrEmpty(fieldStr)) {
                RuleScopeDim factorOrScope = JSONUtils.parse(fieldStr, RuleScopeDim.class);
                if (factorOrScope != null) {
                    doFillMappingData(factorOrScope.getMembers(), factorOrScope.getExcepts());
                }
            }
            String name = (String)this.getView().getFormShowParameter().getCustomParam("name");
            if (!Strings.isNullOrEmpty(name)) {
                this.getModel().setValue(FIELD, name);
            }
            String dataType = (String)this.getView().getFormShowParameter().getCustomParam("dataType");
            ComboEdit type = this.getControl(COL_TYPE);
            // dataType 为 1 时不启用模糊匹配
            type.setComboItems(setComboItems(true,true, !Objects.equals(dataType, "1")));
        } else {
            this.getView().setVisible(false, COL_CONDITION, COL_TYPE, Col_EXCEPT, BUTTON_BAR, FIELD);
            this.getView().setVisible(true, COL_NAME, COL_NUMBER,COL_DESC);
            // Setting ismul to false makes the grid single-select, so the rows[0] that btnOk reads
            // is the only choice.
            Map<String, Object> ismul = new HashMap<>();
            ismul.put("ismul", false);
            this.getView().updateControlMetadata(ENTRYENTITY, ismul);

            DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
            // Clears existing rows so "ALL" is the only row offered.
            entry.clear();
            DynamicObject obj1 = entry.addNew();
            obj1.set(COL_NUMBER, "ALL");
            obj1.set(COL_NAME, ResManager.loadKDString("所有", "FieldSelectorPlugin_0", "epm-emr-formplugin", new Object[0]));
            obj1.set(COL_DESC, ResManager.loadKDString("即字段本身", "FieldSelectorPlugin_1", "epm-emr-formplugin", new Object[0]));
            this.getView().updateView(ENTRYENTITY);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctr = (Control)evt.getSource();
        String item = ctr.getKey();
        if (item.equals(BTN_OK)) {
            this.btnOk();
        } else if (BTN_ADD_ROW.equals(item)) {
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
            DynamicObject dynamicObject = dynamicObjectCollection.addNew();
            // New rows start with type "0", the "equal" value from setComboItems.
            dynamicObject.set("type", "0");
            this.getView().updateView(ENTRYENTITY);
        } else if (BTN_SUB_ROW.equals(item)) {
            EntryGrid entry = this.getControl(ENTRYENTITY);
            int[] selectRows = entry.getSelectRows();
            this.getModel().deleteEntryRows(ENTRYENTITY, selectRows);
            this.getView().updateView(ENTRYENTITY);
        }
    }

    /**
     * Replaces all rows: members first with except false, then exclusions with except true. Each
     * row takes its type from the member's number and its condition from the member's range.
     */
    private void doFillMappingData(List<RuleMember> includes, List<RuleMember> execluds) {
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true)
            .getDynamicObjectCollection(ENTRYENTITY);
        entryEntity.clear();
        includes.forEach(x -> {
            DynamicObject addNew = entryEntity.addNew();
            addNew.set("type", x.getNumber());
            addNew.set("condition", x.getRange());
            addNew.set("except", false);
        });
        execluds.forEach(x -> {
            DynamicObject addNew = entryEntity.addNew();
            addNew.set("type", x.getNumber());
            addNew.set("condition", x.getRange());
            addNew.set("except", true);
        });
        this.getView().updateView(ENTRYENTITY);
    }

    @Override
    public long getModelId() {
        try {
            // Any failure returns 0. A parameter that is not a Long throws ClassCastException, and
            // a missing one fails when null is unboxed.
            return (Long)this.getView().getFormShowParameter().getCustomParam("modelid");
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Values "0", "1" and "2" are the codes stored in the type column; each boolean is passed as
     * the last argument of its item.
     */
    List<ComboItem> setComboItems(boolean equalEnabled, boolean containsEnabled, boolean fuzzyEnabled) {
        List<ComboItem> comboItems = new ArrayList<>();
        ComboItem cm1 = new ComboItem("0", new LocaleString(ResManager.loadKDString("等于", "FieldSelectorPlugin_5", "epm-emr-formplugin", new Object[0])), "0", equalEnabled);
        ComboItem cm2 = new ComboItem("1", new LocaleString(ResManager.loadKDString("包含", "FieldSelectorPlugin_6", "epm-emr-formplugin", new Object[0])), "1", containsEnabled);
        ComboItem cm3 = new ComboItem("2", new LocaleString(ResManager.loadKDString("模糊匹配", "FieldSelectorPlugin_7", "epm-emr-formplugin", new Object[0])), "2", fuzzyEnabled);
        comboItems.add(cm1);
        comboItems.add(cm2);
        comboItems.add(cm3);
        return comboItems;
    }

    void btnOk() {
        try {
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection(ENTRYENTITY);
            // With no entry collection the dialog closes without returning data.
            if (entryEntity == null) {
                this.getView().close();
                return;
            }

            JSONObject result = new JSONObject();
            String primaryKey = (String)this.getView().getFormShowParameter().getCustomParam("primaryKey");
            result.put("primaryKey", primaryKey);

            // In the scope-condition mode the whole grid is returned, including exclusion rows.
            if (primaryKey.startsWith(WebRulePlugin.SCOPEDF7)){
                result.put("collection", entryEntity);
            } else {
                EntryGrid entryGrid = this.getControl(ENTRYENTITY);
                int[] rows = entryGrid.getSelectRows();
                // With no selected row the method returns silently and the dialog stays open.
                if (rows.length == 0 || entryEntity.isEmpty()) {
                    return;
                }
                DynamicObject dynamicObject = entryEntity.get(rows[0]);
                DynamicObjectCollection collection = new DynamicObjectCollection();
                collection.add(dynamicObject);
                result.put("collection", collection);
            }
            // The same object is passed both as the view's return data and directly to the parent.
            this.getView().setReturnData(result);
            this.getView().returnDataToParent(result);

            this.getView().close();

        } catch (Exception e) {
            String msg = ResManager.loadKDString("保存失败：", "FieldSelectorPlugin_4", "epm-emr-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg + e.getMessage());
        }
    }
}

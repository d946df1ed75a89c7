/*
 * Holds the per-sheet template models of one template, keyed by sheet name, next to a separate
 * list of sheet names that gives the sheet order, plus the template's base info. addSheet and
 * initTemplateModel change the map and the list together. setTemplateBaseInfo pushes the info down
 * to every sheet model, and the getter falls back to the sheet models when its own field is unset.
 */
package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.emr.common.spread.sheet.Sheet;

public class MultiSheetTemplateModel<T extends TemplateInfo> implements IMultiSheetTemplateModel<T>, Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, ITemplateModel<T>> templateModels = new LinkedHashMap<>();
    private List<String> sheetNames = new ArrayList<>();
    private T templateBaseInfo;

    public static <T extends TemplateInfo> MultiSheetTemplateModel<T> getInstance() {
        return new MultiSheetTemplateModel<>();
    }

    @Override
    public Map<String, ITemplateModel<T>> getTemplateModels() {
        return templateModels;
    }

    public void setTemplateModels(Map<String, ITemplateModel<T>> templateModels) {
        // Both setters copy the given collection, so later changes to the caller's map or list do
        // not reach this model.
        this.templateModels = new LinkedHashMap<>(templateModels);
    }

    @Override
    public List<String> getSheetNames() {
        return sheetNames;
    }

    public void setSheetNames(List<String> sheetNames) {
        this.sheetNames = new ArrayList<>(sheetNames);
    }

    @Override
    public void addSheet(String sheetName, int index) {
        // The index must lie between 0 and the list size, or ArrayList throws
        // IndexOutOfBoundsException; the map gets the name in insertion order whatever the index.
        sheetNames.add(index, sheetName);
        // The new sheet starts as an empty 0 by 0 sheet with the current base info, which may be
        // null.
        TemplateModel<T> model = TemplateModel.getInstance();
        ((SheetManager) model.getSheetManager()).setSheet(new Sheet(sheetName, 0, 0));
        model.setTemplateBaseInfo(templateBaseInfo);
        templateModels.put(sheetName, model);
    }

    @Override
    public void initTemplateModel(ITemplateModel<T> templateModel) {
        // Read before the clears; afterwards the given model is the only sheet.
        String sheetName = templateModel.getSheetManager().getSheet().getSheetName();
        templateModels.clear();
        sheetNames.clear();
        templateModels.put(sheetName, templateModel);
        sheetNames.add(sheetName);
        templateBaseInfo = templateModel.getTemplateBaseInfo();
    }

    /** Its own base info, else the one its sheet models were given (the JSON carries none: the page cache holds it on its own). */
    @Override
    @JSONField(serialize = false)
    public T getTemplateBaseInfo() {
        // The fallback takes the first non-null base info among the sheet models in map order.
        return templateBaseInfo != null ? templateBaseInfo
                : templateModels.values().stream().map(ITemplateModel::getTemplateBaseInfo).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    @JSONField(deserialize = false)
    public void setTemplateBaseInfo(T info) {
        this.templateBaseInfo = info;
        templateModels.values().forEach(m -> m.setTemplateBaseInfo(info));
    }
}

/*
 * Keeps one template's design model: its base information, the sheet manager with the data areas,
 * the business model reference, the row/column, viewpoint, page and filter dimensions, the view of
 * each dimension, and the template type. setTemplateBaseInfo ties the information and the model
 * together both ways, while the JSON annotations keep the information out of the model's JSON in
 * both directions. The collection setters copy what they get and turn null into an empty
 * collection. The getters and the add methods work on the live collections.
 */
package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;

public class TemplateModel<T extends TemplateInfo> implements ITemplateModel<T>, Serializable {
    private static final long serialVersionUID = 1L;
    private T templateBaseInfo;
    /**
     * Starts as an empty SheetManager; setSheetManager stores whatever it is given, null included.
     */
    private ISheetManager sheetManager = new SheetManager();
    /**
     * The business model is held twice, its id here and its number in bizModel, and each setter
     * sets only its own field.
     */
    private Long bizModelId;
    private String bizModel;
    private List<String> rowcolDims = new ArrayList<>();
    private List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>();
    private List<IPageDimensionEntry> pagemembentry = new ArrayList<>();
    private List<String> filterDims = new ArrayList<>();
    private Map<String, Long> dimViews = new LinkedHashMap<>();
    /**
     * A new model is a fixed template until its type is set.
     */
    private TemplateTypeEnum templateType = TemplateTypeEnum.FIX;

    public static <T extends TemplateInfo> TemplateModel<T> getInstance() {
        return new TemplateModel<>();
    }

    /** Not in the model's JSON: the information is stored and cached on its own. */
    @Override
    @JSONField(serialize = false)
    public T getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    /** Also links the information to this model, which the template's save stores. */
    @Override
    @JSONField(deserialize = false)
    public void setTemplateBaseInfo(T info) {
        // Null only clears this field; an earlier information keeps its link to this model.
        this.templateBaseInfo = info;
        if (info != null) {
            info.setTemplateModel(this);
        }
    }

    @Override
    public ISheetManager getSheetManager() {
        return sheetManager;
    }

    @Override
    public void setSheetManager(ISheetManager sheetManager) {
        this.sheetManager = sheetManager;
    }

    @Override
    public Long getBizModelId() {
        return bizModelId;
    }

    @Override
    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    /** The business model's number, as the model's JSON keeps it. */
    public String getBizModel() {
        return bizModel;
    }

    @Override
    public void setBizModel(String bizModel) {
        this.bizModel = bizModel;
    }

    @Override
    public List<String> getRowcolDims() {
        return rowcolDims;
    }

    @Override
    public void setRowcolDims(List<String> rowcolDims) {
        // A copy, so the caller's list and the model's list change independently.
        this.rowcolDims = rowcolDims == null ? new ArrayList<>() : new ArrayList<>(rowcolDims);
    }

    @Override
    public List<IViewPointDimensionEntry> getViewpointmembentry() {
        return viewpointmembentry;
    }

    public void setViewpointmembentry(List<IViewPointDimensionEntry> entries) {
        this.viewpointmembentry = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    @Override
    public void addViewpointmembentry(IViewPointDimensionEntry entry) {
        viewpointmembentry.add(entry);
    }

    @Override
    public List<IPageDimensionEntry> getPagemembentry() {
        return pagemembentry;
    }

    public void setPagemembentry(List<IPageDimensionEntry> entries) {
        this.pagemembentry = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    @Override
    public void addPagemembentry(IPageDimensionEntry entry) {
        pagemembentry.add(entry);
    }

    @Override
    public List<String> getFilterDims() {
        return filterDims;
    }

    @Override
    public void setFilterDims(List<String> filterDims) {
        this.filterDims = filterDims == null ? new ArrayList<>() : new ArrayList<>(filterDims);
    }

    /** The view id of each dimension, by dimension number, as the model's JSON keeps it. */
    public Map<String, Long> getDimViews() {
        return dimViews;
    }

    @Override
    public void setDimViews(Map<String, Long> dimViews) {
        // Copied into an ordered map, in the given map's iteration order.
        this.dimViews = dimViews == null ? new LinkedHashMap<>() : new LinkedHashMap<>(dimViews);
    }

    @Override
    public TemplateTypeEnum getTemplateType() {
        return templateType;
    }

    @Override
    public void setTemplateType(TemplateTypeEnum templateType) {
        this.templateType = templateType;
    }
}

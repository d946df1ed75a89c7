package kd.epm.emr.business.template;

import java.util.List;
import java.util.Map;

import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;

/**
 * The template model of one sheet: the business model, the dimension layout (rank dimensions for
 * rows and columns, page dimensions with their member scopes, viewpoint dimensions with their
 * member, ranking filter dimensions, the view of each dimension) and the sheet with its data areas.
 */
public interface ITemplateModel<T extends TemplateInfo> {
    T getTemplateBaseInfo();

    void setTemplateBaseInfo(T info);

    ISheetManager getSheetManager();

    void setSheetManager(ISheetManager sheetManager);

    Long getBizModelId();

    void setBizModelId(Long bizModelId);

    /**
     * Set by number, while only the id has a getter.
     */
    void setBizModel(String bizModel);

    List<String> getRowcolDims();

    void setRowcolDims(List<String> rowcolDims);

    List<IViewPointDimensionEntry> getViewpointmembentry();

    void addViewpointmembentry(IViewPointDimensionEntry entry);

    List<IPageDimensionEntry> getPagemembentry();

    void addPagemembentry(IPageDimensionEntry entry);

    List<String> getFilterDims();

    void setFilterDims(List<String> filterDims);

    /**
     * Keyed by dimension number, holding the id of that dimension's view.
     */
    void setDimViews(Map<String, Long> dimViews);

    TemplateTypeEnum getTemplateType();

    void setTemplateType(TemplateTypeEnum templateType);
}

package kd.epm.emr.business.template;

import java.util.List;
import java.util.Map;

/** A template's sheets: the template model of each sheet by sheet name, in sheet order. */
public interface IMultiSheetTemplateModel<T extends TemplateInfo> {
    /** The live map of sheet name to model. */
    Map<String, ITemplateModel<T>> getTemplateModels();

    /**
     * The sheet order; each name is also a key of getTemplateModels.
     */
    List<String> getSheetNames();

    /** Adds an empty model for a new sheet at the index. */
    void addSheet(String sheetName, int index);

    /** Makes this the template of the one model, under its sheet's name. */
    void initTemplateModel(ITemplateModel<T> templateModel);

    /**
     * The base information shared by all the sheets' models.
     */
    T getTemplateBaseInfo();

    /** Also gives the information to every sheet's model. */
    void setTemplateBaseInfo(T info);
}

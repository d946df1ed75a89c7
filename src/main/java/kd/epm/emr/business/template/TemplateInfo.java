package kd.epm.emr.business.template;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.epbs.common.util.ObjectSerialUtil;

/**
 * A template's base information as it is stored (entity {@link #getDataEntityNumber()}): number,
 * name, catalog, version, and its content: the sheet-manager JSON (data) and the spread JSON. The
 * template model that goes with it is linked while it is being saved.
 */
public class TemplateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String number;
    private String name;
    private Long templatecatalogId;
    private String templatetype;
    private String status;
    private String description;
    private Long modelId;
    private Long group;
    private BigDecimal versionNumber;
    private Long businessDomain;
    private String spreadJson;
    private String data;
    private List<String> sheetNames = new ArrayList<>();
    private Map<String, Object> customParams = new LinkedHashMap<>();
    /**
     * Transient: Java serialization leaves it out, so a deserialized info has no model until one
     * is set again.
     */
    private transient ITemplateModel<?> templateModel;

    public String getDataEntityNumber() {
        return "emr_templateentity";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    /** Takes the form's name value (a localized text) as its text. */
    public void setName(Object name) {
        // Any object is taken by its toString; null stays null.
        this.name = name == null ? null : name.toString();
    }

    public String getNameString() {
        return name;
    }

    public Long getTemplatecatalogId() {
        return templatecatalogId;
    }

    public void setTemplatecatalog(Long templatecatalogId) {
        this.templatecatalogId = templatecatalogId;
    }

    public String getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(String templatetype) {
        this.templatetype = templatetype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /** The version group: every version of a template shares it. */
    public Long getGroup() {
        return group;
    }

    public void setGroup(Long group) {
        this.group = group;
    }

    public BigDecimal getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(BigDecimal versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Long getBusinessDomain() {
        return businessDomain;
    }

    public void setBusinessDomain(Long businessDomain) {
        this.businessDomain = businessDomain;
    }

    public String getSpreadJson() {
        return spreadJson;
    }

    public void setSpreadJson(String spreadJson) {
        this.spreadJson = spreadJson;
    }

    /** The sheet manager's JSON. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** Makes the template one of a single sheet with this name. */
    public void addSingleTemplateSheet(String sheetName) {
        // Earlier sheet names are dropped, so exactly one remains.
        sheetNames.clear();
        sheetNames.add(sheetName);
    }

    /** The values of the template's parameter sub-form. */
    public void setParamsByCustom(Map<String, Object> params) {
        // Copied, so later changes to the caller's map do not reach it; a null map throws.
        customParams = new LinkedHashMap<>(params);
    }

    public ITemplateModel<?> getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(ITemplateModel<?> templateModel) {
        this.templateModel = templateModel;
    }

    /** A copy of the base information without the content, for the base-info dialog. */
    @SuppressWarnings("unchecked")
    public <T extends TemplateInfo> T cloneBaseInfo() {
        // Built from the runtime class, so a subclass copies as its own type; that class needs a
        // no-argument constructor. Content, sheet names and model are not taken by putAll, so the
        // copy has none.
        TemplateInfo copy = newInstance(getClass());
        copy.putAll(this);
        return (T) copy;
    }

    /** A new, empty information of the class. */
    public static <T extends TemplateInfo> T newInstance(Class<T> cls) {
        try {
            // Any reflection failure, such as a missing or inaccessible no-argument constructor,
            // comes out as an unchecked IllegalStateException.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes over the base information the base-info dialog returned; the content stays. */
    public void putAll(TemplateInfo info) {
        // The id is taken too, so both infos refer to the same stored record.
        id = info.id;
        number = info.number;
        name = info.name;
        templatecatalogId = info.templatecatalogId;
        templatetype = info.templatetype;
        status = info.status;
        description = info.description;
        modelId = info.modelId;
        group = info.group;
        versionNumber = info.versionNumber;
        businessDomain = info.businessDomain;
        // The params are copied, not shared; the sheet names and the linked model also stay as
        // they are.
        customParams = new LinkedHashMap<>(info.customParams);
    }

    /** The info as page-cache and custom-param text. */
    public static String toByteSerialized(TemplateInfo info) {
        return ObjectSerialUtil.toByteSerialized(info);
    }
}

// Replacement for the base module's rule: its header, its logics and the templates it is assigned to.
package kd.epm.epbs.business.rules.models;

import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.common.util.Pair;

public class RuleBean {
    public List<RuleLogic> logics = new ArrayList<>();
    private String id;
    private String modelId;
    private String domainId;
    private String number;
    private String name;
    private String description;
    private String status;
    private String sourceType;
    private String categoryName;
    private String categoryId;
    private String categoryEntity;
    private int sequence;
    private List<Pair<Long, Long>> templates = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryEntity() {
        return categoryEntity;
    }

    public void setCategoryEntity(String categoryEntity) {
        this.categoryEntity = categoryEntity;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<RuleLogic> getLogics() {
        return logics;
    }

    public void setLogics(List<RuleLogic> logics) {
        this.logics = logics;
    }

    public List<Pair<Long, Long>> getTemplates() {
        return templates;
    }

    public void setTemplates(List<Pair<Long, Long>> templates) {
        this.templates = templates;
    }
}

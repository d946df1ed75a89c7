// Replacement for the base module's relation model: a relation business model and its fields.
package kd.epm.epbs.common.model.bean.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelationModelBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String number;
    private final String name;
    private final boolean status;
    private final Long bizModelDomainId;
    private final Map<String, FieldBean> fieldBeanMap = new LinkedHashMap<>();
    private final List<String> mustInputFields = new ArrayList<>();
    private final List<String> uniqueCheckNums = new ArrayList<>();

    public RelationModelBean(Long id, String number, String name, boolean status, Long bizModelDomainId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.status = status;
        this.bizModelDomainId = bizModelDomainId;
    }

    void addField(FieldBean field, boolean mustInput, boolean uniqueCheck) {
        fieldBeanMap.put(field.getNumber(), field);
        if (mustInput) {
            mustInputFields.add(field.getNumber());
        }
        if (uniqueCheck) {
            uniqueCheckNums.add(field.getNumber());
        }
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** Enabled. */
    public boolean getStatus() {
        return status;
    }

    public Long getBizModelDomainId() {
        return bizModelDomainId;
    }

    /** The fields in their order. */
    public Map<String, FieldBean> getFieldBeanMap() {
        return fieldBeanMap;
    }

    /** The fields a relation area shows by default: all of them, in order. */
    public List<String> getColFields() {
        return new ArrayList<>(fieldBeanMap.keySet());
    }

    public List<String> getMustInputFields() {
        return mustInputFields;
    }

    /** The fields whose values together must not repeat. */
    public List<String> getUniqueCheckNums() {
        return uniqueCheckNums;
    }
}

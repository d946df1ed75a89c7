// Replacement for the base module's relation field bean: a field of a relation business model, with the members it may take.
package kd.epm.epbs.common.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class RelationFieldBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String number;
    private final String name;
    private final Long dimensionId;
    private final String dataType;
    private final List<FieldMember> dimMembers = new ArrayList<>();

    /** From a row of the business model's field entry; its members are kept as "memberId:viewId" pairs split by ";". */
    public RelationFieldBean(DynamicObject row) {
        this.id = row.getLong("id");
        this.number = row.getString("fieldnumber");
        this.name = row.getString("fieldname");
        this.dimensionId = row.getLong("fielddimension_id");
        this.dataType = row.getString("fielddatatype");
        String members = row.getString("fieldmembers");
        if (members != null) {
            for (String pair : members.split(";")) {
                String[] parts = pair.trim().split(":");
                if (!parts[0].isEmpty()) {
                    dimMembers.add(new FieldMember(Long.valueOf(parts[0]), parts.length > 1 ? Long.valueOf(parts[1]) : null));
                }
            }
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

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getDataTye() {
        return dataType;
    }

    public List<FieldMember> getDimMembers() {
        return dimMembers;
    }

    public static class FieldMember implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Long memberId;
        private final Long viewId;

        public FieldMember(Long memberId, Long viewId) {
            this.memberId = memberId;
            this.viewId = viewId;
        }

        public Long getMemberId() {
            return memberId;
        }

        public Long getViewId() {
            return viewId;
        }
    }
}

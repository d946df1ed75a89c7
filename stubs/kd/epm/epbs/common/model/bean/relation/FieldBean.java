// Replacement for the base module's relation field: one field of a relation model (entity emr_relationmodelentity).
package kd.epm.epbs.common.model.bean.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.model.DefaultDimMember;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.util.TypeConversionUtils;

public class FieldBean implements Serializable {
    public static final String ENTITY = "emr_relationmodelentity";
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String number;
    private final String name;
    private final String dataType;
    private final RelationTypeEnum typeEnum;
    private final boolean connect;
    private final RelationDimBean dimension;
    private final List<IDimensionMember> memberScopes = new ArrayList<>();

    /** From a field row: type, dimension, views ("1,2"), member scopes (a JSON list of members). */
    public FieldBean(DynamicObject row) {
        this.id = row.getLong("id");
        this.number = row.getString("number");
        this.name = row.getString("name");
        this.dataType = row.getString("datatype");
        this.typeEnum = RelationTypeEnum.getByValue(row.getString("type"));
        this.connect = row.getBoolean("isconnect");
        DynamicObject dim = row.getDynamicObject("dimension");
        List<Long> viewIds = TypeConversionUtils.toLongList(row.getString("viewids"));
        this.dimension = dim == null ? null : new RelationDimBean(dim.getLong("id"), dim.getString("name"), dim.getString("number"), viewIds);
        String scopes = row.getString("memberscopes");
        if (scopes != null && !scopes.isEmpty()) {
            memberScopes.addAll(JSON.parseArray(scopes, DefaultDimMember.class));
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

    public String getDataType() {
        return dataType;
    }

    public String getDataEntityNumber() {
        return ENTITY;
    }

    public RelationTypeEnum getTypeEnum() {
        return typeEnum;
    }

    /** A field joined to the report's page members, not typed in. */
    public boolean isConnect() {
        return connect;
    }

    public RelationDimBean getDimension() {
        return dimension;
    }

    public List<IDimensionMember> getMemberScopes() {
        return memberScopes;
    }
}

// Stand-in for the host platform's metadata service: reads the forms and entities from one resource file.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Metadata {
    public static final String RESOURCE = "/emr-metadata.json";
    private static final JSONObject ROOT = load();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    private static JSONObject load() {
        try (InputStream in = Metadata.class.getResourceAsStream(RESOURCE)) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form of this id: {entity, type (form/list), plugins, controls}, or null when none is declared. */
    public static JSONObject form(String formId) {
        JSONObject forms = ROOT.getJSONObject("forms");
        return forms == null ? null : forms.getJSONObject(formId);
    }

    /** The list form whose rows are of this entity, or null. */
    public static String listFormOf(String entity) {
        JSONObject forms = ROOT.getJSONObject("forms");
        if (forms != null) {
            for (String id : forms.keySet()) {
                JSONObject f = forms.getJSONObject(id);
                if ("list".equals(f.getString("type")) && entity.equals(f.getString("entity"))) {
                    return id;
                }
            }
        }
        return null;
    }

    public static MainEntityType entityType(String name) {
        return TYPES.computeIfAbsent(name, Metadata::buildType);
    }

    private static MainEntityType buildType(String name) {
        MainEntityType type = new MainEntityType(name);
        JSONObject entities = ROOT.getJSONObject("entities");
        JSONObject def = entities == null ? null : entities.getJSONObject(name);
        type.registerProperty(new DynamicProperty("id", "long"));
        if (def != null) {
            addFields(type, def.getJSONObject("fields"));
            JSONObject entries = def.getJSONObject("entries");
            if (entries != null) {
                for (String entry : entries.keySet()) {
                    EntryType item = new EntryType(entry);
                    item.registerProperty(new DynamicProperty("id", "long"));
                    item.registerProperty(new DynamicProperty("seq", "int"));
                    addFields(item, entries.getJSONObject(entry));
                    type.registerProperty(new EntryProp(entry, item));
                }
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String field : fields.keySet()) {
            String kind = fields.getString(field);
            type.registerProperty(kind.startsWith("ref:") ? new BasedataProp(field, kind.substring(4))
                    : kind.startsWith("mulref:") ? new MulBasedataProp(field, kind.substring(7)) : new DynamicProperty(field, kind));
        }
    }
}

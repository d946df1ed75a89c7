package kd.epm.emr.formplugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;

/** A stored model of app "emr" with dimension types, an entity and a custom dimension, a view of each and a few members under a root member. */
public final class ModelData {
    /**
     * Keys are "type" plus a type name, "model", each dimension number, and that number plus
     * "View", "Root" or "None", plus each member number.
     */
    public final Map<String, Long> ids = new HashMap<>();

    public ModelData() {
        // Clears the shared in-memory store, so creating a ModelData drops every row stored before
        // it.
        MemoryStore.get().clear();
        for (DimTypeEnum type : DimTypeEnum.values()) {
            ids.put("type" + type.name(), row("epbs_dimtype", type.name(), "type", type.getValue(), "srcapp", "emr", "membertreemodel", "epbs_member"));
        }
        long model = row("epbs_model", "M1", "srcappnum", "emr");
        ids.put("model", model);
        dimension("Entity", DimTypeEnum.Entity, "E1", "E2");
        dimension("Product", DimTypeEnum.Custom, "P1", "P2");
    }

    private void dimension(String number, DimTypeEnum type, String... members) {
        long dim = row("epbs_dimension", number, "model", ids.get("model"), "dtypeid", ids.get("type" + type.name()),
                "nonemembernumber", number + "None");
        ids.put(number, dim);
        long view = row("epbs_dimensionview", number + "View", "model", ids.get("model"), "dimension", dim);
        ids.put(number + "View", view);
        // The root member has no parent. The listed members and the none member all hang directly
        // under it, and the none member is stored last.
        long root = row("epbs_member", number, "model", ids.get("model"), "dimension", dim, "view", view);
        ids.put(number + "Root", root);
        for (String member : members) {
            ids.put(member, row("epbs_member", member, "model", ids.get("model"), "dimension", dim, "view", view, "parent", root));
        }
        ids.put(number + "None", row("epbs_member", number + "None", "model", ids.get("model"), "dimension", dim, "view", view, "parent", root));
    }

    /** Stores a row with this number (its name is "name of" the number) and these field values; gives its id. */
    public static long row(String entity, String number, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("number", number);
        row.set("name", "name of " + number);
        // Field values come in name and value pairs, and each name must be a String. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        MemoryStore.get().save(row);
        // The saved primary key must be a Long, or the cast throws.
        return (Long) row.getPkValue();
    }

    /** In an open member picker the user clicks each of these members in the tree and adds it. */
    public static void choose(FormView picker, long... memberIds) {
        for (long id : memberIds) {
            ((TreeView) picker.getControl("membertree")).treeNodeClick(null, String.valueOf(id));
            picker.getControl("btn_add").click();
        }
    }

    /** The ids of the members the picker's tree shows, sorted. */
    public static List<String> treeMemberIds(FormView picker) {
        return treeIds((TreeView) picker.getControl("membertree"));
    }

    /** The ids of the nodes a tree shows, sorted. */
    public static List<String> treeIds(TreeView tree) {
        // The tests expect the root member's id in this list, so the first node is gathered
        // together with every node below it.
        List<String> ids = AbstractTreeBuilder.getAllChildNodeIds(tree.getNodes().get(0), true);
        // Natural String order, so an id "10" sorts before "9".
        ids.sort(null);
        return ids;
    }

    public long id(String key) {
        // An unknown key yields null, and unboxing it throws NullPointerException.
        return ids.get(key);
    }
}

/*
 * Builds, in a cleared in-memory store, one model with its dimensions, member trees and an enabled
 * business model. Every id it creates is recorded in ids by number, for tests to pass to pickers
 * and rows. The model row comes first, then each dimension with its type, view, root and members.
 * The business model goes last, since its dimension entries take the recorded dimension ids.
 */
package kd.epm.emr.formplugin.template;

import static kd.epm.emr.formplugin.ModelData.row;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** A model with two dimensions (Entity: E1, E2; Product: P1, P2) whose members the app keeps in emr_structofent, and a business model of both. */
final class TemplateFixture {
    /**
     * Every member, including each dimension's root, lives in this one table, and each dimension
     * type names it as its member tree model.
     */
    static final String MEMBERS = "emr_structofent";
    /**
     * The model and bizModel ids are keyed by those words. Extra dimensions all use member numbers
     * X1 and X2, so with two extras the later dimension's ids replace the earlier ones.
     */
    final Map<String, Long> ids = new HashMap<>();

    /** With, after Entity and Product, the extra custom dimensions named (each with members X1, X2). */
    TemplateFixture(String... extraDims) {
        // Clearing first keeps rows written by an earlier test out of this fixture's model.
        MemoryStore.get().clear();
        long model = row("epbs_model", "M1", "srcappnum", "emr");
        ids.put("model", model);
        dimension("Entity", "1", "E1", "E2");
        dimension("Product", "7", "P1", "P2");
        for (String extra : extraDims) {
            dimension(extra, "7", "X1", "X2");
        }
        // The business model is built as a DynamicObject rather than through row(), so its
        // dimentry collection can be filled before one save.
        DynamicObject bizModel = BusinessDataServiceHelper.newDynamicObject("emr_bizmodel");
        for (Object[] v : new Object[][]{{"number", "BM"}, {"name", "bm"}, {"model", model}, {"enable", true}, {"type", "1"}}) {
            bizModel.set((String) v[0], v[1]);
        }
        bizModel.getDynamicObjectCollection("dimentry").addNew().set("dimension", ids.get("Entity"));
        bizModel.getDynamicObjectCollection("dimentry").addNew().set("dimension", ids.get("Product"));
        for (String extra : extraDims) {
            bizModel.getDynamicObjectCollection("dimentry").addNew().set("dimension", ids.get(extra));
        }
        SaveServiceHelper.save(new DynamicObject[]{bizModel});
        // The pk is read after the save, when the saved object carries it.
        ids.put("bizModel", (Long) bizModel.getPkValue());
    }

    private void dimension(String number, String type, String... members) {
        long model = ids.get("model");
        long dimType = row("epbs_dimtype", number + "Type", "type", type, "srcapp", "emr", "membertreemodel", MEMBERS);
        long dim = row("epbs_dimension", number, "model", model, "dtypeid", dimType);
        ids.put(number, dim);
        long view = row("epbs_dimensionview", number + "View", "model", model, "dimension", dim);
        // The root member is numbered like its dimension, and each listed member is a child of it
        // in the same view.
        long root = row(MEMBERS, number, "model", model, "dimension", dim, "view", view);
        for (String member : members) {
            ids.put(member, row(MEMBERS, member, "model", model, "dimension", dim, "view", view, "parent", root));
        }
    }

    /** The template list of the model, as the user opens it. */
    FormView openList() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("emr_templatelist");
        p.setCustomParam("KEY_MODEL_ID", ids.get("model"));
        return FormHost.open(p);
    }
}

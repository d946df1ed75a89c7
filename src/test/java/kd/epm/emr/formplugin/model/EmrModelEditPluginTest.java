/*
 * Saving a new emr_model creates one system dimension for each DefaultDimensionEnum value, each
 * with the matching dimension type, and writes one operation log per dimension. Saving again
 * leaves the dimension count unchanged.
 */
package kd.epm.emr.formplugin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.common.enums.DefaultDimensionEnum;

class EmrModelEditPluginTest {

    @Test
    void savingNewModelCreatesOneSystemDimensionPerDefaultAndLogsEach() {
        // The instance is not kept. Building it clears the store and stores one epbs_dimtype row
        // per DimTypeEnum, which the dtypeid.type check below reads.
        new ModelData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_model");
        FormView view = FormHost.open(parameter);
        view.getModel().setValue("number", "M2");
        view.getModel().setValue("srcappnum", "EMR");
        view.invokeOperation("save");

        Object modelId = view.getModel().getValue("id");
        // Filtering by the new model's id leaves out the dimensions ModelData built for model M1.
        List<DynamicObject> dims = RowPaths.filter("epbs_dimension", new QFilter("model", "=", modelId).toArray());
        assertEquals(DefaultDimensionEnum.values().length, dims.size());
        for (DefaultDimensionEnum value : DefaultDimensionEnum.values()) {
            // A dimension is matched to each enum value by number, and get() fails the test if one
            // is missing.
            DynamicObject dim = dims.stream().filter(d -> value.getNumber().equals(d.getString("number"))).findFirst().get();
            assertEquals("1", dim.getString("issysdimension"));
            // The path dtypeid.type reads the type value of the referenced dimension type row.
            assertEquals(value.getType().getValue(), dim.getString("dtypeid.type"));
        }
        List<String> logs = MemoryStore.get().rows("epbs_operationlog").stream().map(l -> l.getString("message")).collect(Collectors.toList());
        assertEquals(DefaultDimensionEnum.values().length, logs.size());
        // Only the first log is checked by content, and it must mention the first enum value's
        // number.
        assertTrue(logs.get(0).contains(DefaultDimensionEnum.values()[0].getNumber()));

        // The second save on the same view updates the existing model, and the count check shows
        // no further dimensions are created.
        view.invokeOperation("save");
        assertEquals(DefaultDimensionEnum.values().length, RowPaths.filter("epbs_dimension", new QFilter("model", "=", modelId).toArray()).size());
    }
}

/*
 * Tests emr_dimension_list. Opened with a model id, it lists only that model's Entity and Product
 * dimensions, leaving out the model's Period dimension and an Entity dimension that has no model.
 * Selecting Product and pressing OK closes the list and returns a list of AuthSetDetailBean
 * records.
 */
package kd.epm.emr.formplugin.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.list.ListView;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

class DimensionListPluginTest {

    @Test
    void listsEntityAccountAndCustomDimensionsOfTheModelAndPickedRowsBecomeAuthSetRecords() {
        ModelData data = new ModelData();
        // Period belongs to the same model, so leaving it out can only be due to its dimension
        // type.
        ModelData.row("epbs_dimension", "Period", "model", data.id("model"), "dtypeid", data.id("typePeriod"));
        // This Entity row has a type but no model, so leaving it out shows the list filters by
        // model as well as by type.
        ModelData.row("epbs_dimension", "Entity", "dtypeid", data.id("typeEntity"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_dimension_list");
        parameter.setCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID, data.id("model"));
        ListView list = (ListView) FormHost.open(parameter);
        // Only numbers are compared, in the order Entity then Product.
        assertEquals(Arrays.asList("Entity", "Product"), list.getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList()));

        list.select(data.id("Product"));
        list.getControl("btnok").click();
        assertTrue(list.isClosed());
        @SuppressWarnings("unchecked")
        AuthSetDetailBean record = ((List<AuthSetDetailBean>) list.getReturnData()).get(0);
        // The returned record points at epbs_member, carries the dimension number, and carries the
        // stored name "name of Product".
        assertEquals(Arrays.asList("epbs_member", "Product", "name of Product"),
                Arrays.asList(record.getEntityNumber(), record.getDimNumber(), record.getDimName()));
    }
}

/*
 * For both the business-model relation form and the relation select form, opening with a model id
 * and setting the dimension to Product makes the member button open emr_memberf7. Its tree holds
 * only Product's root, P1, P2 and ProductNone. Choosing P2 and confirming writes the member
 * reference and its name back into the opener.
 */
package kd.epm.emr.formplugin.bizmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

class RelationFormsMemberPickerTest {

    @ParameterizedTest
    @ValueSource(strings = {"emr_bizmodel_relation", "emr_relation_select"})
    void pickerIsLimitedToTheModelAndDimensionAndItsChoiceFillsTheForm(String formId) {
        ModelData data = new ModelData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The model id travels as a custom parameter under KEY_MODEL_ID, the same key the other
        // form tests use.
        parameter.setCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID, data.id("model"));
        FormView view = FormHost.open(parameter);
        view.getModel().setValue("dimension", data.id("Product"));

        view.getControl("btn_member").click();
        FormView picker = view.lastShownForm();
        assertEquals("emr_memberf7", picker.getFormShowParameter().getFormId());
        // No Entity member appears in the expected list, which shows the picker is limited to the
        // chosen dimension and not only to the model.
        assertEquals(Arrays.asList(data.id("ProductRoot") + "", data.id("P1") + "", data.id("P2") + "", data.id("ProductNone") + ""), ModelData.treeMemberIds(picker));

        ModelData.choose(picker, data.id("P2"));
        picker.getControl("btn_sure").click();
        // The stored value is the member id, a colon, then the id of the member's view, for
        // example P2's id followed by ProductView's id.
        assertEquals(data.id("P2") + ":" + data.id("ProductView"), view.getModel().getValue("members"));
        // ModelData names every row "name of" plus its number, so P2's display name is "name of
        // P2".
        assertEquals("name of P2", view.getModel().getValue("membernames"));
    }
}

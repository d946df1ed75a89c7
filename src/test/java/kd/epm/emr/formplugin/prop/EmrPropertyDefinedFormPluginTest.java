/*
 * Tests emr_propertydefined's member button. With no reference dimension set, it shows a tip
 * asking for a dimension and opens nothing. With Entity set, the picker lists only Entity's root,
 * E1, E2 and EntityNone, and choosing E1 and E2 writes their names joined by a comma.
 */
package kd.epm.emr.formplugin.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

class EmrPropertyDefinedFormPluginTest {

    @Test
    void pickerIsLimitedToTheReferenceDimensionAndNoneChosenGivesATip() {
        ModelData data = new ModelData();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_propertydefined");
        parameter.setCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID, data.id("model"));
        FormView view = FormHost.open(parameter);

        view.getControl("btn_member").click();
        // No reference dimension has been set yet, so the button stops at a tip asking for a
        // dimension.
        assertEquals("请选择维度。", view.lastMessage("tip"));
        assertNull(view.lastShownForm());

        view.getModel().setValue("refdimension", data.id("Entity"));
        view.getControl("btn_member").click();
        FormView picker = view.lastShownForm();
        // The picker holds only Entity's members, none from Product.
        assertEquals(Arrays.asList(data.id("EntityRoot") + "", data.id("E1") + "", data.id("E2") + "", data.id("EntityNone") + ""), ModelData.treeMemberIds(picker));
        ModelData.choose(picker, data.id("E1"), data.id("E2"));
        picker.getControl("btn_sure").click();
        // The names are joined by a comma with no space, in the order chosen.
        assertEquals("name of E1,name of E2", view.getModel().getValue("membernames"));
    }
}

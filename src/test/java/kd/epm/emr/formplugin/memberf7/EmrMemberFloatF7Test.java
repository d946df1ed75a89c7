/*
 * Tests the float options of the member picker for model M1's Product dimension. With float and
 * float-add-new set on the parameter, the picker opens with its float box ticked and an enabled
 * parent field. Confirming requires a parent chosen from the selected members other than the none
 * member. Removing the parent's row, or unticking the options, clears or hides the parent.
 */
package kd.epm.emr.formplugin.memberf7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

class EmrMemberFloatF7Test {

    /**
     * Float and float-add-new are both set on the parameter before NewF7Utils builds the show
     * parameter.
     */
    private static FormView openFloatPicker(ModelData data) {
        EmrMemberF7Parameter parameter = new EmrMemberF7Parameter(data.id("model"), data.id("Product"));
        parameter.setFloat(true);
        parameter.setFloatAddNew(true);
        return FormHost.open(NewF7Utils.newShowParameter(parameter));
    }

    @Test
    void includeNewNeedsAParentChosenAmongTheSelectedMembers() {
        ModelData data = new ModelData();
        FormView picker = openFloatPicker(data);
        assertEquals(Boolean.TRUE, picker.getModel().getValue("chkfloat"));
        assertTrue(picker.isVisible("chkaddnew") && picker.isVisible("parent") && picker.isEnabled("parent"));

        picker.getControl("btn_sure").click();
        // With no parent chosen, confirming shows a tip asking for the parent of new members, and
        // the picker stays open.
        assertEquals("请选择新增成员的上级成员。", picker.lastMessage("tip"));
        assertFalse(picker.isClosed());

        picker.getControl("parent").click();
        // With no members selected yet, the parent button shows a tip asking for one dimension
        // member other than the none member, and opens no form.
        assertEquals("请选择一个维度成员（不包含不区分成员）。", picker.lastMessage("tip"));
        assertNull(picker.lastShownForm());

        ModelData.choose(picker, data.id("P1"), data.id("ProductNone"));
        picker.getControl("parent").click();
        FormView parentPicker = picker.lastShownForm();
        // P1 and ProductNone are both selected, but the parent picker offers only P1, so the none
        // member is filtered out.
        assertEquals(Collections.singletonList(data.id("P1") + ""), ModelData.treeMemberIds(parentPicker));
        ModelData.choose(parentPicker, data.id("P1"));
        parentPicker.getControl("btn_sure").click();
        assertEquals(data.id("P1"), ((DynamicObject) picker.getModel().getValue("parent")).getLong("id"));

        picker.getControl("btn_sure").click();
        assertTrue(picker.isClosed());
        // The result still holds both selected members, ProductNone included; only the parent
        // choice excludes it.
        assertEquals(2, ((MultiF7Result) picker.getReturnData()).getSelectedMemberList().size());
    }

    @Test
    void removingTheParentRowOrUntickingFloatClearsTheParent() {
        ModelData data = new ModelData();
        FormView picker = openFloatPicker(data);
        ModelData.choose(picker, data.id("P1"));
        picker.getModel().setValue("parent", data.id("P1"));
        ((EntryGrid) picker.getControl("entryentity")).selectRows(0);
        picker.getControl("btn_remove").click();
        assertNull(picker.getModel().getValue("parent"));
        assertEquals(0, picker.getModel().getEntryRowCount("entryentity"));

        picker.getModel().setValue("chkaddnew", false);
        assertFalse(picker.isEnabled("parent"));
        picker.getModel().setValue("chkfloat", false);
        // Unticking float also unticks add-new, and both the add-new box and scope become hidden.
        assertEquals(Boolean.FALSE, picker.getModel().getValue("chkaddnew"));
        assertFalse(picker.isVisible("chkaddnew") || picker.isVisible("scope"));
    }
}

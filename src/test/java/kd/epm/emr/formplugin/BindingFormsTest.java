/*
 * Opens forms by id through FormHost and checks that each one attaches the expected plugin class
 * as its first plugin and registers its view under a page id. Two further tests check specific
 * forms. One opens the member tree part for a dimension built by ModelData, which clears the
 * memory store first. The other checks that the dimension manager list shows its icon control.
 */
package kd.epm.emr.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;

class BindingFormsTest {
    /**
     * Each CSV row pairs a form id with the fully qualified name of the plugin class that the
     * form's first plugin must have. The check compares name strings, so a mistyped class name
     * fails as an assertion and not at compile time.
     */
    @ParameterizedTest
    @CsvSource({
        "emr_basemember, kd.epm.emr.formplugin.EmrBaseMemberFormPlugin",
        "emr_member, kd.epm.emr.formplugin.EmrMemberFormPlugin",
        "emr_dimension_edit, kd.epm.emr.formplugin.EmrDimensionEditPlugin",
        "emr_dimension_form, kd.epm.emr.formplugin.EmrDimensionFormPlugin",
        "emr_dimension_view, kd.epm.emr.formplugin.EmrDimensionViewFormPlugin",
        "emr_viewgpmember_list, kd.epm.emr.formplugin.EmrViewGpMemberListPlugin",
        "emr_viewtree_f7, kd.epm.emr.formplugin.EmrViewTreeListF7Plugin",
        "emr_bizmodel_domain, kd.epm.emr.formplugin.bizmodel.EmrBizModelDomainFormPlugin",
        "emr_bizmodel_manager, kd.epm.emr.formplugin.bizmodel.EmrBizModelManagerListPlugin",
        "emr_bizmodel_muitl, kd.epm.emr.formplugin.bizmodel.EmrBizModelMuitlFormPlugin",
        "emr_bizmodel_priority, kd.epm.emr.formplugin.bizmodel.EmrBizModelPriorityFormPlugin",
        "emr_bizmodel_uniquecheck, kd.epm.emr.formplugin.bizmodel.EmrBizModelUniquecheckFormPlugin",
        "emr_dimselect, kd.epm.emr.formplugin.bizmodel.EmrDimSelectFormPlugin",
        "emr_periodview, kd.epm.emr.formplugin.dimension.EmrPeriodViewFormPlugin",
        "emr_yearmember_add, kd.epm.emr.formplugin.dimension.EmrYearMemberAddFormPlugin",
        "emr_periodmember, kd.epm.emr.formplugin.member.EmrPeriodMemberFormPlugin",
        "emr_memberf7_list, kd.epm.emr.formplugin.memberf7.EmrMemberListF7",
        "emr_memberf7_range, kd.epm.emr.formplugin.memberf7.EmrMemberRangeF7",
        "emr_memberf7_selected, kd.epm.emr.formplugin.memberf7.EmrMemberSelectedF7",
        "emr_memberf7_tree, kd.epm.emr.formplugin.memberf7.EmrMemberTreeF7",
        "emr_memberf7_treerange, kd.epm.emr.formplugin.memberf7.EmrMemberTreeRangeF7",
        "emr_periodmemberf7_list, kd.epm.emr.formplugin.memberf7.EmrPeriodMemberListF7",
        "emr_periodmemberf7_range, kd.epm.emr.formplugin.memberf7.EmrPeriodMemberRangeF7",
        "emr_periodmemberf7_selected, kd.epm.emr.formplugin.memberf7.EmrPeriodMemberSelectedF7",
        "emr_periodmemberf7_tree, kd.epm.emr.formplugin.memberf7.EmrPeriodMemberTreeF7",
        "emr_periodmemberf7_treerange, kd.epm.emr.formplugin.memberf7.EmrPeriodMemberTreeRangeF7",
        "emr_model_list, kd.epm.emr.formplugin.model.EmrModelListPlugin",
        "emr_propertydefined_list, kd.epm.emr.formplugin.prop.EmrPropertyDefinedListPlugin",
        "emr_tplversionlist, kd.epm.emr.formplugin.template.TplVersionListPlugin",
        "emr_tplversionedit, kd.epm.emr.formplugin.template.TplVersionEditPlugin",
        "epbs_template_seqsetting, kd.epm.emr.formplugin.template.AbstractSeqSettingPlugin",
        "emr_seqarealist, kd.epm.emr.formplugin.template.AbstractSeqAreaListPlugin",
    })
    void bindingFormOpensWithItsPlugin(String formId, String pluginClass) {
        // The parameter carries only the form id, with no model id or custom parameters, so every
        // listed form must open without them.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        FormView view = FormHost.open(parameter);
        // Only the plugin at index 0 is checked, so other plugins on the same form do not affect
        // the result.
        assertEquals(pluginClass, view.getPlugins().get(0).getClass().getName());
        // The view must have a page id, and FormHost.findView must return this same instance
        // (identity, not equals), which shows the host registered the view it opened.
        assertTrue(view.getFormShowParameter().getPageId() != null && FormHost.findView(view.getPageId()) == view);
    }

    @org.junit.jupiter.api.Test
    void memberTreePartListsTheDimensionsMembers() {
        // The constructor clears the store and builds model M1 with an Entity dimension (E1, E2)
        // and a Product dimension (P1, P2), each under a root member and with a none member.
        ModelData data = new ModelData();
        // The show parameter comes from NewF7Utils for model M1 and the Product dimension, and its
        // form id is then replaced so the tree part opens on its own.
        FormShowParameter parameter = kd.epm.epbs.business.member.f7.NewF7Utils.newShowParameter(
                new kd.epm.emr.business.model.f7.EmrMemberF7Parameter(data.id("model"), data.id("Product")));
        parameter.setFormId("emr_memberf7_tree");
        // P2 is a child of Product's root, so its id as a string must be among the tree's node
        // ids; only membership is checked, not order.
        assertTrue(ModelData.treeMemberIds(FormHost.open(parameter)).contains(String.valueOf(data.id("P2"))));
    }

    @org.junit.jupiter.api.Test
    void dimensionManagerListShowsIcons() {
        // No model data is created, so the dimension manager list opens with nothing but its form
        // id.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_dimensionmanager");
        FormView view = FormHost.open(parameter);
        // The control checked is the one named by DimensionManagerListPlugin.KEY_ICON.
        assertTrue(view.isVisible(kd.epm.epbs.formplugin.model.DimensionManagerListPlugin.KEY_ICON));
    }
}

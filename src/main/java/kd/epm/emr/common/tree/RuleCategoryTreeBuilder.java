package kd.epm.emr.common.tree;

import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.common.tree.SimpleDynamicTreeBuilder;

/**
 * The rule category tree: the categories (emr_rule_category) under the context's filters, in their sequence, linked
 * by parent. The context's focus and filters are kept; the categories are read whatever entity the context names.
 */
public class RuleCategoryTreeBuilder extends SimpleDynamicTreeBuilder<DynamicTreeContext> {
    private static final String CATEGORY_ENTITY = "emr_rule_category";

    public RuleCategoryTreeBuilder(DynamicTreeContext context) {
        super(categoryContext(context));
    }

    private static DynamicTreeContext categoryContext(DynamicTreeContext context) {
        // A new context is built and the given one is left unchanged; only its filters and focus
        // id are carried over.
        DynamicTreeContext categories = new DynamicTreeContext(CATEGORY_ENTITY);
        categories.setqFilters(context.getqFilters());
        categories.setFocusTreeId(context.getFocusTreeId());
        // Replaces any order the caller asked for, so sibling categories always come in sequence.
        categories.setOrderby("sequence");
        return categories;
    }
}

/*
 * Reads two custom parameters from a form's show parameter. One names a tree builder class, which
 * is created by reflection and handed the tree context. The other holds a serialized context,
 * which is turned back into an object. Both picker plugins call getCtx first and pass its result
 * to getTreeBuilder, so the builder always receives the restored context.
 */
package kd.epm.emr.formplugin.template.f7;

import kd.bos.form.IFormView;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.SimpleDynamicTreeBuilder;
import kd.epm.epbs.common.tree.TreeContext;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.ReflectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 公共通用树F7公共支撑
 */
public class CommonLeftTreeF7Helper {
    public static final String TREE_BUILDER_CLASSNAME = "treeBuilderClassName";
    public static final String CONTEXT_CACHE = "contextcache";

    /**
     * 构建树节点构造对象
     */
    public static AbstractTreeBuilder getTreeBuilder(IFormView view, TreeContext treeContext) {
        String builderStr = (String) view.getFormShowParameter().getCustomParam(TREE_BUILDER_CLASSNAME);
        // A null or empty parameter falls back to SimpleDynamicTreeBuilder, so callers get a
        // builder even when the form was opened without naming one.
        if (StringUtils.isEmpty(builderStr)) {
            builderStr = SimpleDynamicTreeBuilder.class.getName();
        }
        AbstractTreeBuilder builder = (AbstractTreeBuilder) ReflectUtils.newInstance(builderStr);
        builder.setContext(treeContext);
        return builder;
    }

    public static <T extends TreeContext> T getCtx(IFormView view) {
        String ctx = (String) view.getFormShowParameter().getCustomParam(CONTEXT_CACHE);
        // The cast to T is unchecked, so a context of the wrong class only fails with
        // ClassCastException where the caller assigns it to a concrete type.
        return (T) ObjectSerialUtil.deSerializedBytes(ctx);
    }
}

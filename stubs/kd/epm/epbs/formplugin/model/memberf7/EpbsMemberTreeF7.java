// Replacement for the base module's member picker part: the tree of the members the picker's parameter allows.
package kd.epm.epbs.formplugin.model.memberf7;

import java.util.EventObject;

import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.ShowTypeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.common.tree.SimpleDynamicTreeBuilder;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.member.f7.face.IMemberF7Parameter;

public class EpbsMemberTreeF7 extends AbstractBaseFormPlugin implements IMemberF7Parameter {
    public static final String KEY_TREE = "membertree";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        MemberF7Parameter parameter = loadF7Parameter(getView(), getPageCache());
        if (parameter != null) {
            TreeView tree = getControl(KEY_TREE);
            new SimpleDynamicTreeBuilder<>(treeContext(parameter)).buildTree(tree);
        }
    }

    /** The members of the parameter's dimension under its filters, in its order, shown as it says. */
    protected DynamicTreeContext treeContext(MemberF7Parameter parameter) {
        EpbsModelCache model = EpbsModelCacheHelper.get(parameter.getModelId());
        DimensionBean dim = model.getDimensionById(parameter.getDimensionId());
        DynamicTreeContext context = new DynamicTreeContext(model.getMemberEntity(dim.getId()));
        context.setSelectFields("id,number,name,parent");
        context.setqFilters(parameter.memberFilters().toArray(new QFilter[0]));
        context.setOrderby(parameter.getOrderBy());
        context.setRootName(dim.getName());
        context.setShowTypeEnum(ShowTypeEnum.getShowTypeByValue(parameter.getShowType()));
        return context;
    }
}

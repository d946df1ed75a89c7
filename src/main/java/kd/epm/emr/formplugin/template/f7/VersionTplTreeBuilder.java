/*
 * Variant of the template tree builder that loads template records through
 * TemplateVersionHelper.versionControlFilter, with the context's entity filter, instead of
 * querying by a reference field. The records are added to the same parent-keyed map that
 * queryTreeNode built from the categories.
 */
package kd.epm.emr.formplugin.template.f7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.common.tree.TreeBuilderUtils;

import org.apache.commons.lang3.StringUtils;

public class VersionTplTreeBuilder extends TplTreeBuilder {

	public VersionTplTreeBuilder(TplTreeF7Context cxt) {
		super(cxt);
	}

	public VersionTplTreeBuilder() {
	}

	@Override
	protected void createTemplateEntityTree(Map<String, List<TreeNode>> map) {
		String tplEntityNumber = _cxt.getTplEntityNumber();

		if (StringUtils.isNotEmpty(tplEntityNumber) && !tplEntityNumber.equals(_cxt.getBaseEntityId())) {
			versionControl(tplEntityNumber).forEach(dy -> {
				// The templatecatalog value becomes the parent id, so each template lands under
				// its category; the visible text follows the context's show type and the long text
				// is "number name".
				TreeNode treeNode = new TreeNode(dy.getString("templatecatalog"), dy.getString("id"),
						TreeBuilderUtils.getShowText(_cxt.getShowTypeEnum(), dy));
				treeNode.setLongText(dy.getString("number") + " " + dy.getString("name"));
				treeNode.setData(tplEntityNumber);
				map.computeIfAbsent(treeNode.getParentid(), k -> new ArrayList<>()).add(treeNode);
			});
		}
	}

	// 版本控制
	protected Collection<DynamicObject> versionControl(String entityNumber) {
		QFilter qf = _cxt.getEntityQfilter();
		// A null filter is passed on as a null array rather than an empty one.
		return TemplateVersionHelper.versionControlFilter(entityNumber, qf == null ? null : qf.toArray());
	}

}

/*
 * Builds a tree of category nodes grouped by parent id, then hangs records of a second, template
 * entity under those categories. queryTreeNode first fills the map from the context's base entity,
 * then createTemplateEntityTree adds template rows whose category reference points at any node
 * already loaded. Each parent's list is then passed to recursionTree, and when nothing was found
 * the tree root is hidden. fillTreeNode is the shared query step and tags every node with the
 * entity number it came from, so callers can tell categories from templates.
 */
package kd.epm.emr.formplugin.template.f7;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.tree.SimpleDynamicTreeBuilder;
import kd.epm.epbs.common.tree.TreePropEnum;
import kd.epm.epbs.common.util.IDUtils;

import org.apache.commons.lang3.StringUtils;

public class TplTreeBuilder extends SimpleDynamicTreeBuilder<TplTreeF7Context> {

	public TplTreeBuilder(TplTreeF7Context cxt) {
		super(cxt);
	}

	public TplTreeBuilder() {
	}

	@Override
	protected Map<String, List<TreeNode>> queryTreeNode() {
		Map<String, List<TreeNode>> map = new LinkedHashMap<>();
		fillTreeNode(map, _cxt.getBaseEntityId(), _cxt.getSelectFields(), _cxt.getqFilters(), _cxt.getOrderby());
		createTemplateEntityTree(map);
		if (!map.isEmpty()) {
			// Iterates over a copy of the key set, so changes made to map during the pass do not
			// disturb the loop.
			new ArrayList<>(map.keySet()).forEach(parentId -> recursionTree(map.get(parentId), map));
		} else {
			_cxt.addTreeBooleanProp(false, TreePropEnum.TREEVIEW_RootVisible);
		}
		return map;
	}

	protected void createTemplateEntityTree(Map<String, List<TreeNode>> map) {
		String tplEntityNumber = _cxt.getTplEntityNumber();
		// Skipped when no template entity is set or it is the base entity itself, because the base
		// query has then already loaded everything.
		if (StringUtils.isNotEmpty(tplEntityNumber) && !tplEntityNumber.equals(_cxt.getBaseEntityId())) {
			BasedataEntityType dataEntityType = (BasedataEntityType) MetadataServiceHelper
					.getDataEntityType(tplEntityNumber);
			// Takes the first basedata field of the template entity that refers to the base
			// entity; if several such fields exist, only that first one links templates to
			// categories.
			Optional<IDataEntityProperty> first = dataEntityType.getProperties().stream().filter(e -> {
				return e instanceof BasedataProp
						&& ((BasedataProp) e).getBaseEntityId().equals(_cxt.getBaseEntityId());
			}).findFirst();
			if (first.isPresent()) {
				BasedataProp prop = (BasedataProp) first.get();
				// For a field named "catalog" this gives "catalog_id", selected as parent so each
				// template row becomes a child of its category node.
				String cateId = prop.getName() + "_id";
				String number = prop.getNumberProp();
				String name = prop.getDisplayProp();
				StringJoiner fileds = new StringJoiner(",").add("id").add(cateId + " as parent")
						.add(number + " as number").add(name + " as name");
				// Ids of every node loaded so far, which at this point are only the base entity
				// nodes, so only templates under a loaded category are fetched.
				List<Long> cateIds = map.values().stream().flatMap(e -> e.stream())
						.map(e -> IDUtils.toLong(e.getId())).collect(Collectors.toList());
				fillTreeNode(map, tplEntityNumber, fileds.toString(), new QFilter[] { new QFilter(cateId, "in",cateIds ) }, null);
			}
		}
	}

	protected void fillTreeNode(Map<String, List<TreeNode>> map, String entityNumber, String fields, QFilter[] qf,
			String orderBy) {
		try (DataSet ds = QueryServiceHelper.queryDataSet("q$" + entityNumber, entityNumber, fields, qf, orderBy)) {
			ds.iterator().forEachRemaining(row -> {
				TreeNode treeNode = newTreeNode(row);
				treeNode.setData(entityNumber);
				// Groups nodes by parent id; nodes with the same parent keep the order the query
				// returned them in.
				map.computeIfAbsent(treeNode.getParentid(), k -> new ArrayList<>()).add(treeNode);
			});
		}
	}

}

/*
 * Keeps a model's template catalog tree in the store through the platform's query, load, save and
 * delete helpers, behind one shared stateless instance. Catalogs are rows of the given entity tied
 * to a model and a parent, and the root is the catalog with no parent. New catalogs take the next
 * sequence among their siblings, and two catalogs can trade places by swapping sequences.
 */
package kd.epm.emr.business.template.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.template.service.ITemplateCatalogService;

public class TemplateCatalogServiceImpl implements ITemplateCatalogService {
    private static final TemplateCatalogServiceImpl INSTANCE = new TemplateCatalogServiceImpl();

    public static TemplateCatalogServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void createCatalogRoot(String entity, Long modelId) {
        QFilter[] root = {new QFilter("model", "=", modelId), new QFilter("parent", "=", null)};
        // A root is made only when the model has no catalog with a null parent, so calling this
        // again does nothing.
        if (!QueryServiceHelper.exists(entity, root)) {
            DynamicObject catalog = BusinessDataServiceHelper.newDynamicObject(entity);
            catalog.set("model", modelId);
            catalog.set("number", "root");
            catalog.set("name", "模板分类");
            catalog.set("sequence", 0);
            SaveServiceHelper.save(new DynamicObject[]{catalog});
        }
    }

    @Override
    public void deleteCatalog(String catalogEntity, List<Long> ids, String templateEntity) {
        // Templates filed directly in the listed catalogs are deleted first, then the catalogs;
        // only the listed ids are removed.
        DeleteServiceHelper.delete(templateEntity, new QFilter[]{new QFilter("templatecatalog", "in", ids)});
        DeleteServiceHelper.delete(catalogEntity, new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public int getCurrentSequence(String entity, Long modelId, Long parentId) {
        DynamicObject max = QueryServiceHelper.queryOne(entity, "max(sequence) as maxSequence",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("parent", "=", parentId)});
        // No children gives a null maximum and so 1; children at 1, 2 and 5 give 6.
        return max == null || max.get("maxSequence") == null ? 1 : max.getInt("maxSequence") + 1;
    }

    @Override
    public void swapCatalogSeq(String entity, Long id1, Long id2) {
        DynamicObject first = BusinessDataServiceHelper.loadSingle(id1, entity);
        DynamicObject second = BusinessDataServiceHelper.loadSingle(id2, entity);
        // The first value is held aside before it is overwritten; sequences 3 and 7 become 7 and
        // 3, saved in one call.
        Object sequence = first.get("sequence");
        first.set("sequence", second.get("sequence"));
        second.set("sequence", sequence);
        SaveServiceHelper.save(new DynamicObject[]{first, second});
    }
}

package kd.epm.emr.business.template.service;

import java.util.List;

/** The catalog tree of a model's templates. */
public interface ITemplateCatalogService {
    /** Makes the model's root catalog when it has none. */
    void createCatalogRoot(String entity, Long modelId);

    /** Deletes the catalogs and the templates in them. */
    void deleteCatalog(String catalogEntity, List<Long> ids, String templateEntity);

    /** The sequence for a new catalog under the parent: the highest of its children + 1. */
    int getCurrentSequence(String entity, Long modelId, Long parentId);

    /**
     * Exchanges the sequence values of the two catalogs.
     */
    void swapCatalogSeq(String entity, Long id1, Long id2);
}

// Replacement for the base module's relation data query service: the entity that holds the rows of relation models, and their id field.
package kd.epm.epbs.business.relation;

public interface IRdQueryService {
    String ID_FIELD = "id";
    /** The entity holding the rows of every relation model: model, bizmodel and one property per field. */
    String DATA_ENTITY = "epbs_relationdata";
}

// Stand-in for the host platform's show-form helper: the parameter of a list form of an entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    /** A list of the entity's rows, opened as a picker when isLookUp. */
    public static ListShowParameter createShowListForm(String entity, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(isLookUp);
        return parameter;
    }
}

// Replacement for the base module's dynamic page support: the page a view shows and the elements added to it.
package kd.epm.epbs.formplugin.pageinteraction;

import kd.bos.form.IFormView;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;

public interface DynamicPage {
    default void setPage(IFormView view, Page page) {
        view.addService(Page.class, page);
    }

    /** The page the view shows; an empty one before any. */
    default Page getPage(IFormView view) {
        Page page = view.getService(Page.class);
        return page == null ? new Page() : page;
    }

    default Element getDynamicElememt(String name, String sign, String entity, Class<? extends Element> type) {
        try {
            return type.getConstructor(String.class, String.class, String.class).newInstance(name, sign, entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

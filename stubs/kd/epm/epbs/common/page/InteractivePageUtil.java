// Replacement for the base module's page helpers: the page id a child form is shown under, kept in the opener's page cache.
package kd.epm.epbs.common.page;

import java.util.UUID;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public final class InteractivePageUtil {
    private static final String PAGE_ID = "pageid_";

    private InteractivePageUtil() {
    }

    /** The page id kept for this form, made (and kept) when there is none and one is asked for. */
    public static String getPageIdAndCache(IPageCache pageCache, String formId, boolean create) {
        String pageId = pageCache.get(PAGE_ID + formId);
        if (pageId == null && create) {
            pageId = UUID.randomUUID().toString().replace("-", "");
            pageCache.put(PAGE_ID + formId, pageId);
        }
        return pageId;
    }

    /** The page of this form: the view itself when it is that form, else its shown child of that form, else null. */
    public static IFormView findPage(IFormView view, String formId) {
        if (formId == null || formId.equals(view.getFormShowParameter().getFormId())) {
            return view;
        }
        String pageId = getPageIdAndCache(view.getService(IPageCache.class), formId, false);
        return pageId == null ? null : view.getView(pageId);
    }

    /** Closes the shown child of this form, if it is open. */
    public static void closePage(IFormView view, String formId) {
        IFormView page = formId.equals(view.getFormShowParameter().getFormId()) ? null : findPage(view, formId);
        if (page != null) {
            page.close();
        }
    }
}

// Replacement for the base module's main page: messages to the open sub-page of a form, whose plug-ins deal with them.
package kd.epm.epbs.formplugin.pageinteraction;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.epm.epbs.common.page.InteractivePageUtil;

public interface MainPage {
    /** A message from another page; a main page that takes none leaves it. */
    default void dealMsg(CommandParam param) {
    }

    /** To the plug-ins of the target form's page when it is open; nothing happens otherwise. */
    default void sendMsg(IFormView view, CommandParam param) {
        if (param.getToFormId() == null) {
            return;
        }
        IFormView page = InteractivePageUtil.findPage(view, param.getToFormId());
        if (page instanceof FormView && page != view) {
            for (IFormPlugin p : ((FormView) page).getPlugins()) {
                if (p instanceof MainPage) {
                    ((MainPage) p).dealMsg(param);
                }
            }
        }
    }
}

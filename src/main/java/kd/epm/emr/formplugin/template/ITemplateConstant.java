/*
 * Collects string keys for the template page's buttons, catalog tree, history options and a
 * callback. checkModelOp groups eight of the button keys into one set for membership checks.
 */
package kd.epm.emr.formplugin.template;

import com.google.common.collect.Sets;

import java.util.Set;

public interface ITemplateConstant {
    String  FP_FROMREPORT = "fromReport";
    String BTN_OPENREPORT = "btn_openreport";
    String TEMPLATECATALOG_TREE = "templatecatalogtree";
    String BTN_ADDTEMPLATE = "btn_addtemplate";
    String  BTN_DELTEMPLATE = "btn_deltemplate";
    String  BTN_VERSION = "btn_version";
    String  BTN_REFRESH = "btn_refresh";
    String  BTN_SHOWHISTORY = "btn_showhistory";
    String  BTN_HIDEHISTORY = "btn_hidehistory";
    String  CallBack_OpenTemplateProcessPage = "openTemplateProcessPage";


    String BTN_ADDNEW = "btn_addnew";
    String BTN_DELETE = "btn_delete";
    String BTN_MODIFY = "btn_modify";
    String BTN_UP = "btn_up";
    String BTN_DOWN = "btn_down";
    String TREE_CHECK_BOX = "treecheckbox";
    String SHOWHISTORY = "showhistory";
    String SHOWHISTORY_IDS = "showhistory_ids";


    /**
     * Holds the three template buttons (add, delete, version) and the five entry buttons (add,
     * delete, modify, up, down) in a Guava-built HashSet.
     */
    Set<String> checkModelOp = Sets.newHashSet(BTN_ADDTEMPLATE, BTN_DELTEMPLATE, BTN_VERSION,BTN_ADDNEW, BTN_DELETE, BTN_MODIFY, BTN_UP, BTN_DOWN);
}

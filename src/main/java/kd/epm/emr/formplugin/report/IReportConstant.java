/*
 * Shared string keys for the report pages: control and button keys, font classes for the show-more
 * and refresh icons, page cache key parts and the resource project name, plus a helper that builds
 * composite cache keys.
 */
package kd.epm.emr.formplugin.report;

public interface IReportConstant {

    String SHOWMORE_FONTCLASS = "kdfont kdfont-shouqi7";
    String SHOWLESS_FONTCLASS = "kdfont kdfont-zhankai4";
    String REFRESH_FONTCLASS = "kdfont kdfont-shuaxin4";
    String REFRESH_CURRENTPAGE = "refresh_currentpage";
    String FIELDSETPANELAP = "fieldsetpanelap";
    String MOREFIELDSETPANEL = "morefieldsetpanel";
    String SHOW_MORE = "show_more";
    String SHOW_LESS = "show_less";
    String BTN_SAVE = "btn_save";
    String BTN_REFRESH = "btn_refresh";
    String HAS_DISPLAY_MORE = "has_display_more";
    String SEPARATOR_SIGN = "!";
    String IS_MODIFY = "is_modify";
    String REPORT_TAB = "reporttab";
    String tabkey_selected = "tabkey_selected";

    String SEPARATOR_SIGN_CACHE = "|";
    String DIMNUM_SIGN = "dimnum";
    String VIEWID_SIGN = "viewid";
    String MEMBERID_SIGN = "memberid";
    String SHOWMESSAGE_FP = "showmessage";
    /**
     * Resource project name passed to ResManager.loadKDString, for example by ShowMessagePlugin.
     */
    String EPM_EPBS_FORMPLUGIN = "epm-emr-formplugin";
    String CACHE_UPDATE_VALUE_FAIL = "update_value_fail";


    /**
     * 单元格浮动提示
     */
    String MATCHFLOATORRELATIONAREAINFO = "matchfloatorrelationareainfo";
    /**
     * 导出sheet
     */
    String MATCHAREAINFOSFOREXPORT = "matchareainfosforexport";

    /**
     * Joins sign and suffix with "|"; for example, sign "org" and suffix "viewid" give
     * "org|viewid".
     */
    default String getPageCaheKeyBySign(String sign, String suffix) {
        return String.join(SEPARATOR_SIGN_CACHE, sign, suffix);
    }


}

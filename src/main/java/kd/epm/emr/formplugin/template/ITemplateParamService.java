/*
 * Shows a template parameter form inside the customparam_panel container of the current view. It
 * also fetches custom parameters by sending an operation key to the plugin provider addressed by
 * the same form id. Implementers supply the page cache, and sendMessage and getView are reached
 * through the provider interface.
 */
package kd.epm.emr.formplugin.template;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.epm.epbs.business.spi.IPluginProviderService;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.page.InteractivePageUtil;
import kd.epm.epbs.common.util.EpbsOperationResult;

import org.apache.commons.collections4.MapUtils;

public interface ITemplateParamService extends IPluginProviderService<Object, Map<String, Object>> {
    public static final String CUSTOMPARAM_PANEL = "customparam_panel";

    IPageCache getPageCache();

    /**
     * The form id is both the page shown by showParamsPage and the target of the message sent in
     * getCustomParams.
     */
    default String getFormTemplateParams(){
        return "epbs_template_param_base";
    }

    // 返回要设置的参数
    default Map<String, Object> setCustomParams() {
        return null;
    }

    default Map<String, Object> getCustomParams( String opKey ){
        // Sends the op key in a new context and returns the data of the result as it stands.
        EpbsOperationResult<Map<String, Object>> result = sendMessage(
                getFormTemplateParams(), new EpbsContext(opKey, null));
        return result.getData();
    }

    default void showParamsPage( Map<String, Object> customParams){
        String formId = getFormTemplateParams();
        // Closes any earlier page with this form id first, so the panel holds only one instance.
        InteractivePageUtil.closePage(getView(), formId);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // The page id comes from the page cache helper for this form id.
        showParameter.setPageId( InteractivePageUtil.getPageIdAndCache(getPageCache(), formId, true) );
        showParameter.getOpenStyle().setTargetKey(ITemplateParamService.CUSTOMPARAM_PANEL);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Custom params are copied only when the map is non-empty, so a null map is allowed.
        if (MapUtils.isNotEmpty(customParams))
            showParameter.getCustomParams().putAll(customParams);
        showParameter.setSendToClient(true);
        getView().showForm(showParameter);
    }
}

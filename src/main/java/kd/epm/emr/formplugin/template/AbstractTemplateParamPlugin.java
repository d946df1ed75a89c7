/*
 * Base for a parameter dialog. On new data it calls showCustomParams, and receiveMessage answers a
 * consumer request with a successful result that carries getCustomParams(). Both hooks are empty
 * here, so the data is null unless a subclass overrides them.
 */
package kd.epm.emr.formplugin.template;

import java.util.EventObject;
import java.util.Map;

import kd.epm.epbs.business.spi.IConsumerService;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

/**
 * 参数设置弹出框
 */
public class AbstractTemplateParamPlugin extends AbstractBaseFormPlugin implements IConsumerService<Object, Map<String, Object>> {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showCustomParams();
    }

    @Override
    public EpbsOperationResult<Map<String, Object>> receiveMessage(IContext context) {
        context.getOpKey();
        Map<String, Object> data = this.getCustomParams();
        // The result always reports success. Its data is whatever getCustomParams returns, which
        // is null by default.
        return new EpbsOperationResult<>(true, "success", data);
    }

    /**
     * 根据参数，显示到pages
     */
    protected void showCustomParams() {
        //子类实现
    }

    /**
     * 获取页面上参数的返回map
     *
     * @return Map<String, Object>
     */
    protected Map<String, Object> getCustomParams() {
        //子类实现
        return null;
    }
}

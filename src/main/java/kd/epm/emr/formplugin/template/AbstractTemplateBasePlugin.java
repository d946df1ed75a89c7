/*
 * Keeps a form's template state across events: the template base info T, the multi-sheet template
 * model, the model of the active sheet, and the sheet manager. Each getter first returns its
 * in-memory field, then reads the page cache, then the form's custom show parameter under the same
 * key, and finally falls back to a fresh instance. The cache methods write that state back into
 * getPageCache() as serialized bytes or JSON. getPageCache wraps the platform cache in a proxy and
 * registers it as the view's IPageCache service. pushCache and destory flush that proxy, and
 * destory then puts the original cache service back.
 */
package kd.epm.emr.formplugin.template;

import kd.bos.form.IPageCache;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.IMultiSheetTemplateModel;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.MultiSheetTemplateModel;
import kd.epm.emr.business.template.SpreadDataModelUtil;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModel;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.spread.IMultiSheetTemplateModelSupport;
import kd.epm.emr.common.spread.command.event.SpreadActionListener;
import kd.epm.emr.formplugin.spread.ISheetModelSupplier;
import kd.epm.emr.formplugin.spread.SpreadBasePlugin;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.ReflectUtils;
import kd.epm.epbs.formplugin.IPageCacheProxy;
import kd.epm.epbs.formplugin.ISupportPageCacheProxy;

public class AbstractTemplateBasePlugin<T extends TemplateInfo> extends SpreadBasePlugin implements SpreadActionListener, IMultiSheetTemplateModelSupport<T>, ISheetModelSupplier, ISupportPageCacheProxy {

    /**
     * 服务于 {@link #getTemplateBaseInfo()}
     */
    public Class<T> getTemplateClass() {
        // The class returned here is what getTemplateBaseInfoByCache instantiates when neither the
        // page cache nor the custom parameters hold serialized base info.
        return this.getClazz(0);
    }

    protected T getTemplateBaseInfoByCache() {
        // The page cache wins over the custom show parameter, so once cacheTemplateBaseInfo has
        // run, the parameter passed at open time is no longer read.
        String str = this.getPlugin().getPageCache().get("MULTISHEET_TEMPLATE_INFO");
        if (StringUtils.isEmpty(str)) {
            //拿不到的话就从自定义参数里面找
            str = (String) this.getPlugin().getView().getFormShowParameter().getCustomParam("MULTISHEET_TEMPLATE_INFO");
        }
        T templateBaseInfo;
        // With no serialized data at all, a blank T is built by reflection. getTemplateBaseInfo
        // keeps it in the field but does not write it to the page cache.
        if (StringUtils.isNotEmpty(str)) {
            templateBaseInfo = ObjectSerialUtil.deSerializedBytes(str);

        } else {
            //还是拿不到的话,那当前的子类需要覆盖getTemplateBaseInfo()方法处理
            templateBaseInfo = ReflectUtils.newInstance(getTemplateClass());
        }
        return templateBaseInfo;
    }

    protected IMultiSheetTemplateModel<T> getMultiSheetTemplateModelByCache(boolean needBaseInfo) {
        // Same lookup order as the base info: page cache first, then the custom parameter with the
        // same key.
        String template = this.getPlugin().getPageCache().get("MULTISHEET_TEMPLATE_MODEL");
        if (StringUtils.isEmpty(template)) {
            //拿不到的话就从自定义参数里面找
            template = (String) this.getPlugin().getView().getFormShowParameter().getCustomParam("MULTISHEET_TEMPLATE_MODEL");
        }
        IMultiSheetTemplateModel<T> multiSheetTemplateModel;
        // An empty string leads to a new MultiSheetTemplateModel instance, which is cast to the
        // generic type without a check.
        if (StringUtils.isEmpty(template)) {
            multiSheetTemplateModel = (IMultiSheetTemplateModel<T>) MultiSheetTemplateModel.getInstance();
        } else {
            multiSheetTemplateModel = TemplateModelJSONUtil.parseIMultiSheetTemplateModel(template);
        }
        // Base info is resolved through getTemplateBaseInfo, which may itself fall back to the
        // cache, the parameters or reflection.
        if (needBaseInfo) {
            multiSheetTemplateModel.setTemplateBaseInfo(getTemplateBaseInfo());
        }
        return multiSheetTemplateModel;
    }


    /**
     * 获取当前操作模型的基本信息
     */
    protected T templateBaseInfo = null;

    public T getTemplateBaseInfo() {
        if (this.templateBaseInfo == null) {
            templateBaseInfo = getTemplateBaseInfoByCache();
        }
        return this.templateBaseInfo;
    }

    public void cacheTemplateBaseInfo(T templateBaseInfo) {
        // Stored under the key that getTemplateBaseInfoByCache reads, so a later instance whose
        // field is still empty will deserialize this value.
        this.getPageCache().put("MULTISHEET_TEMPLATE_INFO", toByteSerialized(templateBaseInfo));
    }

    /**
     * 获取多个sheet页的mode
     */
    protected IMultiSheetTemplateModel<T> multiSheetTemplateModel = null;

    public IMultiSheetTemplateModel<T> getMultiSheetTemplateModel() {
        return this.getMultiSheetTemplateModel(false);
    }

    public IMultiSheetTemplateModel<T> getMultiSheetTemplateModel(boolean needBaseInfo) {
        // When the model is already loaded, base info is attached only if it is still missing. The
        // first load with needBaseInfo sets it unconditionally.
        if (this.multiSheetTemplateModel != null) {
            if (needBaseInfo) {
                if (multiSheetTemplateModel.getTemplateBaseInfo() == null) {
                    multiSheetTemplateModel.setTemplateBaseInfo(getTemplateBaseInfo());
                }
            }
        } else {
            this.multiSheetTemplateModel = getMultiSheetTemplateModelByCache(needBaseInfo);
        }
        return this.multiSheetTemplateModel;
    }

    @Override
    public void cacheMultiSheetTemplateModel() {
        this.cacheMultiSheetTemplateModel(false);
    }

    public void cacheMultiSheetTemplateModel(boolean isCacheBaseInfo) {
        // If no getter has loaded the model yet, nothing is written, so calling this first has no
        // effect.
        if (multiSheetTemplateModel != null) {
            this.getPageCache().put("MULTISHEET_TEMPLATE_MODEL", TemplateModelJSONUtil.toJsonMulti(multiSheetTemplateModel));
            if (isCacheBaseInfo) {
                // Base info is also stored under its own key, so getTemplateBaseInfoByCache finds
                // it without parsing the whole model.
                cacheTemplateBaseInfo(multiSheetTemplateModel.getTemplateBaseInfo());
            }
        }
    }


    /**
     * The model of one sheet, resolved once. After that, the same object is returned whatever
     * sheet is active later.
     */
    protected ITemplateModel<T> templateModel = null;
    protected ISheetManager sm;

    public ITemplateModel<T> getTemplateModel() {
        if (this.templateModel != null) {
            return this.templateModel;
        }
        // computeIfAbsent puts a new TemplateModel into the multi-sheet map for an unseen sheet
        // name, so the map changes even before anything is cached. Base info is then set on the
        // sheet model every time this first resolution happens.
        this.templateModel = getMultiSheetTemplateModel().getTemplateModels().computeIfAbsent(getActiveSheet().getSheetName(), f -> TemplateModel.getInstance());
        this.templateModel.setTemplateBaseInfo(getTemplateBaseInfo());
        return this.templateModel;
    }

    public void cacheTemplateModel() {
        if (this.templateModel != null) {
            // The model is stored under the sheet that is active at this call. Passing true also
            // re-caches the base info.
            getMultiSheetTemplateModel().getTemplateModels().put(getActiveSheet().getSheetName(), this.templateModel);
            cacheMultiSheetTemplateModel(true);
        }
    }


    @Override
    public ISheetManager getSheetManager() {
        // Resolution order: the field, the page cache entry, the custom form parameter, then the
        // sheet manager of the current template model. Only the two string sources are parsed
        // through SpreadDataModelUtil.
        if (sm != null) {
            return sm;
        }
        String s = this.getPageCache().get("key_new_spread_model");
        if (StringUtils.isNotEmpty(s)) {
            sm = SpreadDataModelUtil.getSheetManager(s);
        } else {
            s = (String) getFormCustomParam("key_new_spread_model");
            if (StringUtils.isNotEmpty(s)) {
                sm = SpreadDataModelUtil.getSheetManager(s);
            } else {
                sm = getTemplateModel().getSheetManager();
            }
        }
        return sm;
    }

    public void cacheSheetManager() {
        cacheSheetManager(getSheetManager());
    }

    @Override
    public void cacheSheetManager(ISheetManager sheetManager) {
        // A null argument clears both the field and the cache entry. The next getSheetManager then
        // falls back to the custom parameter or the template model.
        if (sheetManager != null) {
            this.sm = sheetManager;
            this.getPageCache().put("key_new_spread_model", SpreadDataModelUtil.toJson(sheetManager));
        } else {
            this.sm = null;
            this.getPageCache().remove("key_new_spread_model");
        }
    }

    /**
     * Built once per instance. proxy keeps the wrapper object so its cache can be flushed and the
     * original cache restored.
     */
    private IPageCache pageCacheProxy = null;
    private IPageCacheProxy.PageCacheProxy proxy;

    @Override
    public IPageCache getPageCache() {
        if (isOpenPageCacheProxy()) {
            if (pageCacheProxy == null) {
                // Registering the proxy as the view's IPageCache service makes other code that
                // asks the view for the page cache use this same proxy.
                IPageCacheProxy.PageCacheProxy proxy = new IPageCacheProxy.PageCacheProxy(super.getPageCache());
                pageCacheProxy = proxy.getProxy();
                this.proxy = proxy;
                this.getView().addService(IPageCache.class, pageCacheProxy);
            }
            return pageCacheProxy;
        }
        // When the proxy is switched off, the platform cache is returned directly and pushCache
        // has nothing to flush.
        return super.getPageCache();
    }

    public void pushCache() {
        forcePushCache();
    }

    protected void forcePushCache() {
        // proxy stays null until getPageCache has built one. The beforeDestroy hook runs before
        // the push so subclasses can write their state into the cache first.
        if (this.proxy != null) {
            beforeDestroy();
            proxy.pushCache();
        }
    }

    protected void beforeDestroy() {
    }

    /**
     * 打开pagecache 代理
     */
    public boolean isOpenPageCacheProxy() {
        // Always true here. A subclass can return false to use the plain page cache.
        return true;
    }

    @Override
    public void destory() {
        // The cache is flushed before the original service is re-registered, so the pushed state
        // goes through the proxy before the view stops using it.
        if (isOpenPageCacheProxy()) {
            if (this.proxy != null) {
                forcePushCache();
                this.getView().addService(IPageCache.class, proxy.getOriginalPageCache());
            }
        }
        super.destory();
    }

}

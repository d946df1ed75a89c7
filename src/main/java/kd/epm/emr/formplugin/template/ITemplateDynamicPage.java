/*
 * Lets a form plugin build dynamic pages from lists of element property maps and bind their
 * values. addArea turns each map into an element through addAreaElement. commomAction then stores
 * and renders the page, enables dragging onto the helper's drop panel, and finally fills in
 * values. Each value comes from initElementValue, falling back to the map's "value" entry, with
 * the helper mapping each element sign to its map.
 */
package kd.epm.emr.formplugin.template;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.epm.emr.formplugin.template.helper.TemplateDynamicPageHelper;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.business.page.model.util.DragUtil;
import kd.epm.epbs.formplugin.EpbsBaseFunction;
import kd.epm.epbs.formplugin.pageinteraction.DynamicPage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public interface ITemplateDynamicPage extends DynamicPage, EpbsBaseFunction {

    TemplateDynamicPageHelper getDynamicPageHelper();

    /**
     * Text fields get the plugin as click listener, and base-data fields get it as before-F7 and
     * after-F7 listener only when the plugin implements those interfaces.
     */
    default void onGetControlByTemplate(OnGetControlArgs e) {
        if (e.getControl() instanceof TextEdit) {
            ((TextEdit) e.getControl()).addClickListener(getPlugin());
        }
        if (e.getControl() instanceof BasedataEdit) {
            if (getPlugin() instanceof BeforeF7SelectListener) {
                ((BasedataEdit) e.getControl()).addBeforeF7SelectListener((BeforeF7SelectListener) getPlugin());
            }
            if (getPlugin() instanceof AfterF7SelectListener) {
                ((BasedataEdit) e.getControl()).addAfterF7SelectListener((AfterF7SelectListener) getPlugin());
            }
        }
    }

    /**
     * Creates an area named panelSign, adds one element per map (none if the list is null or
     * empty), attaches the area to the page and returns it.
     */
    default Area addArea(Page page, List<Map<String, String>> elementList, String panelSign) {
        Area area = new Area(panelSign);
        if (CollectionUtils.isNotEmpty(elementList)) {
            elementList.forEach(e -> addAreaElement(area, e, panelSign));
        }
        page.addArea(area);
        return area;
    }


    Element addAreaElement(Area area, Map<String, String> map, String panelSign);

    /**
     * @param map 要素属性
     * @return 获取要素默认值，没有返回null
     */
    Object initElementValue(Map<String, String> map);

    /**
     * The page is stored on the view and rendered before drag support and values are applied.
     */
    default void commomAction(Page page) {
        setPage(getPlugin().getView(), page);
        page.updatePage(getPlugin().getView());
        DragUtil.allDrag(getPlugin().getView(), page, getDynamicPageHelper().getDropPanel());
        initAreaValue(page);
    }

    /**
     * All values are set between beginInit and endInit, elements whose sign has no point map are
     * skipped, and each area is refreshed afterwards.
     */
    default void initAreaValue(Page page) {
        List<Area> areaList = page.getAreaList();
        getPlugin().getView().getModel().beginInit();
        areaList.forEach(a -> {
            for (Element ep : a.getElementListList()) {
                String sign = ep.getSign();
                Map<String, String> map = this.getDynamicPageHelper().getPointBySign(sign);
                if (MapUtils.isEmpty(map)) {
                    continue;
                }
                initAreaElementValue(ep, map);
            }
        });
        getPlugin().getView().getModel().endInit();
        areaList.forEach(a -> getPlugin().getView().updateView(a.getSign()));
    }

    /**
     * init element value
     */
    default void initAreaElementValue(Element ep, Map<String, String> map) {
        String sign = ep.getSign();
        Object defValue = map.get("value");
        // A non-null initElementValue result takes precedence over the map's "value" entry.
        Object value = initElementValue(map);
        setValue(sign, value != null ? value : defValue);
    }


    /**
     * 删除要素
     */
    default void deleteElementMap(List<Map<String, String>> lstMap,String sign) {
        // Only the first map whose "sign" matches is removed; its cache entry is dropped, its
        // value cleared and its control refreshed.
        Iterator<Map<String, String>> it = lstMap.iterator();
        while (it.hasNext()) {
            Map<String, String> next = it.next();
            if (next.get("sign").equals(sign)) {
                it.remove();
                getPlugin().getPageCache().remove(sign);
                setValue(sign, null);
                getPlugin().getView().updateView(sign);
                break;
            }
        }
    }

    /**
     * 计算插入位置
     */
    default int customInsertIndex(int direction,List<Object> selectSigns, int defIndex) {
        // The default keeps defIndex; implementers may override this to compute a position from
        // the direction and the selected signs.
        return defIndex;
    }


}

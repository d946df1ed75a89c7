package kd.epm.emr.business.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * The JSON form of template models and sheet managers. Each object carries its class, so the
 * interfaces the models hold (areas, headers, floats, entries, members) come back as they were.
 */
public class TemplateModelJSONUtil {
    private static final ParserConfig CONFIG = new ParserConfig();

    static {
        // A class name in the JSON is only resolved when it lies under this package prefix.
        CONFIG.addAccept("kd.epm.");
    }

    public static String toJsonSheetManager(ISheetManager sm) {
        return toJson(sm);
    }

    public static ISheetManager parseSheetManager(String json) {
        return parse(json, ISheetManager.class);
    }

    public static String toJsonMulti(IMultiSheetTemplateModel<?> model) {
        return toJson(model);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TemplateInfo> IMultiSheetTemplateModel<T> parseIMultiSheetTemplateModel(String json) {
        return parse(json, IMultiSheetTemplateModel.class);
    }

    /** The model without its sheet manager, which is stored on its own. */
    public static String toJsonWithoutSheet(ITemplateModel<?> model) {
        // Drops the sheetManager property of every template model, nested ones too; every other
        // property still carries its class name.
        PropertyFilter noSheet = (object, name, value) -> !(object instanceof ITemplateModel && "sheetManager".equals(name));
        return JSON.toJSONString(model, noSheet, SerializerFeature.WriteClassName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends TemplateInfo> ITemplateModel<T> parseTemplateModel(String json) {
        return parse(json, ITemplateModel.class);
    }

    private static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteClassName);
    }

    private static <V> V parse(String json, Class<V> type) {
        // The JSON has to carry the class names WriteClassName writes, else the interface-typed
        // fields cannot be rebuilt.
        return JSON.parseObject(json, type, CONFIG, Feature.SupportAutoType);
    }
}

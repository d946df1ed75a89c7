package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public class MultiSheetTemplateModel<T extends TemplateInfo> implements IMultiSheetTemplateModel<T>, Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, ITemplateModel<T>> templateModels = new LinkedHashMap<>();
    private List<String> sheetNames = new ArrayList<>();
    private T templateBaseInfo;

    public static <T extends TemplateInfo> MultiSheetTemplateModel<T> getInstance() {
        return new MultiSheetTemplateModel<>();
    }

    @Override
    public Map<String, ITemplateModel<T>> getTemplateModels() {
        return templateModels;
    }

    public void setTemplateModels(Map<String, ITemplateModel<T>> templateModels) {
        this.templateModels = new LinkedHashMap<>(templateModels);
    }

    @Override
    public List<String> getSheetNames() {
        return sheetNames;
    }

    public void setSheetNames(List<String> sheetNames) {
        this.sheetNames = new ArrayList<>(sheetNames);
    }

    @Override
    public void addSheet(String sheetName, int index) {
        sheetNames.add(index, sheetName);
        TemplateModel<T> model = TemplateModel.getInstance();
        ((SheetManager) model.getSheetManager()).setSheet(new Sheet(sheetName, 0, 0));
        model.setTemplateBaseInfo(templateBaseInfo);
        templateModels.put(sheetName, model);
    }

    @Override
    public void initTemplateModel(ITemplateModel<T> templateModel) {
        String sheetName = templateModel.getSheetManager().getSheet().getSheetName();
        templateModels.clear();
        sheetNames.clear();
        templateModels.put(sheetName, templateModel);
        sheetNames.add(sheetName);
        templateBaseInfo = templateModel.getTemplateBaseInfo();
    }

    @Override
    @JSONField(serialize = false)
    public T getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    @Override
    @JSONField(deserialize = false)
    public void setTemplateBaseInfo(T info) {
        this.templateBaseInfo = info;
        templateModels.values().forEach(m -> m.setTemplateBaseInfo(info));
    }

    /** The base info in the model's JSON (as the page cache holds it on its own), so a model read back keeps it. */
    @JSONField(name = "templateBaseInfo")
    public String getTemplateBaseInfoBytes() {
        return templateBaseInfo == null ? null : TemplateInfo.toByteSerialized(templateBaseInfo);
    }

    @JSONField(name = "templateBaseInfo")
    public void setTemplateBaseInfoBytes(String bytes) {
        this.templateBaseInfo = ObjectSerialUtil.deSerializedBytes(bytes);
    }
}

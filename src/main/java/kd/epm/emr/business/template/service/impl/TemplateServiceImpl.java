/*
 * Reads and writes templates and their quote rows through the platform's load, query, save and
 * delete helpers. A full load first reads the base fields and spread JSON, then rebuilds the model
 * from its stored JSON and attaches the sheet manager parsed from "data". Saving writes the
 * template row first so its id is known, then replaces its quote rows with the ones passed in,
 * which buildMemberQuote gathers from the model and from the sheet manager's areas.
 */
package kd.epm.emr.business.template.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModel;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.quote.TemplateMemberQuote;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.service.ITemplateService;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Templates in the store: a row of the template's entity per template (its base information, the
 * sheet-manager JSON in "data", the spread JSON and the template model's JSON without its sheet),
 * and a row of emr_templatequote per member the template refers to.
 */
public class TemplateServiceImpl implements ITemplateService {
    /**
     * Quote rows point to their template through the "template" field, which deleteTemplate and
     * saveTemplate filter on.
     */
    public static final String QUOTE_ENTITY = "emr_templatequote";

    public TemplateServiceImpl(ITemplateMemberService memberService) {
    }

    public static TemplateServiceImpl getInstance(ITemplateMemberService memberService) {
        return new TemplateServiceImpl(memberService);
    }

    @Override
    public <T extends TemplateInfo> T getSimpleTemplateInfo(Class<T> cls, Long id) {
        // An instance is made first only to learn which entity its class is stored in.
        T info = TemplateInfo.newInstance(cls);
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, info.getDataEntityNumber());
        // No stored row gives null, which getTemplateModel(Class, Long) passes on.
        if (row == null) {
            return null;
        }
        info.setId(id);
        info.setNumber(row.getString("number"));
        info.setName(row.getString("name"));
        info.setModelId((Long) row.get("model_id"));
        info.setTemplatecatalog((Long) row.get("templatecatalog_id"));
        info.setTemplatetype(row.getString("templatetype"));
        info.setStatus(row.getString("status"));
        info.setDescription(row.getString("description"));
        info.setGroup((Long) row.get("group"));
        info.setVersionNumber((BigDecimal) row.get("versionnumber"));
        info.setBusinessDomain((Long) row.get("businessdomain"));
        // Only the spread JSON is loaded here; "data" and "templatemodel" are read by
        // getTemplateModel.
        info.setSpreadJson(row.getString("spreadjson"));
        return info;
    }

    @Override
    public void deleteTemplate(Class<? extends TemplateInfo> cls, List<Long> ids) {
        // Quote rows go before the template rows, both matched on the whole id list.
        DeleteServiceHelper.delete(QUOTE_ENTITY, new QFilter[]{new QFilter("template", "in", ids)});
        DeleteServiceHelper.delete(TemplateInfo.newInstance(cls).getDataEntityNumber(), new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public DynamicObjectCollection queryTemplateDyns(String entity, List<Long> ids, List<String> fields) {
        // Copied so the caller's list is not changed; fields [number, name] give the select
        // "id,number,name".
        List<String> select = new ArrayList<>(fields);
        select.add(0, "id");
        return QueryServiceHelper.query(entity, String.join(",", select), new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(T info) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(info.getId(), info.getDataEntityNumber());
        String modelJson = row.getString("templatemodel");
        // With no stored model JSON a fresh empty model is used.
        ITemplateModel<T> model = modelJson == null ? TemplateModel.getInstance() : TemplateModelJSONUtil.parseTemplateModel(modelJson);
        info.setData(row.getString("data"));
        info.setSpreadJson(row.getString("spreadjson"));
        // The model JSON is stored without its sheet, so the sheet manager comes only from "data"
        // and is not set when that is null.
        if (info.getData() != null) {
            model.setSheetManager(TemplateModelJSONUtil.parseSheetManager(info.getData()));
        }
        // Set last so the model gets the info with data and spread JSON already filled in.
        model.setTemplateBaseInfo(info);
        return model;
    }

    @Override
    public <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(Class<T> cls, Long id) {
        T info = getSimpleTemplateInfo(cls, id);
        return info == null ? null : getTemplateModel(info);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends TemplateInfo> ITemplateModel<T> getTemplateModel(String className, Long id) {
        try {
            // The cast is unchecked; a class name that cannot be found becomes an
            // IllegalArgumentException naming it.
            return getTemplateModel((Class<T>) Class.forName(className), id);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    @Override
    public List<TemplateMemberQuote> buildMemberQuote(ITemplateModel<?> model, ISheetManager sm) {
        List<TemplateMemberQuote> quotes = new ArrayList<>();
        // List order: page dimensions, model viewpoints, then per area its viewpoints, row
        // headers, column headers and float dimensions; a member met twice is listed twice.
        model.getPagemembentry().forEach(page -> addEntry(quotes, page));
        model.getViewpointmembentry().forEach(v -> addViewpoint(quotes, v));
        for (IDataAreaSetting area : sm.getAreaRanges()) {
            area.getAreaViewpointmembentry().forEach(v -> addViewpoint(quotes, v));
            addHeaders(quotes, area.getRowHeaders());
            addHeaders(quotes, area.getColHeaders());
            for (IFloatInfo f : area.getFloatInfos()) {
                // Float dimension entries are accepted by addEntry as IPageDimensionEntry, so they
                // are quoted the same way as page dimensions.
                f.getPartition().getRowColDimensionEntries().forEach(e -> addEntry(quotes, e));
            }
        }
        return quotes;
    }

    /** A quote of the member of the dimension, of its QuoteTypeEnum value. */
    private static TemplateMemberQuote quote(String dim, String number, String viewNumber, String type) {
        // A null or unknown type string gives a MEMBER quote.
        return new TemplateMemberQuote(dim, number, viewNumber, QuoteTypeEnum.getByValule(type));
    }

    /** The members of a page (or float) dimension's scope, in its view. */
    private static void addEntry(List<TemplateMemberQuote> quotes, IPageDimensionEntry entry) {
        // Every member is recorded under the entry's view number, whatever view the member itself
        // carries.
        entry.getMembers().forEach(m -> quotes.add(quote(entry.getDimension().getNumber(), m.getNumber(), entry.getViewNumber(), m.getType())));
    }

    private static void addViewpoint(List<TemplateMemberQuote> quotes, IViewPointDimensionEntry entry) {
        // A viewpoint with no member chosen adds nothing.
        if (entry.getMember() != null) {
            quotes.add(quote(entry.getDimension().getNumber(), entry.getMember().getNumber(),
                    entry.getMember().getViewNumber(), entry.getMember().getType()));
        }
    }

    private static void addHeaders(List<TemplateMemberQuote> quotes, List<IHeaderInfo> headers) {
        for (IHeaderInfo header : headers) {
            for (IHeaderObject o : header.getHeaderObjects()) {
                if (o != null && o.getNumber() != null) {
                    // Non-dimension headers are scanned too and quoted under the dimension they
                    // refer to; empty cells and cells with no number are skipped.
                    String dim = header.isDimension() ? header.getNumber() : header.getRefDimension();
                    quotes.add(quote(dim, o.getNumber(), o.getViewNumber(), o.getType()));
                }
            }
        }
    }

    @Override
    public void saveTemplate(TemplateInfo info, List<TemplateMemberQuote> quotes) {
        // A null id, or an id with no stored row, gets a new row, keyed by the given id when there
        // is one.
        DynamicObject row = info.getId() == null ? null : BusinessDataServiceHelper.loadSingle(info.getId(), info.getDataEntityNumber());
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(info.getDataEntityNumber());
            row.setPkValue(info.getId());
        }
        row.set("number", info.getNumber());
        row.set("name", info.getName());
        row.set("model", info.getModelId());
        row.set("templatecatalog", info.getTemplatecatalogId());
        row.set("templatetype", info.getTemplatetype());
        row.set("status", info.getStatus());
        row.set("description", info.getDescription());
        row.set("group", info.getGroup());
        row.set("versionnumber", info.getVersionNumber());
        row.set("businessdomain", info.getBusinessDomain());
        row.set("data", info.getData());
        row.set("spreadjson", info.getSpreadJson());
        // Without a model, an existing row keeps its stored model JSON.
        if (info.getTemplateModel() != null) {
            row.set("templatemodel", TemplateModelJSONUtil.toJsonWithoutSheet(info.getTemplateModel()));
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        // Reading the key back after saving gives the id the quote rows point to, also for a row
        // that was new.
        info.setId((Long) row.getPkValue());
        // The template's old quote rows are removed before the new ones are written, so quotes
        // from an earlier save do not linger.
        DeleteServiceHelper.delete(QUOTE_ENTITY, new QFilter[]{new QFilter("template", "=", info.getId())});
        List<DynamicObject> quoteRows = new ArrayList<>();
        for (TemplateMemberQuote quote : quotes) {
            DynamicObject quoteRow = BusinessDataServiceHelper.newDynamicObject(QUOTE_ENTITY);
            quoteRow.set("template", info.getId());
            quoteRow.set("dimension", quote.getDimension());
            quoteRow.set("number", quote.getNumber());
            quoteRow.set("view", quote.getViewNumber());
            // Stored as the type's value string, such as "2" for PROPERTY, which getByValule maps
            // back.
            quoteRow.set("type", quote.getType().getValue());
            quoteRows.add(quoteRow);
        }
        // All quote rows are saved in one call.
        SaveServiceHelper.save(quoteRows.toArray(new DynamicObject[0]));
    }
}

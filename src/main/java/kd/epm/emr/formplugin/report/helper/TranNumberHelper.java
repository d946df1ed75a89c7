/*
 * Turns spreadsheet dimension members into translated member numbers through an
 * ITranNumberService. These numbers are used to join a cell's row and column members into a
 * "|"-separated key, and to add per-dimension member filters to a SQLBuilder. A cell key needs a
 * translated number for every row/column dimension, in the setting's dimension order. Filters come
 * from the sheet's page and viewpoint domains, the area viewpoints and the area header's fixed
 * members.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.epbs.business.olap.SQLBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TranNumberHelper {

    public static final String SPLIT_MEMBER = "|";

    /**
     * 描述：
     * 行列维度成员key,按指定分隔符进行拼接
     *
     * @param keys
     * @return
     */
    public static String getCombineKey(List<String> keys) {
        // For example, ["A","B"] gives "A|B", and an empty list gives an empty string.
        return String.join(SPLIT_MEMBER, keys);
    }

    /**
     * 描述：
     * 返回 CellKey
     *
     * @param service
     * @param dataAreaSetting
     * @param row
     * @param col
     * @return
     */
    public static String getCombineKey(ITranNumberService service, IDataAreaSetting dataAreaSetting,
                                       int row, int col) {

        List<String> membs = getRowColDimMembs(service, dataAreaSetting, row, col);
        // Null, not an empty string, signals that the cell lacks a member for some dimension.
        if (CollectionUtils.isEmpty(membs)) {
            return null;
        }
        return getCombineKey(membs);
    }

    /**
     * 描述：
     * 根据行列坐标转成实际业务编码
     *
     * @param service
     * @param dataAreaSetting
     * @param row
     * @param col
     * @return
     */
    public static List<String> getRowColDimMembs(ITranNumberService service, IDataAreaSetting dataAreaSetting,
                                                 int row, int col) {

        List<String> keys = new ArrayList<>(16);
        Map<String, IHeaderObject> cellMember = dataAreaSetting.getCellMember(row, col);
        fillCombineKeys(keys, cellMember, dataAreaSetting.getRowColDims(), service);
        // A dimension whose header object is missing or has an empty number adds no key. With dims
        // [Entity, Account] and only Entity set, one key against two dimensions returns null.
        if (keys.size() != dataAreaSetting.getRowColDims().size()) {
            return null;
        }
        return keys;
    }

    /**
     * 描述：
     * 取实际维度的成员
     *
     * @param keys
     * @param cellMember
     * @param dims
     * @param service
     */
    public static void fillCombineKeys(List<String> keys, Map<String, IHeaderObject> cellMember, List<String> dims, ITranNumberService service) {

        // Keys are appended in dims order, which fixes the order of the parts in the combined key.
        dims.forEach(r -> {
            IHeaderObject headerObject = cellMember.get(r);
            if (headerObject != null && StringUtils.isNotEmpty(headerObject.getNumber())) {
                keys.add(service.getTranNumber(r, headerObject));
            }
        });
    }

    /**
     * 描述：
     * 通过domain获取成员集合，同时获取维度集合
     *
     * @param sql
     * @param domain
     * @param dims
     */
    public static void addFilterFromDomain(SQLBuilder sql, Domain domain, List<String> dims, ITranNumberService service) {

        // One set is reused for every dimension and cleared after each filter, so members do not
        // carry over between dimensions, and duplicate translated numbers collapse. Each dimension
        // number is appended to dims even when it adds no filter.
        Set<String> memberSets = new HashSet<>(16);
        domain.getDimensions().forEach(d -> {
            String dimNum = d.getNumber();
            dims.add(dimNum);
            d.getMembers().forEach(m -> {
                if (StringUtils.isNotEmpty(m.getNumber())) {
                    memberSets.add(service.getTranNumber(m));
                }
            });
            if (CollectionUtils.isNotEmpty(memberSets)) {
                sql.addFilter(dimNum, memberSets.toArray(new String[0]));
                memberSets.clear();
            }
        });
    }

    /**
     * 描述：
     * 从sheetManager获取filterView，过滤条件设置到SQL中
     *
     * @param sql
     * @param sm
     * @return
     */
    public static List<String> addPageAndViewFilter(SQLBuilder sql, ISheetManager sm, ITranNumberService service) {

        List<String> dims = new ArrayList<>(16);
        // Page-domain dimensions come first in the returned list, then viewpoint ones, so a
        // dimension in both appears twice.
        TranNumberHelper.addFilterFromDomain(sql, sm.getFilterView().getPageDomain(), dims, service);
        TranNumberHelper.addFilterFromDomain(sql, sm.getFilterView().getViewPointDomain(), dims, service);
        return dims;
    }

    /**
     * 描述：
     * 从区域视点获取成员
     *
     * @param sql
     * @param m
     */
    public static void addAreaViewpointFilter(SQLBuilder sql, IDataAreaSetting m, ITranNumberService service) {
        // Each area viewpoint entry adds a single-member filter for its dimension.
        m.getAreaViewpointmembentry().forEach(v -> sql.addFilter(v.getDimension().getNumber(),
                new String[]{service.getTranNumber(v.getDimension().getNumber(), v.getMember())}));
    }

    /**
     * 描述：
     * 从区域表头，获取维度+成员
     *
     * @param m
     * @return Map<维度编码, 成员编码集合>
     */
    public static Map<String, Set<String>> getFixMemberFromHeader(IDataAreaSetting m, ITranNumberService service) {

        // Translated numbers are grouped per dimension, and each set is created on first use. A
        // dimension with an empty member collection gets no entry.
        Map<String, Set<String>> result = new HashMap<>(16);
        m.getCompleteFixMemberMap().forEach((k, v) ->
                v.forEach(o -> result.computeIfAbsent(k, h -> new HashSet<>()).add(service.getTranNumber(k, o))));

        return result;
    }
}

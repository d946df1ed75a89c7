package kd.epm.emr.business.template.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.emr.common.template.Tuple;
import kd.epm.epbs.common.cache.EpbsThreadCache;

/** How a report's data areas turn into cube reads and writes. */
public class ReportMDDataHelper {
    /** Fixes each dimension of the domain to its (first) member for every cell written. */
    public static void addFixDimension(Domain domain, SaveCommandInfo command, ITranNumberService tranNumberService) {
        // Dimensions without members get no fixed value. Only the first member is used, even when
        // the domain lists several.
        domain.getDimensions().forEach(d -> {
            if (!d.getMembers().isEmpty()) {
                command.addFixedDimension(d.getNumber(), tranNumberService.getTranNumber(d.getMembers().get(0)));
            }
        });
    }

    /** Fixes each area viewpoint dimension to its member. */
    public static void addFixDimension(List<IViewPointDimensionEntry> entries, SaveCommandInfo command,
            ITranNumberService tranNumberService) {
        entries.forEach(e -> {
            String dim = e.getDimension().getNumber();
            // Each entry is translated by its own dimension number, and every entry in the list is
            // added.
            command.addFixedDimension(dim, tranNumberService.getTranNumber(dim, e.getMember()));
        });
    }

    /** (dimension, member) of every dimension header cell that has a member. */
    public static List<Tuple<String, IHeaderObject>> genTuples(List<IHeaderInfo> headers) {
        List<Tuple<String, IHeaderObject>> tuples = new ArrayList<>();
        // Only dimension headers count. Null cells and cells without a number are dropped, so the
        // tuples follow header order, then cell order, and can be fewer than the cells.
        headers.stream().filter(IHeaderInfo::isDimension).forEach(h -> h.getHeaderObjects().forEach(o -> {
            if (o != null && o.getNumber() != null) {
                tuples.add(Tuple.newOne(h.getNumber(), o));
            }
        }));
        return tuples;
    }

    /** Puts the dimension headers by number; whether there is one with a member. */
    public static boolean filterIHeaderInfo(List<IHeaderInfo> headers, Map<String, IHeaderInfo> dimHeaders) {
        // Every dimension header goes into the map, including one with no member. A later header
        // with the same number replaces an earlier one.
        headers.stream().filter(IHeaderInfo::isDimension).forEach(h -> dimHeaders.put(h.getNumber(), h));
        return !genTuples(headers).isEmpty();
    }

    /** Empties the fixed header cells whose member is no longer in its view. */
    public static void filterNotExitMembs(IDataAreaSetting area, ReportContext context) {
        // This is a copy, so adding the column headers leaves the area's row list unchanged. Row
        // headers are checked first, then column headers.
        List<IHeaderInfo> headers = new ArrayList<>(area.getRowHeaders());
        headers.addAll(area.getColHeaders());
        for (IHeaderInfo h : headers) {
            if (!h.isDimension()) {
                continue;
            }
            List<IHeaderObject> objects = h.getHeaderObjects();
            for (int i = 0; i < objects.size(); i++) {
                IHeaderObject o = objects.get(i);
                // Float cells, and cells lacking a number or a view, are kept as they are. Only a
                // fixed member that the cache cannot find in its view is emptied.
                if (o != null && !o.isFloat() && o.getNumber() != null && o.getViewNumber() != null
                        && EpbsThreadCache.findMemberBeanByNum(context.getModelId(), h.getNumber(), o.getViewNumber(), o.getNumber()) == null) {
                    // The cell is set to null rather than removed, so the other cells keep their
                    // indexes, which fillHeaderObject reads by offset.
                    objects.set(i, null);
                }
            }
        }
    }

    /** The member of each dimension header at the offset (if it has a cell there), by dimension. */
    public static void fillHeaderObject(List<IHeaderInfo> headers, int offset, Map<String, IHeaderObject> members) {
        headers.stream().filter(IHeaderInfo::isDimension).forEach(h -> {
            // An offset out of range, or a null cell there, leaves that dimension untouched in the
            // map, so a value already in it stays.
            IHeaderObject o = offset >= 0 && offset < h.getHeaderObjects().size() ? h.getHeaderObjects().get(offset) : null;
            if (o != null) {
                members.put(h.getNumber(), o);
            }
        });
    }
}

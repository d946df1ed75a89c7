package kd.epm.emr.business.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.emr.common.spread.domain.view.FilterView;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.epbs.common.util.RangeModel;

/** A cell of a sheet seen through its data area: the members its value stands for. */
public class CellInfo {
    private final int row;
    private final int col;
    private final ISheetManager sm;
    private final IDataAreaSetting areaSetting;

    public CellInfo(int row, int col, ISheetManager sm, ReportContext context) {
        this.row = row;
        this.col = col;
        this.sm = sm;
        // The first area containing the cell wins; when none does the area is null. The context is
        // not kept.
        this.areaSetting = sm.getAreaRanges().stream().filter(a -> new RangeModel(a.getAreaRange()).checkIsInArea(row, col))
                .findFirst().orElse(null);
    }

    /** The data area the cell lies in, or null. */
    public IDataAreaSetting getAreaSetting() {
        return areaSetting;
    }

    /** A cell of a (non-relation) data area whose row and column dimensions all have a member. */
    public boolean isMDCell() {
        // Relation areas and cells outside any area are never MD cells.
        if (areaSetting == null || areaSetting.isRelation()) {
            return false;
        }
        Map<String, IHeaderObject> members = areaSetting.getCellMember(row, col);
        // Members with a null or empty number count as missing. This removes from the map
        // getCellMember returns, so that map must be modifiable.
        members.values().removeIf(m -> m.getNumber() == null || m.getNumber().isEmpty());
        // Extra dimensions are allowed; only every row and column dimension must be present.
        return members.keySet().containsAll(areaSetting.getRowColDims());
    }

    /** The row and column members of the cell, e.g. "Account:A100;Period:P01" (names when showName). */
    public String getRCDimMemberMessage(boolean showName) {
        if (areaSetting == null) {
            return "";
        }
        StringJoiner message = new StringJoiner(";");
        Map<String, IHeaderObject> members = areaSetting.getCellMember(row, col);
        // Falls back to the number when the name is wanted but null.
        members.forEach((dim, member) -> message.add(dim + ":" + (showName && member.getName() != null ? member.getName() : member.getNumber())));
        return message.toString();
    }

    /** Every member of the cell, one dimension a line: page and viewpoint, area viewpoint, rows and columns. */
    public String getAllDimMemberMessage() {
        List<String> lines = new ArrayList<>();
        FilterView filterView = sm.getFilterView();
        // Viewpoint lines come before page lines; a template sheet has no filter view and adds
        // neither.
        if (filterView != null) {
            addDomain(lines, filterView.getViewPointDomain());
            addDomain(lines, filterView.getPageDomain());
        }
        if (areaSetting != null) {
            for (IViewPointDimensionEntry entry : areaSetting.getAreaViewpointmembentry()) {
                // Area viewpoint entries without a member add no line.
                if (entry.getMember() != null) {
                    lines.add(line(entry.getDimension().getNumber(), entry.getMember().getName(), entry.getMember().getNumber()));
                }
            }
            areaSetting.getCellMember(row, col).forEach((dim, m) -> lines.add(line(dim, m.getName(), m.getNumber())));
        }
        return String.join("\n", lines);
    }

    private static void addDomain(List<String> lines, Domain domain) {
        if (domain == null) {
            return;
        }
        domain.getDimensions().forEach(d -> {
            // Only a dimension's first member is shown; a dimension with no members adds no line.
            if (!d.getMembers().isEmpty()) {
                IDimMember m = d.getMembers().get(0);
                lines.add(line(d.getName(), m.getName(), m.getNumber()));
            }
        });
    }

    /** "dimension:name(number)". */
    private static String line(String dim, String name, String number) {
        return dim + ":" + name + "(" + number + ")";
    }
}

/*
 * Groups the three dimension domains a sheet is read for. The page and filter dimensions can be
 * swapped for another with the same number. The domains are held by reference, so changes made
 * through them show in this view. Any domain may be null, for instance after the no-argument
 * constructor.
 */
package kd.epm.emr.common.spread.domain.view;

import java.io.Serializable;

import kd.epm.emr.common.spread.domain.FilterDimDomain;
import kd.epm.emr.common.spread.domain.PageDimDomain;
import kd.epm.emr.common.spread.domain.ViewPointDimDomain;
import kd.epm.emr.common.spread.model.IDimension;

/** The members a report sheet is read for: viewpoint, page and (optional) filter dimensions. */
public class FilterView implements Serializable {
    private static final long serialVersionUID = 1L;
    private ViewPointDimDomain viewPointDomain;
    private PageDimDomain pageDomain;
    private FilterDimDomain filterDomain;

    public FilterView() {
    }

    public FilterView(ViewPointDimDomain viewPointDomain, PageDimDomain pageDomain, FilterDimDomain filterDomain) {
        this.viewPointDomain = viewPointDomain;
        this.pageDomain = pageDomain;
        this.filterDomain = filterDomain;
    }

    public ViewPointDimDomain getViewPointDomain() {
        return viewPointDomain;
    }

    public void setViewPointDomain(ViewPointDimDomain viewPointDomain) {
        this.viewPointDomain = viewPointDomain;
    }

    public PageDimDomain getPageDomain() {
        return pageDomain;
    }

    public void setPageDomain(PageDimDomain pageDomain) {
        this.pageDomain = pageDomain;
    }

    public FilterDimDomain getFilterDomain() {
        return filterDomain;
    }

    public void setFilterDomain(FilterDimDomain filterDomain) {
        this.filterDomain = filterDomain;
    }

    public void changePageDim(IDimension dimension) {
        // Replaces the page dimension with the same number. A dimension whose number is not in the
        // page domain is dropped without notice. A null page domain throws NullPointerException.
        pageDomain.replaceDimension(dimension);
    }

    public void changeFilterDim(IDimension dimension) {
        // Works like changePageDim on the filter domain. Calling it when no filter domain is set
        // throws NullPointerException.
        filterDomain.replaceDimension(dimension);
    }
}

/*
 * Hands back the number a member or header object already has, so the cube sees each one under its
 * own number.
 */
package kd.epm.emr.business.template.service.impl;

import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.epbs.common.model.IDimensionMember;

/** The cube keeps every member under its own number. */
public class TranNumberServiceImpl implements ITranNumberService {
    public TranNumberServiceImpl(ReportContext context) {
    }

    @Override
    public String getTranNumber(IDimMember member) {
        // A null member gives back null rather than throwing, so callers must be ready for a null
        // number.
        return member == null ? null : member.getNumber();
    }

    @Override
    public String getTranNumber(String dimNumber, IHeaderObject header) {
        // The number comes from the header object alone.
        return header == null ? null : header.getNumber();
    }

    @Override
    public String getTranNumber(String dimNumber, IDimensionMember member) {
        // A null member again gives back null.
        return member == null ? null : member.getNumber();
    }
}

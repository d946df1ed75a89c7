/*
 * Empty base class that edit plugins for report schemes extend.
 */
package kd.epm.emr.formplugin.report.scheme;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class AbstractReportSchemeEditPlugin extends AbstractBaseFormPlugin {

}

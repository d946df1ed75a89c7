/*
 * Carries the tree builders' settings: on top of the base entity id, the number of the template
 * entity to show under the categories and an optional filter for that entity's query.
 */
package kd.epm.emr.formplugin.template.f7;

import kd.bos.orm.query.QFilter;
import kd.epm.epbs.common.tree.DynamicTreeContext;

public class TplTreeF7Context extends DynamicTreeContext{

	 private String tplEntityNumber;
	 /**
	  * Read by VersionTplTreeBuilder when querying templates; null means no extra filter.
	  */
	 private QFilter entityQfilter;
	 

	public TplTreeF7Context(String baseEntityId) {
		super(baseEntityId);
	}

	public String getTplEntityNumber() {
		return tplEntityNumber;
	}

	public void setTplEntityNumber(String tplEntityNumber) {
		this.tplEntityNumber = tplEntityNumber;
	}


	public QFilter getEntityQfilter() {
		return entityQfilter;
	}

	public void setEntityQfilter(QFilter entityQfilter) {
		this.entityQfilter = entityQfilter;
	}
	 
	
	

}

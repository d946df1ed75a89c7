/*
 * Catalog edit plugin that takes all its behaviour from AbstractTemplateCatalogEditPlugin.
 */
package kd.epm.emr.formplugin.template;

public class TemplateCatalogEditPlugin extends AbstractTemplateCatalogEditPlugin{

}

/*
 * Subclasses ViewTreeListF7Plugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.ViewTreeListF7Plugin;

public class EmrViewTreeListF7Plugin extends ViewTreeListF7Plugin{
}

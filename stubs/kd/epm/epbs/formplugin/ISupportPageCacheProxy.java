// Replacement for the base module's marker of plug-ins that buffer page cache writes.
package kd.epm.epbs.formplugin;

public interface ISupportPageCacheProxy {
}

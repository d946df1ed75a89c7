/*
 * Implements the page cache with a local HashMap, so values live only as long as this object. The
 * page id is null. Batch remove, expiry and saveChanges do nothing. The big-object methods share
 * the same map as ordinary entries.
 */
package kd.epm.emr.formplugin.report.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IPageCache;

//缓存方式不放在pageCache，仅保存在本地Map中
public class NoPluginCache implements IPageCache {

	private Map<String, String> cacheMap = new HashMap<String, String>(16);

	@Override
	public String getPageId() {

		return null;
	}

	@Override
	public void put(String keyName, String value) {
		cacheMap.put(keyName, value);
	}

	public void put(Map<String, String> map) {
		cacheMap.putAll(map);
	}

	@Override
	public String get(String keyName) {

		return cacheMap.get(keyName);
	}

	@Override
	public void remove(String keyName) {
		cacheMap.remove(keyName);

	}

	public void batchRemove(List<String> keysList) {

	}

	public void expireAfter(int seconds) {
		// do nothing

	}

	public Map<String, String> getAll() {
		return cacheMap;
	}

	/**
	 * A null value removes the key instead of storing null, so getBigObject then returns null, as
	 * it does for an absent key.
	 */
	public void putBigObject(String keyName, String value) {
		if (value == null) {
			cacheMap.remove(keyName);
		} else {
			cacheMap.put(keyName, value);
		}

	}

	public String getBigObject(String keyName) {
		return cacheMap.get(keyName);
	}

	public void removeBigObject(String keyName) {

		cacheMap.remove(keyName);
	}

	public void saveChanges() {

	}

}

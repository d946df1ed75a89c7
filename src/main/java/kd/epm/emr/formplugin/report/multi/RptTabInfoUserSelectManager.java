/*
 * Keeps a map of user selections for each tab key, merging new values into an existing tab's map.
 */
package kd.epm.emr.formplugin.report.multi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RptTabInfoUserSelectManager implements Serializable {

    private List<UserSelectModel> userSelectModels = new ArrayList<>();


	/**
	 * A new key stores the caller's map itself, so later merges for that key also change the
	 * caller's map. For an existing key, the new entries are copied in and overwrite any with the
	 * same keys.
	 */
	public void add(String tabKey, Map<String, Object> f7KVMaps) {
		boolean isExit = false;

		for(UserSelectModel userSelectModel : userSelectModels){
			if(userSelectModel.getTabKey().equals(tabKey)){
				userSelectModel.getMap().putAll(f7KVMaps);
				isExit = true;
			}
		}
		if(!isExit){
			UserSelectModel newUserSelectModel = new UserSelectModel();
			newUserSelectModel.setTabKey(tabKey);
			newUserSelectModel.setMap(f7KVMaps);
			userSelectModels.add(newUserSelectModel);
		}
	}

	/**
	 * Returns the live map, or null when the tab key has no entry.
	 */
	public Map<String, Object> get(String tabKey) {
		for(UserSelectModel userSelectModel : userSelectModels){
			if(userSelectModel.getTabKey().equals(tabKey)){
				return userSelectModel.getMap();
			}
		}
		return null;
	}

	static class UserSelectModel implements Serializable{

		private String tabKey;
		private Map<String, Object> map = new HashMap<>();

		public String getTabKey() {
			return tabKey;
		}

		public void setTabKey(String tabKey) {
			this.tabKey = tabKey;
		}

		public Map<String, Object> getMap() {
			return map;
		}

		public void setMap(Map<String, Object> map) {
			this.map = map;
		}
	}

}

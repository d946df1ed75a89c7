/*
 * Holds constants for spreadsheet-cell lookup (F7) requests and builds their responses. The
 * operation method is read from the current operation context, and query rows are packed into a
 * map that holds the row list plus the row and column of the requesting cell.
 */
package kd.epm.emr.formplugin.report.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.spread.LookUpDataArgs;

public class PlatformBean {

	public final static String GETLOOKUPLIST_F7 = "getLookupList";// sheet-f7返回首屏20条数据
	public static final String CLICK_F7 = "click";// sheet-f7单击
	public static final String SHOWMORE_F7 = "showMore";// sheet-f7全屏

	public static final String SPREADF7 = "spreadf7";
	public static final int SPREADF7LOOKUPDATATOP = 20;

	public static final String LOOKUPDATA_NUMBER = "number";
	public final static String LOOKUPDATA_ID = "id";
	public final static String LOOKUPDATA_NAME = "name";
	public final static String LOOKUPDATA_DATA = "data";
	public static final String LOOKUPDATA_R = "r";
	public static final String LOOKUPDATA_C = "c";

	public static String getOpMethod() {
		return OperationContext.get().getOpMethod();
	}

	/**
	 * Each row becomes an [id, number, name] list of strings, in collection order. An empty
	 * collection gives an empty data list, and r and c are still set.
	 */
	public static Map<String, Object> packageF7lookUpData(LookUpDataArgs args, DynamicObjectCollection queryCollection) {

		Map<String, Object> data = new HashMap<>(16);
		List<Object> arrs = new ArrayList<>(16);

		queryCollection.forEach(d -> {
			List<Object> arr = new ArrayList<>(16);
			arr.add(d.getString(LOOKUPDATA_ID));
			arr.add(d.getString(LOOKUPDATA_NUMBER));
			arr.add(d.getString(LOOKUPDATA_NAME));
			arrs.add(arr);
		});
		data.put(LOOKUPDATA_DATA, arrs);
		data.put(LOOKUPDATA_R, args.getR());
		data.put(LOOKUPDATA_C, args.getC());
		return data;
	}
}

/*
 * Keeps the ordered list of open report tabs. It rejects duplicates, finds tabs by key or template
 * id and tracks which tab is selected. It is serializable so the cache service can store it in the
 * page cache as one entry.
 */
package kd.epm.emr.formplugin.report.multi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportTabManager implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<ReportTabInfo> tabs = new ArrayList<ReportTabInfo>();

    /**
     * Relies on ReportTabInfo.equals, so a tab whose key is already present is refused and false
     * is returned.
     */
    public boolean addReportTabInfo(ReportTabInfo tab) {
        if (tabs.contains(tab)) {
            return false;
        }
        return tabs.add(tab);
    }

    /**
     * 添加TabInfo到列表
     * TabKey按"|"分割至少两段时，前两段相同的页签不能重复添加
     * @param tab
     * @return true:添加成功;false:已存在，不能重复添加
     */
    public boolean addReportTabInfo4List(ReportTabInfo tab){

        // Example: with a tab keyed a|b|c present, a|b|d is refused because its first two parts
        // match, while a|x is added. A key with no second part falls back to the plain add.
        String[] splitArr = tab.getTabKey().split("\\|");
        if (splitArr.length >= 2){

            boolean hasExists = tabs.stream().anyMatch(e -> {

                String[] splitArr1 = e.getTabKey().split("\\|");
                return splitArr1.length >= 2 && splitArr1[0].equals(splitArr[0])&&splitArr1[1].equals(splitArr[1]);
            });

            if (!hasExists) {
                tabs.add(tab);
            }
            return !hasExists;
        } else {
            return addReportTabInfo(tab);
        }


    }


    public ReportTabInfo searchTab(String tabKey) {
        for (ReportTabInfo t : tabs) {
            if (tabKey.equals(t.getTabKey())) {
                return t;
            }
        }
        return null;
    }

    public void releaseAll() {
        tabs.clear();
    }

    public void releaseByKey(String key) {
        int index = -1;
        for (int i = 0; i < tabs.size(); i++) {
            ReportTabInfo tab = tabs.get(i);
            if (tab.getTabKey().equals(key)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            tabs.remove(index);
        }

    }

    /**
     * Walks from the end and returns the last tab whose key differs from the given one. For
     * example, tabs A, B, C give B for C and C for A. Returns null when the list is empty or every
     * key equals the given one.
     */
    public String getLastTabKey(String key) {

        for (int i = tabs.size() -1; i >= 0; i--) {
            ReportTabInfo tab = tabs.get(i);
            String currentKey = tab.getTabKey();
            if(!tab.getTabKey().equals(key)) {
                return currentKey;
            }
        }
        return null;
    }

    public Iterator<ReportTabInfo> iterator() {
        return tabs.iterator();
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Selects each tab whose key matches and clears the flag on all others.
     */
    public void setSelectReportTabInfo(String tabKey) {
        tabs.forEach(e -> e.setSelected(e.getTabKey().equals(tabKey)));
    }

    public ReportTabInfo getCurrSelectReportTabInfo() {
        for (ReportTabInfo tab : tabs) {
            if(tab.isSelected()) {
                return tab;
            }
        }
        return null;
    }

    public ReportTabInfo getFirstReportTabInfo() {
        return ( !tabs.isEmpty() ? tabs.get(0) : null );
    }

    /**
     * Falls back to the first tab when the id is null or matches nothing, so null comes back only
     * for an empty list.
     */
    public ReportTabInfo searchTabByTemplateId(Object templateId) {
        if(templateId != null){
            for (ReportTabInfo tab : tabs) {
                if(templateId.equals(tab.getTemplateId())){
                    return tab;
                }
            }
        }
        return getFirstReportTabInfo();
    }

    public List<ReportTabInfo> getTabs() {
        return tabs;
    }
}

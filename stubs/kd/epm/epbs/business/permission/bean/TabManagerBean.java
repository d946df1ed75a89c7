// Replacement for the base module's data permission tab: its auth type, business kind and auth set.
package kd.epm.epbs.business.permission.bean;

import java.io.Serializable;

public class TabManagerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int authType;
    private final long bizId;
    private final AuthSetRowBean authSetRowBean = new AuthSetRowBean();

    public TabManagerBean(int authType, long bizId) {
        this.authType = authType;
        this.bizId = bizId;
    }

    public int getAuthType() {
        return authType;
    }

    public long getBizId() {
        return bizId;
    }

    public AuthSetRowBean getAuthSetRowBean() {
        return authSetRowBean;
    }
}

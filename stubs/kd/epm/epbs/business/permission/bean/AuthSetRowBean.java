// Replacement for the base module's auth set: the columns of a data permission grid, in order.
package kd.epm.epbs.business.permission.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.business.permission.data.AuthSetDetailBean;

public class AuthSetRowBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<AuthSetDetailBean> details = new ArrayList<>();

    public List<AuthSetDetailBean> getDetails() {
        return details;
    }
}

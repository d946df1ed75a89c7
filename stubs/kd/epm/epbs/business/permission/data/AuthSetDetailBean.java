// Replacement for the base module's auth set column: the member entity, the dimension number and name of one column of a data permission grid.
package kd.epm.epbs.business.permission.data;

import java.io.Serializable;

public class AuthSetDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String entityNumber;
    private final String dimNumber;
    private final String dimName;

    public AuthSetDetailBean(String entityNumber, String dimNumber, String dimName) {
        this.entityNumber = entityNumber;
        this.dimNumber = dimNumber;
        this.dimName = dimName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getDimName() {
        return dimName;
    }
}

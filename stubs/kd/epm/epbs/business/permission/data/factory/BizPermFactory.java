// Replacement for the base module's business permission records: the current user may manage every record.
package kd.epm.epbs.business.permission.data.factory;

import java.util.ArrayList;
import java.util.Collection;

public final class BizPermFactory {
    private static final BizPermFactory INSTANCE = new BizPermFactory();

    private BizPermFactory() {
    }

    public static BizPermFactory getInstance() {
        return INSTANCE;
    }

    /** The records the user may reach; null: no restriction. */
    public Collection<Long> getAllBizRecords(IBizPermContext context) {
        return null;
    }

    /** Those of the given records the user may reach; null (none given): no restriction. */
    public Collection<Long> getBizRecords(IBizPermContext context, Collection<Long> records) {
        return records == null ? null : new ArrayList<>(records);
    }
}

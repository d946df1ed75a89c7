// Stand-in for the host platform's query engine: resolves property paths on stored rows and runs selects.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.MemoryStore;

public final class RowPaths {
    private RowPaths() {
    }

    /** The values a path reaches from a row: a reference gives its id, `ref.x` follows it, an entry gives one per entry row. */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, null, null, out);
        return out;
    }

    private static void collect(DynamicObject row, String path, String entry, DynamicObject entryRow, List<Object> out) {
        if (row == null) {
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        if (entryRow != null && head.equals(entry)) {
            if (rest != null) {
                collect(entryRow, rest, null, null, out);
            }
            return;
        }
        Object raw = row.getRaw(head);
        if (raw instanceof DynamicObjectCollection) {
            if (rest != null) {
                for (DynamicObject r : (DynamicObjectCollection) raw) {
                    collect(r, rest, null, null, out);
                }
            }
            return;
        }
        IDataEntityProperty p = row.getDataEntityType().getProperty(head);
        if (rest == null) {
            out.add(p instanceof BasedataProp ? raw : row.get(head));
        } else if (p instanceof BasedataProp && "id".equals(rest)) {
            out.add(raw);
        } else if (p instanceof BasedataProp) {
            collect(MemoryStore.get().find(((BasedataProp) p).getBaseEntityId(), raw), rest, null, null, out);
        } else {
            out.add(row.get(path));
        }
    }

    private static Object first(DynamicObject row, String path, String entry, DynamicObject entryRow) {
        List<Object> out = new ArrayList<>();
        collect(row, path, entry, entryRow, out);
        return out.isEmpty() ? null : out.get(0);
    }

    /** The stored rows of an entity that meet every filter. */
    public static List<DynamicObject> filter(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : MemoryStore.get().rows(entity)) {
            boolean ok = true;
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null && !f.test(row)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Runs `select a, b.c as d, max(e) as m ... order by` over the rows; an entry path gives one result per entry row. */
    public static DynamicObjectCollection select(List<DynamicObject> rows, String selectFields, String orderBy) {
        List<String[]> items = parseSelect(selectFields);
        String entry = rows.isEmpty() ? null : entryOf(rows.get(0).getDataEntityType(), items);
        List<DynamicObject[]> contexts = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (entry == null) {
                contexts.add(new DynamicObject[]{row, null});
            } else {
                for (DynamicObject e : (DynamicObjectCollection) row.getRaw(entry)) {
                    contexts.add(new DynamicObject[]{row, e});
                }
            }
        }
        sort(contexts, orderBy, entry);
        DynamicObjectType type = new DynamicObjectType("query");
        for (String[] item : items) {
            type.registerProperty(new DynamicProperty(item[1], "any"));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        boolean aggregate = items.stream().anyMatch(i -> i[2] != null);
        if (aggregate) {
            DynamicObject out = new DynamicObject(type);
            out.getValues().remove("id");
            for (String[] item : items) {
                out.getValues().put(item[1], aggregate(item, contexts, entry));
            }
            result.add(out);
            return result;
        }
        for (DynamicObject[] ctx : contexts) {
            DynamicObject out = new DynamicObject(type);
            out.getValues().remove("id");
            for (String[] item : items) {
                if ("*".equals(item[0])) {
                    out.getValues().putAll(ctx[0].copy().getValues());
                } else {
                    out.getValues().put(item[1], first(ctx[0], item[0], entry, ctx[1]));
                }
            }
            result.add(out);
        }
        return result;
    }

    private static String entryOf(DynamicObjectType type, List<String[]> items) {
        for (String[] item : items) {
            int dot = item[0].indexOf('.');
            if (dot > 0 && type.getProperty(item[0].substring(0, dot)) instanceof kd.bos.entity.property.EntryProp) {
                return item[0].substring(0, dot);
            }
        }
        return null;
    }

    private static Object aggregate(String[] item, List<DynamicObject[]> contexts, String entry) {
        if (item[2] == null) {
            return contexts.isEmpty() ? null : first(contexts.get(0)[0], item[0], entry, contexts.get(0)[1]);
        }
        Object best = null;
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (DynamicObject[] ctx : contexts) {
            Object v = first(ctx[0], item[0], entry, ctx[1]);
            if (v == null) {
                continue;
            }
            count++;
            switch (item[2]) {
                case "max": best = best == null || QFilter.compare(v, best) > 0 ? v : best; break;
                case "min": best = best == null || QFilter.compare(v, best) < 0 ? v : best; break;
                case "sum":
                case "avg": sum = sum.add(new BigDecimal(v.toString())); break;
                default: break;
            }
        }
        switch (item[2]) {
            case "count": return count;
            case "sum": return sum;
            case "avg": return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), 10, java.math.RoundingMode.HALF_UP);
            default: return best;
        }
    }

    /** Each select item as {path, alias, aggregate function or null}. */
    static List<String[]> parseSelect(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String raw : selectFields.split(",")) {
            String s = raw.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("\\s+");
            String expr = parts[0];
            String alias = parts.length >= 3 && "as".equalsIgnoreCase(parts[parts.length - 2]) ? parts[parts.length - 1]
                    : parts.length == 2 ? parts[1] : null;
            String fn = null;
            int open = expr.indexOf('(');
            if (open > 0 && expr.endsWith(")")) {
                fn = expr.substring(0, open).toLowerCase();
                expr = expr.substring(open + 1, expr.length() - 1).trim();
            }
            items.add(new String[]{expr, alias == null ? expr : alias, fn});
        }
        return items;
    }

    private static void sort(List<DynamicObject[]> contexts, String orderBy, String entry) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject[]> cmp = null;
        for (String raw : orderBy.split(",")) {
            String[] parts = raw.trim().split("\\s+");
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            String path = parts[0];
            Comparator<DynamicObject[]> c = (a, b) -> QFilter.compare(first(a[0], path, entry, a[1]), first(b[0], path, entry, b[1]));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        Collections.sort(contexts, cmp);
    }

    /** Sorts stored rows by an order-by string. */
    public static List<DynamicObject> order(List<DynamicObject> rows, String orderBy) {
        List<DynamicObject[]> contexts = new ArrayList<>();
        for (DynamicObject r : rows) {
            contexts.add(new DynamicObject[]{r, null});
        }
        sort(contexts, orderBy, null);
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject[] c : contexts) {
            out.add(c[0]);
        }
        return out;
    }
}

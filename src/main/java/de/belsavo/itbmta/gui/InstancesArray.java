package de.belsavo.itbmta.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of an array parameter: a data-type instance table. Its header holds the sub-parameter names as
 * the export writes them, relative to the array parameter (e.g. {@code .quantity}); each row is an
 * {@link Instance} with one value per header column.
 */
public class InstancesArray {
    private final String name;
    private final long pk;
    private final List<String> header = new ArrayList<String>();
    private final List<Instance> rows = new ArrayList<Instance>();

    /**
     * @param tableName the table's name; null means the pk is the name
     * @param pk the table's id
     */
    public InstancesArray(String tableName, long pk) {
        this.name = tableName == null ? String.valueOf(pk) : tableName;
        this.pk = pk;
    }

    public void setNextHeaderName(String headerName) {
        header.add(headerName);
    }

    public void addNextRow(Instance row) {
        rows.add(row);
    }

    public List<String> getArrayHeader() {
        return header;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Instance getInstanceAt(int row) {
        return rows.get(row);
    }

    public String getName() {
        return name;
    }

    /**
     * @param parameterName the full name of a parameter inside the array, e.g. {@code order.items.quantity}
     * @return the index of the header column holding it, -1 if none
     */
    public int findHeaderIndex(String parameterName) {
        int found = -1;
        int foundAt = Integer.MAX_VALUE;
        for (int i = 0; i < header.size(); i++) {
            int at = headerPosition(parameterName, header.get(i));
            if (at >= 0 && at < foundAt) {
                found = i;
                foundAt = at;
            }
        }
        return found;
    }

    /**
     * @return the part of the parameter name from its header column on (e.g. {@code .quantity}), i.e. the name
     *         relative to the array; the whole name if no header matches
     */
    public String createNewParameterName(String parameterName) {
        int index = findHeaderIndex(parameterName);
        return index < 0 ? parameterName : parameterName.substring(headerPosition(parameterName, header.get(index)));
    }

    /*
     * The first position where the header appears in the name as whole name segments (".header" followed by
     * the end or a "."), -1 if it does not.
     */
    private static int headerPosition(String parameterName, String headerName) {
        if (parameterName == null || headerName == null || headerName.isEmpty()) {
            return -1;
        }
        String segment = headerName.startsWith(".") ? headerName : "." + headerName;
        for (int at = parameterName.indexOf(segment); at >= 0; at = parameterName.indexOf(segment, at + 1)) {
            int end = at + segment.length();
            if (end == parameterName.length() || parameterName.charAt(end) == '.') {
                return at;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return name + "[]";
    }
}

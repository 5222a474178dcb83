package de.belsavo.itbmta.gui.tree;

/**
 * One pre- or postcondition of a tree node. Its value is "TRUE", "FALSE" or "" (undefined);
 * path + name is the condition's global key (see ConditionsManagement).
 */
public class Condition implements Cloneable {

    private final String path;
    private final String name;
    private String value;
    private final String description;

    public Condition(String path, String name, String value, String description) {
        this.path = path;
        this.name = name;
        this.value = value == null ? "" : value;
        this.description = description;
    }

    @Override
    public Condition clone() {
        return new Condition(path, name, value, description);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getDescription() {
        return description;
    }
}

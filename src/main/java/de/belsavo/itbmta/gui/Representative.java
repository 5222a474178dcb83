package de.belsavo.itbmta.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import de.belsavo.util.Nullsafe;

/**
 * A named representative (a chosen test value) of a parameter's equivalence class. It holds one value per
 * leaf sub-parameter of the parameter: a {@link RepresentativeValue}, an {@link InstancesArray}, or null for an
 * undefined value.
 */
public class Representative {
    private final String parameterName;
    private final String name;
    private final String ec;
    private final boolean isEquivalenceClass;
    private final List<Object> values = new ArrayList<Object>();

    /**
     * A representative known only by its name.
     *
     * @param isEquivalenceClass whether the name is that of an equivalence class rather than a representative
     */
    public Representative(String name, boolean isEquivalenceClass) {
        // For an equivalence class the name also serves as the class. For example, ("EC1", true)
        // gives the ec "EC1". Otherwise ec is "" and parameterName is always "".
        this("", name, isEquivalenceClass ? name : "", isEquivalenceClass);
    }

    public Representative(String parameterName, String representativeName, String equivalenceClass) {
        this(parameterName, representativeName, equivalenceClass, false);
    }

    private Representative(String parameterName, String name, String ec, boolean isEquivalenceClass) {
        this.parameterName = Nullsafe.string(parameterName);
        // Only parameterName is normalized. name and ec may stay null.
        this.name = name;
        this.ec = ec;
        this.isEquivalenceClass = isEquivalenceClass;
    }

    /** adds an undefined value */
    public void addNullValue() {
        // The null keeps its slot, so positions continue to line up with the leaf sub-parameters.
        values.add(null);
    }

    public void addValue(InstancesArray value) {
        values.add(value);
    }

    public void addValue(RepresentativeValue value) {
        values.add(value);
    }

    /**
     * @return the value of the index-th leaf sub-parameter, null if undefined or absent
     */
    public Object getValue(int index) {
        // An index out of range gives null, just like an undefined value. For example, index 3
        // with two values returns null.
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public int getValuesCount() {
        return values.size();
    }

    public String getName() {
        return name;
    }

    /** @return the name of the equivalence class */
    public String getEc() {
        return ec;
    }

    public String getParameterName() {
        return parameterName;
    }

    /** @return whether this stands for an equivalence class rather than a named representative */
    public boolean isEquivalenceClass() {
        return isEquivalenceClass;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // known by its name, as the protocol keeps it
        return obj instanceof Representative && Objects.equals(name, ((Representative) obj).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

package de.belsavo.itbmta.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A user-defined field of a specification, an execution or a defect: label, value, type and mandatory flag,
 * and for {@link UdfType#LIST} the values to choose from. Two UDFs are equal if they define the same field
 * (name and type), whatever their values.
 */
public class BasicUDFVO {

    /** The type of a UDF; the code is the {@code type} attribute of the XML formats. */
    public enum UdfType {
        TEXT(0),
        LIST(1),
        CHECK(2);

        private final int code;

        private UdfType(int code) {
            this.code = code;
        }

        public int toIntValue() {
            return code;
        }

        /**
         * @param code a numeric type code
         * @return the type with that code; TEXT for an unknown number (shown as a text field)
         * @throws NumberFormatException if the code is null or not a number
         */
        public static UdfType getType(String code) {
            // Blanks are trimmed, so " 1 " gives LIST. Null or "" throws NumberFormatException. A
            // number with no matching type, such as 7, falls back to TEXT.
            int value = Integer.parseInt(code == null ? null : code.trim());
            for (UdfType type : values()) {
                if (type.code == value) {
                    return type;
                }
            }
            return TEXT;
        }
    }

    private final String name;
    private String value;
    private final UdfType type;
    private final boolean mustField;
    private final boolean isDefectUdf;
    private boolean ignoreMandatory = false;
    private String currentValue;
    private List<String> values = new ArrayList<String>();

    /**
     * @param type may be null if the type could not be read
     * @param isDefectUdf whether this is an attribute of a defect
     */
    public BasicUDFVO(String name, String value, UdfType type, boolean mustField, boolean isDefectUdf) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.mustField = mustField;
        this.isDefectUdf = isDefectUdf;
        // The baseline starts at the initial value, so a new UDF counts as unchanged.
        this.currentValue = value;
    }

    public String getName() {
        return name;
    }

    /** @return the value, may be null; "true"/"false" for a check box */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UdfType getType() {
        return type;
    }

    /** @return whether the field must be filled, unless mandatory is ignored for it */
    public boolean isMustField() {
        // ignoreMandatory only masks the flag. The original mustField is kept, so the mask can be
        // lifted again.
        return mustField && !ignoreMandatory;
    }

    public void setIgnoreMandatory(boolean ignore) {
        this.ignoreMandatory = ignore;
    }

    /** @return whether the value is not empty; a check box is filled when it is checked */
    public boolean isFilled() {
        if (isCheckBox()) {
            // Only "true", in any case, is filled. A null or "false" check box is empty.
            return Boolean.parseBoolean(value);
        }
        // For text and list fields, "" and null are empty, but blanks alone count as filled.
        return value != null && !value.isEmpty();
    }

    public boolean isCheckBox() {
        return type == UdfType.CHECK;
    }

    public boolean isDefectUDFVO() {
        return isDefectUdf;
    }

    /** remembers the current value as unchanged */
    public void setCurrent() {
        currentValue = value;
    }

    /** @return whether the value is unchanged since construction or the last {@link #setCurrent()} */
    public boolean isCurrent() {
        return Objects.equals(value, currentValue);
    }

    /** @return the values to choose from (LIST), never null */
    public List<String> getValues() {
        // This is the live list. Changes to it change this UDF.
        return values;
    }

    public void setValues(List<String> values) {
        // The list is copied, so later changes to the caller's list do not reach this UDF. A null
        // list throws NullPointerException.
        this.values = new ArrayList<String>(values);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BasicUDFVO)) {
            return false;
        }
        BasicUDFVO other = (BasicUDFVO) obj;
        // The value is left out, so editing a UDF never changes its equality or its place in a
        // hash set.
        return Objects.equals(name, other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Hashing on the name alone stays consistent with equals, because equal UDFs always share
        // a name.
        return name == null ? 0 : name.hashCode();
    }
}

package de.belsavo.itbmta.gui;

import org.w3c.dom.Node;

import de.belsavo.util.Nullsafe;
import de.belsavo.util.XMLUtils;

/**
 * One concrete parameter value with its kind: a text, a placeholder, a file reference ({@link #name} is the
 * absolute path), an attachment ({@link #path} is relative to the workspace) or a hyperlink ({@link #name} is
 * the URL). The display text is {@link #name}.
 */
public class RepresentativeValue {
    /** the value text, "" for an undefined value */
    public final String name;
    /** the workspace relative path of an attachment, else "" */
    public final String path;
    /** whether the value is defined */
    public final boolean isDefined;
    /** the kind, null if the value carries none */
    public final RepresentativeType type;

    private RepresentativeValue(String name, String path, boolean isDefined, RepresentativeType type) {
        this.name = name;
        this.path = path;
        this.isDefined = isDefined;
        this.type = type;
    }

    /** @return a missing value */
    public static RepresentativeValue undefined() {
        return new RepresentativeValue("", "", false, null);
    }

    /**
     * @param valueElement the element carrying the {@code reptype} and {@code path} attributes, may be null
     * @param text the value text, null for an undefined value
     * @return the value; an unknown {@code reptype} counts as {@link RepresentativeType#TEXT}
     */
    public static RepresentativeValue parse(Node valueElement, String text) {
        String repType = XMLUtils.getAttributeByName(valueElement, "reptype");
        RepresentativeType type = (repType == null || repType.isEmpty()) ? null
                : RepresentativeType.fromName(repType).getOrElse(RepresentativeType.TEXT);
        String path = Nullsafe.string(XMLUtils.getAttributeByName(valueElement, "path"));
        return new RepresentativeValue(Nullsafe.string(text), path, text != null, type);
    }

    /** @return the {@code reptype} attribute to write, "" to leave it out */
    public String xmlTypeAttribute() {
        return type == null ? "" : type.xmlName();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RepresentativeValue)) {
            return false;
        }
        RepresentativeValue other = (RepresentativeValue) obj;
        return name.equals(other.name) && path.equals(other.path) && isDefined == other.isDefined
                && type == other.type;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + path.hashCode();
    }
}

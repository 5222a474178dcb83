package de.belsavo.itbmta.gui;

import java.util.Locale;

import de.belsavo.util.functional.Option;

/**
 * The kind of a {@link RepresentativeValue}, the {@code reptype} attribute of a {@code <value>}. The attribute
 * holds the lower-case constant name: {@code text}, {@code placeholder}, {@code filereference},
 * {@code hyperlink} or {@code attachment}.
 */
public enum RepresentativeType {
    TEXT,
    PLACEHOLDER,
    /** the value is the absolute path of a local file */
    FILEREFERENCE,
    /** the value is a URL */
    HYPERLINK,
    /** the value's path is a file in the workspace */
    ATTACHMENT;

    /**
     * @param name a {@code reptype} attribute value, compared case-insensitively
     * @return the type with that name, none for null or an unknown name
     */
    public static Option<RepresentativeType> fromName(String name) {
        for (RepresentativeType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return Option.some(type);
            }
        }
        return Option.none();
    }

    /** @return the {@code reptype} attribute value of this type */
    String xmlName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

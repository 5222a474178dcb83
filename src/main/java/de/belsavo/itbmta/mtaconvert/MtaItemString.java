package de.belsavo.itbmta.mtaconvert;

/**
 * Escapes one field of a tab separated record. Tab, CR and LF become the numeric character references
 * {@code &#9;}, {@code &#13;} and {@code &#10;}, so that plain text (which never holds these references)
 * passes {@link #convertFromTsv(String)} unchanged, and HTML text keeps its meaning.
 */
public class MtaItemString {

    public String convertToTsv(String s) {
        return s.replace("\t", "&#9;").replace("\r", "&#13;").replace("\n", "&#10;");
    }

    public String convertFromTsv(String s) {
        return s.replace("&#9;", "\t").replace("&#13;", "\r").replace("&#10;", "\n");
    }
}

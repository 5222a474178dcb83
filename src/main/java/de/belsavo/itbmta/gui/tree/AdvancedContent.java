package de.belsavo.itbmta.gui.tree;

/**
 * External content attached to a metaword call: the export's
 * {@code <advancedContent contentType><externalIdentifier/><content/></advancedContent>}.
 */
public class AdvancedContent {
    private final String externalIdentifier;
    private final String contentPath;
    private final String contentType;

    public AdvancedContent(String externalIdentifier, String contentPath, String contentType) {
        this.externalIdentifier = externalIdentifier;
        this.contentPath = contentPath;
        this.contentType = contentType;
    }
}

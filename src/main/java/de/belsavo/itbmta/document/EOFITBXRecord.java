package de.belsavo.itbmta.document;

/**
 * The end-of-stream marker put on the record queue after the last record. It carries no data.
 */
public class EOFITBXRecord extends ITBXRecord {

    public EOFITBXRecord() {
        super();
    }
}

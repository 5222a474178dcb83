package de.belsavo.itbmta.mtaconvert;

/**
 * A tester (user): the export's {@code <tester pk login name/>} or {@code <creation login user/>}, or the
 * protocol's {@code tester-pk}, {@code tester-login} and {@code tester-name} attributes.
 */
public class MtaUserObject {
    private final long pk;
    private final String login;
    private final String name;

    /**
     * @param pk the tester's primary key, -1 if unknown
     */
    public MtaUserObject(long pk, String login, String name) {
        this.pk = pk;
        this.login = login;
        this.name = name;
    }

    public long getPK() {
        return pk;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }
}

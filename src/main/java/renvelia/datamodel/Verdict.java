package renvelia.datamodel;

/**
 * The language-independent verdict the user assigns (verdict buttons, hotkeys). Its bundle text is
 * <code>verdict.&lt;NAME&gt;</code> in de.belsavo.itbmta.app.Bundle.
 */
public
enum Verdict
{
	PASS,
	FAIL
}

package de.belsavo.itbmta.gui;

/**
 * Which navigation targets exist from the selected tree node (see RenveliaTreeNode.navigationFlags()).
 */
public class NavigationFlags {
    public boolean nextTestThemeExists = false;
    public boolean previousTestThemeExists = false;
    public boolean nextTestCaseSetExists = false;
    public boolean previousTestCaseSetExists = false;
    public boolean nextTestCaseExists = false;
    public boolean previousTestCaseExists = false;
    public boolean nextPassExists = false;
    public boolean nextFailExists = false;
    public boolean nextCheckExists = false;
}

package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.gui.VerdictPropagationOptions;
import de.belsavo.util.functional.Option;

/**
 * Decides how a verdict set on a node with children is propagated to them.
 */
public interface PropagationOptionsRetriever {

    /**
     * @param configured the configured options, or none if they are still to be chosen
     * @return the options to use (the configured ones if given), or none to cancel setting the verdict
     */
    Option<VerdictPropagationOptions> retrieve(Option<VerdictPropagationOptions> configured);
}

package renvelia.datamodel;

/**
 * Holds the global run mode. In {@link RunMode#VIEW} a loaded report is only viewed: nothing can be executed
 * or edited.
 */
public final
class RunModeHandler
{
	/** The run modes */
	public
	enum RunMode
	{
		/** tests are executed: verdicts, parameters, UDFs and references can be changed */
		EXECUTION,
		/** read-only viewing */
		VIEW
	}

	private static
	RunMode runMode = RunMode.EXECUTION;

	private
	RunModeHandler()
	{
	}

	public static
	RunMode getRunMode()
	{
		return runMode;
	}
}

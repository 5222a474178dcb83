package renvelia.datamodel;

import java.text.MessageFormat;

import de.belsavo.util.Nullsafe;

import renvelia.gui.Localizer;

/**
 * One mismatch between a protocol and the loaded report: the test case concerned, and the tool and version
 * that wrote the protocol.
 */
public
class Inconsistence
{
	/**
	 * Immutable once built; every field is copied from the Builder.
	 */
	private final String protocolVersion;
	private final String execTool;
	private final String testCaseSetNr;
	private final String testCaseSetName;
	private final String testCaseNr;
	private final String testCaseName;

	private
	Inconsistence(Builder builder)
	{
		this.protocolVersion = builder.protocolVersion;
		this.execTool = builder.execTool;
		this.testCaseSetNr = builder.testCaseSetNr;
		this.testCaseSetName = builder.testCaseSetName;
		this.testCaseNr = builder.testCaseNr;
		this.testCaseName = builder.testCaseName;
	}

	/**
	 * @return a line for a message list, e.g. "Test case set 1.2 Login, test case 3 Wrong password
	 *         (protocol of ITEP 3.1)"
	 */
	@Override
	public
	String toString()
	{
		// Arguments {0} to {5} are set number, set name, case number, case name, tool and version;
		// the localized pattern must use these indices.
		return MessageFormat.format(Localizer.i18n(Localizer.Scope.DATA, "inconsistence"), Nullsafe.string(testCaseSetNr),
				Nullsafe.string(testCaseSetName), Nullsafe.string(testCaseNr), Nullsafe.string(testCaseName),
				Nullsafe.string(execTool), Nullsafe.string(protocolVersion));
	}

	/**
	 * Builds an {@link Inconsistence}.
	 */
	public static
	class Builder
	{
		/**
		 * Tool and version are fixed by the constructor; the test case fields are optional and
		 * stay null if never set.
		 */
		private final String protocolVersion;
		private final String execTool;
		private String testCaseSetNr;
		private String testCaseSetName;
		private String testCaseNr;
		private String testCaseName;

		/**
		 * @param protocolVersion version of the tool that wrote the protocol
		 * @param execTool the tool that wrote the protocol
		 */
		public
		Builder(String protocolVersion, String execTool)
		{
			this.protocolVersion = protocolVersion;
			this.execTool = execTool;
		}

		/**
		 * Each setter returns the builder for chaining; calling it again replaces the earlier
		 * value.
		 */
		public
		Builder setTestCaseSetNr(String testCaseSetNr)
		{
			this.testCaseSetNr = testCaseSetNr;
			return this;
		}

		public
		Builder setTestCaseSetName(String testCaseSetName)
		{
			this.testCaseSetName = testCaseSetName;
			return this;
		}

		public
		Builder setTestCaseNr(String testCaseNr)
		{
			this.testCaseNr = testCaseNr;
			return this;
		}

		public
		Builder setTestCaseName(String testCaseName)
		{
			this.testCaseName = testCaseName;
			return this;
		}

		public
		Inconsistence build()
		{
			// May be called repeatedly; setter calls afterwards do not change objects already
			// built.
			return new Inconsistence(this);
		}
	}
}

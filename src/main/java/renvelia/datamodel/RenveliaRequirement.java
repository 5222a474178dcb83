package renvelia.datamodel;

/**
 * A requirement linked to a test theme, test case set or test case: the export's
 * <code>&lt;requirement name extended-id version owner status priority/&gt;</code>.
 */
public
class RenveliaRequirement
{
	private final
	String name;

	private final
	String extendedId;

	private final
	String version;

	private final
	String owner;

	private final
	String status;

	private final
	String priority;

	public
	RenveliaRequirement(String name, String extendedId, String version, String owner, String status,
			String priority)
	{
		this.name = name;
		this.extendedId = extendedId;
		this.version = version;
		this.owner = owner;
		this.status = status;
		this.priority = priority;
	}

	public
	String getName()
	{
		return name;
	}

	public
	String getExtendedID()
	{
		return extendedId;
	}
}

package renvelia.datamodel;

import java.util.Objects;

/**
 * A typed reference of a node or defect. A {@link ReferencesType#REFERENCE} is the absolute path of a local
 * file, an {@link ReferencesType#ATTACHMENT} is <code>attachments/&lt;file&gt;</code> relative to the
 * workspace, a {@link ReferencesType#HYPERLINK} is a URL. Its name (shown) and path (written to XML, opened)
 * are the string it was made from.
 */
public
class ReferencesWithType
{
	/** The reference types; their ordinals are the codes 0, 1, 2 of the XML <code>type</code> attribute. */
	public
	enum ReferencesType
	{
		/**
		 * Order matters: the ordinals are the stored XML codes, so reordering or inserting a
		 * constant changes what existing files mean.
		 */
		REFERENCE,
		HYPERLINK,
		ATTACHMENT
	}

	private final
	String name;

	private final
	String path;

	private final
	ReferencesType type;

	public
	ReferencesWithType(String nameOrPath, ReferencesType type)
	{
		this.name = nameOrPath;
		// Name and path are always equal here, so equalsIncludePath gives the same result as
		// equals for these objects.
		this.path = nameOrPath;
		this.type = type;
	}

	public
	ReferencesType getType()
	{
		return type;
	}

	public
	String getPath()
	{
		return path;
	}

	public
	String getName()
	{
		return name;
	}

	/**
	 * @return whether the other reference is equal and has the same path
	 */
	public
	boolean equalsIncludePath(ReferencesWithType other)
	{
		return equals(other) && Objects.equals(path, other.path);
	}

	/**
	 * References are equal if they have the same name and type.
	 */
	@Override
	public
	boolean equals(Object obj)
	{
		if (!(obj instanceof ReferencesWithType)) {
			return false;
		}
		final ReferencesWithType other = (ReferencesWithType) obj;
		return Objects.equals(name, other.name) && type == other.type;
	}

	@Override
	public
	int hashCode()
	{
		// Uses name and type only, matching equals. The enum hash is identity based, so it may
		// differ from run to run.
		return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}
}

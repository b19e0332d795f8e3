package oblafen.contacts;

/**
 * Enumeration for contact database usage setting.
 */
 public enum SourceMode
{
	/** using both custom and native sources */
	SPLIT,
	/** using custom contact db only */
	CUSTOM,
	/** using plain native source only */
	NATIVE
};

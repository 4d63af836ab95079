package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * External ConfigurationProvider implementations must define their own ProviderIdentifier using a unique Provider
 * identifier String that does not begin with, <code>"com.sap."</code>.
 *
 */
public class ProviderIdentifier {

	public static final ProviderIdentifier MANAGED_CONFIGURATION_PROVIDER = new ProviderIdentifier("com.sap.configuration.provider.managed");	//NON-NLS-1$
	public static final ProviderIdentifier FILE_CONFIGURATION_PROVIDER = new ProviderIdentifier("com.sap.configuration.provider.fileconfiguration");	//NON-NLS-1$
	public static final ProviderIdentifier DISCOVERY_SERVICE_CONFIGURATION_PROVIDER = new ProviderIdentifier("com.sap.configuration.provider.discoveryservice");	//NON-NLS-1$
	public static final ProviderIdentifier JSON_CONFIGURATION_PROVIDER = new ProviderIdentifier("com.sap.configuration.provider.json");	//NON-NLS-1$

	/**
	 * Lists only the built-in identifiers; custom providers are not included.
	 */
	public static final ProviderIdentifier[] KNOWN_PROVIDERS = { MANAGED_CONFIGURATION_PROVIDER, FILE_CONFIGURATION_PROVIDER,
			DISCOVERY_SERVICE_CONFIGURATION_PROVIDER, JSON_CONFIGURATION_PROVIDER };


	/**
	 * Returns the ProviderIdentifier object associated with the passed in identifierString string.  The string
	 * is compared, without regard to case, against all the strings defined in the passed in ProviderIdentifier array.
	 *
	 * @param identifierString The providerIdentifier String value to be parsed.
	 * @param providerIdentifiers The ProviderIdentifier objects to search.
	 *
	 * @return The associated ProviderIdentifier or null if no match is found
	 */
	public static ProviderIdentifier parseProviderIdentifier(String identifierString,
			ProviderIdentifier[] providerIdentifiers) {
		// Stays null; it is returned only when no entry matches.
		ProviderIdentifier providerIdentifier = null;

		for (ProviderIdentifier providerIdentifierItem : providerIdentifiers) {
			// A null identifierString never matches, and a null array throws NullPointerException.
			if (providerIdentifierItem.getIdentifierString().equalsIgnoreCase(identifierString)) {
				return providerIdentifierItem;
			}
		}

		return providerIdentifier;
	}

	private String identifierString;


	/**
	 * Creates a ProviderIdentifier with the given identifier string.
	 *
	 * @param identifierString The Provider's identifier string, which should be unique between all known Providers
	 * in the application using the ConfigurationProvider framework.
	 */
	protected ProviderIdentifier(String identifierString) {
		this.identifierString = identifierString;
	}

	/**
	 * @return The provider's String identifier value.
	 */
	public String getIdentifierString() {
		return identifierString;
	}

	/**
	 * Returns the raw identifier string, so it can be printed or passed to
	 * parseProviderIdentifier.
	 */
	@Override
	public String toString() {
		return identifierString;
	}
}

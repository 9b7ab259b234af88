/*
 * Enumerates the supported languages, each with a display name and a two-letter ISO key, and maps
 * a key back to its constant.
 */
package eu.welvilio.runloc.content;

public enum Language {
	EUSKARA ("Euskara", "eu"), CASTELLANO ("Castellano", "es"), CATALA ("Català", "ca"), FRANCAIS
	("Français", "fr"), ENGLISH ("English", "en");

	private final String name;
	private final String key;

	Language(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public String getName() { 
		return name; 
	}

	public String getIsoKey() { 
		return key; 
	}
	
	/**
	 * Linear scan over values(); matching is exact and case-sensitive, so "EU" or null finds
	 * nothing and ends in IllegalArgumentException.
	 */
	public static Language makeFromIsoKey(String key) {
		for (Language l: Language.values()) {
			if (l.getIsoKey().equals(key)) {
				return l;
			}
		}
		throw new IllegalArgumentException("No language defined for the key " + key);
	}
}

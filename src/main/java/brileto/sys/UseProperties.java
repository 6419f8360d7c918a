package brileto.sys;

/**
 * Implementers recompute their state from properties when updateProperties is called.
 */
public interface UseProperties {

	/**
	 * Updates the properties.
	 */
	public void updateProperties();

}

/*
 * Plugin contract: initialized with its command name, then checked with isInvocableFor before
 * invoke.
 */
package brileto.sys;

public interface PluginCommand {

	void initialize(String commandName) throws PluginException;

	void invoke(String commandName, Object arg, CodePath path)
		throws PluginException;

	boolean isInvocableFor(String commandName, Object arg, CodePath path);
}

/*
 * Loads plugins named by properties whose keys start with 'plugin.', registering each under the
 * rest of the key as its command name and recording names in load order for menu labels. Menu
 * items are enabled or disabled by asking each plugin whether it applies to the frame and code
 * path, and invoke dispatches by command name. Both registries are static, and only loadPlugin
 * adds to them.
 */
package brileto.sys;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;

public class PluginManager {

	private static final Hashtable plugins = new Hashtable();

	private static final Vector pluginNames = new Vector();

	private static final String PLUGIN = "plugin.";

	public static void loadPlugins() {

		Enumeration keys = BriletoProperties.getKeys();

		while (keys.hasMoreElements()) {

			String key = (String)keys.nextElement();
			if (key.startsWith(PLUGIN)) {
				String value = BriletoProperties.getString(key);
				loadPlugin(key, value);
			}
		}
	}

	private static void loadPlugin(String key, String value) {

		// For example, key 'plugin.Format' gives command 'Format', and the property value is the
		// class to instantiate.
		String command = key.substring(PLUGIN.length());
		try { 
			SystemManager.message("Loading the "+command+" plugin: ");
			// The plugin is registered only after initialize succeeds; on any caught failure the
			// reason and class name are printed and nothing is registered.
			Object plugin = Class.forName(value).newInstance();
			((PluginCommand)plugin).initialize(command);
			plugins.put(command, plugin);
			pluginNames.addElement(command);
			SystemManager.messageln("done.");
			return;
		} catch (ClassNotFoundException e) {
			SystemManager.message("not found");
		} catch (InstantiationException e) {
			SystemManager.message("fail to instantiate");
		} catch (IllegalAccessException e) {
			SystemManager.message("can't access to");
		} catch (ClassCastException e) {
			SystemManager.message("not implemented PluginComman");
		} catch (PluginException e) {
			SystemManager.message("fail to initialize for plugin");
		}
		SystemManager.messageln(" the "+value+" class.");
	}

	public static void addPluginLabels(DMenu menu) {

		Enumeration enumeration = pluginNames.elements();
		while (enumeration.hasMoreElements()) {
			String commandName = (String)enumeration.nextElement();
			menu.add(commandName);
		}
	}

	/**
	 * Menu labels must match command names; a label with no plugin behind it is reported and
	 * disabled.
	 */
	public static void updateMenuActivity(
			DMenu menu, BriletoFrame frame, CodePath path) {

		int numItems = menu.countItems();
		for (int i = 0; i < numItems; i++) {
			String commandName = menu.getItem(i).getLabel();
			if (isInvocableFor(commandName, frame, path)) {
			    menu.enable(commandName);
			} else {
				menu.disable(commandName);
			}
		}
	}

	public static void invoke(
			String command, BriletoFrame frame, CodePath path) {

		PluginCommand plugin = (PluginCommand)plugins.get(command);
		if (plugin == null) {
			SystemManager.error(
					"No such plugin... Inconsistent configuration: "+command);
		} else {
			try {
				plugin.invoke(command, frame, path);
			} catch (PluginException e) {
				SystemManager.exception("Plugin exception: "+command, e);				
			}
		}
	}

	public static boolean isInvocableFor(
			String command, BriletoFrame frame, CodePath path) {

		PluginCommand plugin = (PluginCommand)plugins.get(command);
		if(plugin == null){
			SystemManager.error(
					"No such plugin... Inconsistent configuration: "+command);
			return false;
		}
		return plugin.isInvocableFor(command, frame, path);
	}
}

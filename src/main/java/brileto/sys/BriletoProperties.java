package brileto.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Observable;

import brileto.util.ParsedProperties;

/**
 * The properties of the whole system: the user's settings, layered over
 * the defaults (the defaults.properties resource and the values registered
 * by setDefault), layered over the system properties. Frames observe the
 * one instance, observers, and re-read fonts and colours when put notifies.
 * Nothing here logs through SystemManager: the properties are loaded before
 * the Transcript exists.
 */
public class BriletoProperties extends Observable {

	public static final BriletoProperties observers = new BriletoProperties();

	private static final ParsedProperties defaults =
		new ParsedProperties(System.getProperties());
	private static final ParsedProperties properties =
		new ParsedProperties(defaults);

	static {
		InputStream in =
			BriletoProperties.class.getResourceAsStream("defaults.properties");
		try {
			try {
				defaults.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.err.println("Could not read default properties: " + e.getMessage());
		}
	}

	private BriletoProperties() {
	}

	public static String getString(String name) {
		return properties.getString(name);
	}

	public static String getParsedString(String name) {
		return properties.getParsedString(name);
	}

	public static int getInteger(String name) {
		return properties.getInteger(name);
	}

	public static Font getFont(String name) {
		return properties.getFont(name);
	}

	public static Color getColor(String name) {
		return properties.getColor(name);
	}

	public static Enumeration getColorNames() {
		return properties.getColorNames();
	}

	/**
	 * Every key, the defaults and the system properties included.
	 */
	public static Enumeration getKeys() {
		return properties.propertyNames();
	}

	/**
	 * Stores the value and tells the observers.
	 */
	public static void put(String name, String value) {
		putWithoutNotify(name, value);
		updateProperties();
	}

	public static void putWithoutNotify(String name, String value) {
		properties.put(name, value);
	}

	public static void setDefault(String name, String value) {
		defaults.put(name, value);
	}

	public static String getDefault(String name) {
		return defaults.getProperty(name);
	}

	public static void load(InputStream in) throws IOException {
		properties.load(in);
	}

	/**
	 * Writes the user's settings only; the defaults are not written.
	 */
	public static void save(OutputStream out, String header) throws IOException {
		properties.store(out, header);
	}

	public static void updateProperties() {
		observers.setChanged();
		observers.notifyObservers();
	}
}

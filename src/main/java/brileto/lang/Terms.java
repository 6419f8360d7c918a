/*
 * Shows an AWT window whose "Method" menu offers fixed commands plus a cascade built from nested
 * term arrays; choosing any menu item copies its label into the text field. termsMenu turns each
 * array into a Menu: element 0 is the label, strings become items, and nested arrays recurse into
 * submenus. Events use the AWT 1.0 handleEvent and action callbacks, and closing the window ends
 * the process.
 */
package brileto.lang;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;

public class Terms extends Frame {
    public static final String[] javaIoExceptions = {
	"java.io",
	"EOFException",
	"FileNotFoundException",
	"IOException",
	"InterruptedIOException",
	"UTFDataFormatException",
    }, javaNetExceptions = {
	"java.net",
	"MalformedURLException",
	"ProtocolException",
	"SocketException",
	"UnknownHostException",
	"UnknownServiceException"
    }, javaLangExceptions = {
	"java.lang",
	"Exception",
	"Error",
	"Throwable"
    };
    /**
     * javaIoExceptions here becomes a "java.io" submenu of short names, while the qualified
     * strings become direct items of "exceptions".
     */
    public static final Object[] exceptions = {
	"exceptions",
	javaIoExceptions,
	"java.io.EOFException",
	"java.io.FileNotFoundException",
	"java.io.IOException",
	"java.io.InterruptedIOException",
	"java.io.UTFDataFormatException",
	javaNetExceptions,
	"java.net.MalformedURLException",
	"java.net.ProtocolException",
	"java.net.SocketException",
	"java.net.UnknownHostException",
	"java.net.UnknownServiceException",
	javaLangExceptions
    }, terms = {
	"set terms",
	exceptions,
    };

    /**
     * terms[0] must be a String and each later element a String or Object[]; another type fails
     * with ClassCastException and an empty array with ArrayIndexOutOfBoundsException.
     */
    public static Menu termsMenu(Object[] terms) {
	Menu menu = new Menu((String) terms[0]);

	for (int i = 1; i < terms.length; i++) {
	    Object term = terms[i];

	    if (term instanceof String)
		menu.add((String) term);
	    else
		menu.add(termsMenu((Object[]) term));
	}

	return menu;
    }

    TextField textField;

    Terms() {
	Menu method = new Menu("Method");

	method.add("new constractor");
	method.add("new method");
	method.add("set prototype");
	method.add(termsMenu(terms));

	MenuBar menuBar = new MenuBar();

	menuBar.add(method);
	setMenuBar(menuBar);
	add("Center", textField = new TextField(30));
	pack();
    }

    public boolean handleEvent(Event e) {
	// Closing the window stops the whole JVM.
	if (e.id == e.WINDOW_DESTROY)
	    System.exit(0);

	return super.handleEvent(e);
    }

    public boolean action(Event e, Object what) {
	if (e.target instanceof MenuItem) {
	    // In this event model a menu item's action argument is its label, so choosing "new method"
	    // puts "new method" in the field.
	    textField.setText((String) what);
	    return true;
	}

	return super.action(e, what);
    }

    public static void main(String argv[]) {
	new Terms().show();
    }
}

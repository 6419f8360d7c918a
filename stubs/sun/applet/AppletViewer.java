/*
 * Stand-in for sun.applet.AppletViewer, the applet viewer that JDK 17 no
 * longer has. It reads the APPLET tag of the page named by its argument (a
 * file: URL): code, width and height; creates the applet, shows it in a
 * window of that size and calls init and start. Closing the window ends it.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.io.InputStream;
import java.net.URL;

public class AppletViewer extends Frame implements AppletStub {
    private URL page;

    AppletViewer(URL page, String title) {
	super(title);
	this.page = page;
    }

    public static void main(String[] args) throws Exception {
	URL page = new URL(args[0]);
	StringBuffer html = new StringBuffer();
	InputStream in = page.openStream();
	for (int c; (c = in.read()) >= 0; )
	    html.append((char)c);
	in.close();
	String text = html.toString();
	int start = text.toLowerCase().indexOf("<applet");
	String tag = text.substring(start, text.indexOf('>', start));
	String code = attribute(tag, "code");
	if (code.endsWith(".class"))
	    code = code.substring(0, code.length() - ".class".length());

	Applet applet = (Applet)Class.forName(code).newInstance();
	AppletViewer viewer = new AppletViewer(page, "Applet Viewer: " + code);
	applet.setStub(viewer);
	applet.resize(Integer.parseInt(attribute(tag, "width")),
		      Integer.parseInt(attribute(tag, "height")));
	viewer.add("Center", applet);
	viewer.show();
	applet.init();
	applet.start();
	viewer.validate();
    }

    /** The value of the attribute in the tag, quoted or not. */
    static String attribute(String tag, String name) {
	String lower = tag.toLowerCase();
	int i = lower.indexOf(name + "=");
	if (i < 0)
	    return null;
	i += name.length() + 1;
	int end;
	if (tag.charAt(i) == '"') {
	    end = tag.indexOf('"', ++i);
	} else {
	    for (end = i; end < tag.length() && !Character.isWhitespace(tag.charAt(end)); end++);
	}
	return tag.substring(i, end);
    }

    public boolean handleEvent(Event evt) {
	if (evt.id == Event.WINDOW_DESTROY)
	    System.exit(0);
	return super.handleEvent(evt);
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return null; }

    /** Fits the window around an applet of that size. */
    public void appletResize(int width, int height) {
	if (!isDisplayable())
	    addNotify();
	Insets in = insets();
	resize(in.left + width + in.right, in.top + height + in.bottom);
    }
}

/*
 * Stand-in for the external debugger that the Debug menu starts through the
 * command.debugger property. It connects to the port given as its last
 * argument on this machine and answers the packets of brileto.net.Packet:
 * SetBreakPoint, ResetBreakPoint and ClearBreakPoints are confirmed by sending
 * the same packet back; RunClass and RunApplet send a ViewSource for each break
 * point set in that class, as a debugger stopping there would, then run the
 * class with java on the given class path and print its output.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import brileto.debug.ClearBreakPoints;
import brileto.debug.ResetBreakPoint;
import brileto.debug.RunApplet;
import brileto.debug.RunClass;
import brileto.debug.SetBreakPoint;
import brileto.debug.ViewSource;
import brileto.net.Packet;

public class Debugger {
    static PrintStream toManager;
    static Vector breakPoints = new Vector();

    public static void main(String[] args) throws Exception {
	Socket socket = new Socket("localhost", Integer.parseInt(args[args.length - 1]));
	DataInputStream in = new DataInputStream(socket.getInputStream());
	toManager = new PrintStream(socket.getOutputStream(), true);
	System.out.println("debugger connected to port " + args[args.length - 1]);
	String line;
	while ((line = in.readLine()) != null) {
	    Packet p = Packet.from(line, "brileto.debug.");
	    if (p instanceof SetBreakPoint) {
		breakPoints.addElement(p);
		toManager.println(p);
	    } else if (p instanceof ResetBreakPoint) {
		for (int i = breakPoints.size() - 1; i >= 0; i--)
		    if (((Packet)breakPoints.elementAt(i)).argumentsToString().equals(p.argumentsToString()))
			breakPoints.removeElementAt(i);
		toManager.println(p);
	    } else if (p instanceof ClearBreakPoints) {
		breakPoints.removeAllElements();
		toManager.println(p);
	    } else if (p instanceof RunClass) {
		RunClass r = (RunClass)p;
		stopAt(r.getClassName());
		run(r.getClassPath(), r.getClassName() + " " + r.getArguments());
	    } else if (p instanceof RunApplet) {
		RunApplet r = (RunApplet)p;
		stopAt(r.getClassName());
		run(r.getClassPath(), "sun.applet.AppletViewer file://" + r.getHtml());
	    }
	}
    }

    /** Tells of each break point in the class, as a stop there does. */
    static void stopAt(String className) {
	for (int i = 0; i < breakPoints.size(); i++) {
	    SetBreakPoint b = (SetBreakPoint)breakPoints.elementAt(i);
	    if (b.getClassName().equals(className))
		toManager.println(new ViewSource(className, b.getLineNumber()));
	}
    }

    /** Runs java on the class path and prints what the program prints. */
    static void run(String classPath, String command) throws Exception {
	Vector cmd = new Vector();
	cmd.addElement(System.getProperty("java.home") + "/bin/java");
	cmd.addElement("-classpath");
	cmd.addElement(classPath);
	for (StringTokenizer st = new StringTokenizer(command); st.hasMoreTokens(); )
	    cmd.addElement(st.nextToken());
	String[] array = new String[cmd.size()];
	cmd.copyInto(array);
	Process process = Runtime.getRuntime().exec(array);
	InputStream out = process.getInputStream();
	byte[] buf = new byte[256];
	for (int n; (n = out.read(buf)) > 0; )
	    System.out.write(buf, 0, n);
	System.out.flush();
	process.waitFor();
    }
}

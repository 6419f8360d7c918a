package brileto.lang;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The prototypes of Method > set prototype. Enumerates their labels, null
 * standing for a separator; getDescription gives the whole method of a label.
 */
public class MethodPrototype implements Enumeration {
    private static final String[] labels = {
	"public static void main(String[] args)",
	null,
	"public void init()",
	"public void start()",
	"public void stop()",
	"public void destroy()",
	"public void paint(java.awt.Graphics g)",
	null,
	"public void run()",
	"public String toString()",
	"public boolean equals(Object obj)",
	"public int hashCode()",
    }, bodies = {
	"", null, "", "", "", "", "", null, "",
	"        return super.toString();\n",
	"        return super.equals(obj);\n",
	"        return super.hashCode();\n",
    };

    private int index = 0;

    public boolean hasMoreElements() {
	return index < labels.length;
    }

    public Object nextElement() {
	if (index >= labels.length) {
	    throw new NoSuchElementException("MethodPrototype");
	}
	return labels[index++];
    }

    /**
     * Returns the source of the method labelled label, in the shape of a new
     * method: "    public void run() {\n    }\n". An unknown label gives null.
     */
    public static String getDescription(String label) {
	for (int i = 0; i < labels.length; i++) {
	    if (labels[i] != null && labels[i].equals(label)) {
		return "    " + label + " {\n" + bodies[i] + "    }\n";
	    }
	}
	return null;
    }
}

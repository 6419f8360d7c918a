/*
 * Parses and rebuilds a class or interface header such as "public class Foo extends Bar implements
 * A, B". Modifiers go into the inherited access flags, while the simple type name, the superclass
 * or extended interface list, and the implemented interfaces are kept as strings. setSpec runs
 * whitespace tokens through a small state machine and returns an error message; the String
 * constructor throws it, and fromString turns it into null. definition and description print the
 * header back.
 */
package brileto.lang;

import java.util.StringTokenizer;

public class ClassSpec extends AccessFlags {

	private String className;
	private String superClassName;
	/**
	 * Tokens are joined without spaces, so "A, B" is stored as "A,B".
	 */
	private String interfaceNames;
	/**
	 * isInterface() here returns this field, not the inherited INTERFACE bit.
	 */
	private boolean isInterface;
	
	public static final String
        STR_CLASS   = "class",
        STR_INTERFACE = "interface",
        STR_EXTENDS  = "extends",
        STR_IMPLEMENTS  = "implements";

    /**
     * Parser states in the order they occur; setSpec compares them by numeric value, so the order
     * matters.
     */
    private static final int
             SIGNATURES  = 0,
             CLASSNAME   = 1,
             EXTENDS_OR_IMPLEMENTS = 2,
             SUPERCLASSNAME = 3,
             IMPLEMENTS = 4,
             INTERFACES = 5;

	public static final String NO_CLASS_OR_INTERFACE = "'class' or 'interface' expected";
	private static final String MULTIPLE_CLASS_INTERFACE = "multiple defined 'class' and/or 'interface'";
	private static final String NO_CLASSNAME = "class name expected";
	private static final String NO_EXTENDS_OR_IMPLEMENTS = "'extends' or `implements' expected";
	private static final String ILLEGAL_EXTENDS = "illegal position of 'extends'";
	private static final String NO_SUPERCLASSNAME = "super class name expected";
	private static final String NO_IMPLEMENTS = "'implements' expected";
	private static final String ILLEGAL_IMPLEMENTS = "illegal position of 'implements'";
	private static final String NO_INTERFACES = "interfaces expected";
	private static final String SYNTAX_ERROR = "syntax error for class description";

public static ClassSpec fromString(String s) {
	try {
		return new ClassSpec(s);
	} catch (DescriptionException e) {
		return null;
	}
}
/**
 * Only the part of name after the last '.' is kept, e.g. "java.util.List" gives "List"; the other
 * names are stored as given.
 */
public ClassSpec(String name, String superName, String interfaceNames, boolean isInterface) {
	this.className = name;
	this.superClassName = superName;
	this.interfaceNames = interfaceNames;
	this.isInterface = isInterface;
	if (name != null) {
		int p = name.lastIndexOf('.');
		if (p >= 0)
			className = name.substring(p+1);
	}
}

public ClassSpec(String description)
	throws DescriptionException
{
	String errorMessage = setSpec(description);
	if (errorMessage != null)
		throw new DescriptionException(errorMessage);
}

/**
 * Example: "public final class Foo extends Bar implements A, B" leaves flags PUBLIC|FINAL, class
 * name Foo, superclass Bar and interfaces "A,B", and returns null.
 */
private String setSpec(String description) {
	setAccessFlags(0);
	className = null;
	superClassName = null;
	interfaceNames = null;
	isInterface = false;

	StringTokenizer tk = new StringTokenizer(description);
	int state = SIGNATURES;

	while (tk.hasMoreTokens()) {
		String token = tk.nextToken();
		if (token.equals(STR_CLASS)) {
			if (state != SIGNATURES)
				return MULTIPLE_CLASS_INTERFACE;
			isInterface = false;
			state = CLASSNAME;
		} else if (token.equals(STR_INTERFACE)) {
			if (state != SIGNATURES)
				return MULTIPLE_CLASS_INTERFACE;
			isInterface = true;
			state = CLASSNAME;
		} else if (token.equals(STR_EXTENDS)) {
			// An "extends" before the class name ends the loop, and the checks after it report the
			// missing keyword or name. Anywhere later than just after the class name, it is an
			// error.
			if (state < EXTENDS_OR_IMPLEMENTS)
				break;
			else if (state != EXTENDS_OR_IMPLEMENTS)
				return ILLEGAL_EXTENDS;
			state = SUPERCLASSNAME;
		} else if (token.equals(STR_IMPLEMENTS)) {
			// An interface's extends list may be followed by "implements" once state is moved to
			// IMPLEMENTS. Otherwise an "implements" before the class name, or after "extends" with
			// no name, ends the loop, and a second one is an error.
			if (isInterface && state == SUPERCLASSNAME && superClassName != null)
				state = IMPLEMENTS;
			if (state < IMPLEMENTS && state != EXTENDS_OR_IMPLEMENTS)
				break;
			else if (state >= INTERFACES)
				return ILLEGAL_IMPLEMENTS;
			state = INTERFACES;
		} else if (token.indexOf('(') >= 0 || token.indexOf(')') >= 0) {
			return SYNTAX_ERROR;
		} else switch (state) {
		case SIGNATURES:
			// Words that are not modifiers are ignored, since enableAccessFlag then changes
			// nothing.
			enableAccessFlag(token);
			break;
		case CLASSNAME:
			className = token.substring(token.lastIndexOf('.')+1);
			state = EXTENDS_OR_IMPLEMENTS;
			break;
		case EXTENDS_OR_IMPLEMENTS:
			return NO_EXTENDS_OR_IMPLEMENTS;
		case SUPERCLASSNAME:
			if (isInterface == false) {
				superClassName = token;
				state = IMPLEMENTS;
			} else {
				// interfaces may extend a comma separated list
				if (superClassName == null)
					superClassName = token;
				else {
					// Names must be comma-separated across tokens: "A," "B" and "A" ",B" both join
					// to "A,B", while "A" "B" fails.
					if (superClassName.endsWith(",") == false && token.startsWith(",") == false)
						return SYNTAX_ERROR;
					superClassName += token;
				}
			}
			break;
		case IMPLEMENTS:
			// A class that already has a superclass accepts only "implements" next.
			return NO_IMPLEMENTS;
		case INTERFACES:
			interfaceNames = interfaceNames == null? token: interfaceNames + token;
			break;
		}
	}
	// Ending right after the name, or after a class's superclass, is valid; the other endings
	// still lack the part the state expects.
	if (state == SIGNATURES)
		return NO_CLASS_OR_INTERFACE;
	else if (state == CLASSNAME)
		return NO_CLASSNAME;
	else if (state == SUPERCLASSNAME && (isInterface == false || superClassName == null))
		return NO_SUPERCLASSNAME;
	else if (state == INTERFACES && interfaceNames == null)
		return NO_INTERFACES;

	// A non-negative result is used as the index of the character reported in the message.
	int p = JavaLexical.isIdentifier(className);
	if (p >= 0)
		return "illegal character '" + className.charAt(p) + "' for " + typeAsString() + " name";
	return null;
}
public void rename(String newName) {
	className = newName;
	int p = className.lastIndexOf('.');
	if (p >= 0)
		className = className.substring(p+1);
}

public boolean isAbstract() {
	if ((getAccessFlags() & ABSTRACT) != ABSTRACT)
		return false;
	else
		return true;
}

public boolean isPublic() {
	if ((getAccessFlags() & PUBLIC) != PUBLIC)
		return false;
	else
		return true;
}

public boolean isFinal() {
	if ((getAccessFlags() & FINAL) != FINAL)
		return false;
	else
		return true;
}
public boolean isInterface() {
	return isInterface;
}
public void setPublic(boolean b) {
	if (b)
		enableAccessFlags(PUBLIC);
	else
		disableAccessFlags(PUBLIC);
}
public void setFinal(boolean b) {
	if (b)
		enableAccessFlags(FINAL);
	else
		disableAccessFlags(FINAL);
}
public void setAbstract(boolean b) {
	if (b)
		enableAccessFlags(ABSTRACT);
	else
		disableAccessFlags(ABSTRACT);
}

/**
 * Skips empty as well as null names, whereas description skips only null ones. So an empty
 * superclass gives "public class Foo" here, but a result ending in "extends " there.
 */
public String definition() {
	StringBuffer p = new StringBuffer();
	p.append(signaturesString()).append(typeAsString()).append(' ').append(className);
	if (superClassName != null && superClassName.length() != 0)
		p.append(' ').append(STR_EXTENDS).append(' ').append(superClassName);
	if (interfaceNames != null && interfaceNames.length() != 0)
		p.append(' ').append(STR_IMPLEMENTS).append(' ').append(interfaceNames);
	return p.toString();
}
//-- getters --------------------------------------------------------
    public int  signatures()        { return super.signatures(); }
	public String  className()      { return className;          }
	public String  superClassName() { return superClassName;     }
	public String  interfaceNames() { return interfaceNames;     }

	public String description() {
		StringBuffer p = new StringBuffer();
		p.append(signaturesString()).append(typeAsString()).append(' ').append(className);
		if (superClassName != null)
			p.append(' ').append(STR_EXTENDS).append(' ').append(superClassName);
		if (interfaceNames != null)
			p.append(' ').append(STR_IMPLEMENTS).append(' ').append(interfaceNames);
		return p.toString();
	}
//-- other ----------------------------------------------------------
	public String typeAsString() {
		if (isInterface())
			return STR_INTERFACE;
		else
			return STR_CLASS;
	}
//-- dispose --------------------------------------------------------
	public void dispose() {
		// Only the names are cleared; the flags and isInterface keep their values.
		className = null;
		superClassName = null;
		interfaceNames = null;
	}
}

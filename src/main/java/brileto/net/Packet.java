/*
 * Parses one textual packet such as SetBreakPoint("TestClass", 128) into an instance of the Packet
 * subclass it names: the leading word, prefixed by classPrefix, is loaded reflectively and built
 * through its no-argument constructor. The subclass's init() then pulls its arguments in order
 * with getIntArgument and getStringArgument, which share the tokenizer and the counters reset by
 * the private init. Each argument must be followed by ',' or ')', and from checks that the last
 * delimiter read was ')'. Syntax, lookup and I/O failures all surface as IllegalArgumentException,
 * while empty input yields null.
 */
package brileto.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringBufferInputStream;

public abstract class Packet {
    public static /*nullable*/ Packet from(
	/*non-null*/ String packetString,
	/*non-null*/ String classPrefix
    ) throws IllegalArgumentException {
	return from(new StringBufferInputStream(packetString), classPrefix);
    }

    public static /*nullable*/ Packet from(
	/*non-null*/ InputStream in,
	/*non-null*/ String classPrefix
    ) throws IllegalArgumentException {
	StreamTokenizer st = new StreamTokenizer(in);
	int token;

	if ((token = nextToken(st)) == st.TT_EOF)
	    return null;

	if (token != st.TT_WORD)
	    throw new IllegalArgumentException("class name expected");

	// classPrefix is joined directly with the word; main passes "" so the word alone is the class
	// name.
	String packetName = classPrefix + st.sval;

	try {
	    if (nextToken(st) != '(')
		throw new IllegalArgumentException("'(' expected");

	    Packet packet = (Packet) Class.forName(packetName).newInstance();

	    packet.init(st);

	    // Any token but ')' here means the subclass read fewer arguments than were supplied, or
	    // the list ended with a comma.
	    if (st.ttype != ')')
		throw new IllegalArgumentException("')' expected");

	    return packet;
	} catch (
	    ClassNotFoundException e
	) {
	    throw new IllegalArgumentException(
		"Unrecognized packet class: " + packetName
	    );
	} catch (
	    InstantiationException e
	) {
	    throw new IllegalArgumentException(
		"Instantiation failed for packet: " + packetName
	    );
	} catch (
	    IllegalAccessException e
	) {
	    throw new IllegalArgumentException(
		"Illegal access for packet: " + packetName
	    );
	}
    }

    // Non-static vars;
    private StreamTokenizer tokenizer;
    /**
     * Counts argument reads in this parse; error messages name the argument by this count.
     */
    private int arguments;
    private boolean noMoreArguments;

    /**
     * When the subclass reads no argument, the token after '(' must still be a delimiter: "Foo()"
     * passes, while "Foo(1)" fails with "0th argument: illegal" because the count is still 0.
     */
    private final void init(
	/*non-null*/ StreamTokenizer tokenizer
    ) throws IllegalArgumentException {
	this.tokenizer = tokenizer;

	// Argument disciplines here.
	arguments = 0;
	noMoreArguments = false;
	init();

	if (arguments == 0)
	    checkDelimiter();
    }

    /**
     * Subclasses override this to read their arguments; the tokenizer is set only while this call
     * runs.
     */
    public void init() throws IllegalArgumentException {
    }

    public abstract void execute(/*non-null*/ Object eventManager);

    protected int getIntArgument() throws IllegalArgumentException {
	if (nextArgument() != tokenizer.TT_NUMBER)
	    throw argumentError("not integer");

	// nval is a double, so the cast truncates toward zero: 128.7 becomes 128.
	int value = (int) tokenizer.nval;

	checkDelimiter();

	return value;
    }

    protected /*non-null*/ String getStringArgument()
    throws IllegalArgumentException {
	// '"' is the tokenizer's default quote character; sval holds the text between the quotes.
	if (nextArgument() != '"')
	    throw argumentError("not string");

	String value = tokenizer.sval;

	checkDelimiter();

	return value;
    }

    /**
     * Wraps the text in double quotes so getStringArgument reads it back as one quoted token.
     */
    protected String toStreamString(String s) {
	return '"' + s + '"';
    }

    private int nextArgument() throws IllegalArgumentException {
	int token;

	// Counting before reading lets errors name the argument being fetched, e.g. the third read
	// failing gives "3rd argument: expected".
	++arguments;

	// Once ')' has been consumed, a further read fails here instead of tokenizing past the packet.
	if (noMoreArguments
	|| (token = nextToken(tokenizer)) == tokenizer.TT_EOF)
	    throw argumentError("expected");

	return token;
    }

    private IllegalArgumentException argumentError(String message) {
	return new IllegalArgumentException(
	    argumentName(arguments) + " argument: " + message
	);
    }

    protected /*non-null*/ String argumentName(int argumentIndex) {
	switch (argumentIndex) {
	case 1:
	    return "1st";
	case 2:
	    return "2nd";
	case 3:
	    return "3rd";
	default:
	    // Other indices just append "th", e.g. 4 gives "4th" and 0 gives "0th".
	    return "" + argumentIndex + "th";
	}
    }

    private void checkDelimiter() throws IllegalArgumentException {
	switch (nextToken(tokenizer)) {
	case ')':
	    // ')' closes the list; ',' leaves it open for the next read.
	    noMoreArguments = true;
	    // Fall through.
	case ',':
	    break;
	default:
	    throw argumentError("illegal");
	}
    }

    private static int nextToken(
	/*non-null*/ StreamTokenizer tokenizer
    ) throws IllegalArgumentException {
	try {
	    return tokenizer.nextToken();
	} catch (
	    IOException e
	) {
	    // Folds the checked IOException into the unchecked type that every caller already handles.
	    throw new IllegalArgumentException("I/O error");
	}
    }

    public String toString() {
	String className = getClass().getName();

	// Uses the simple class name, e.g. a class Foo in any package prints as "Foo(...)"; subclasses
	// override argumentsToString to fill the parentheses.
	return className.substring(className.lastIndexOf('.') + 1)
	    + "(" + argumentsToString() + ")";
    }

    public /*non-null*/ String argumentsToString() {
	return "";
    }

    public static void main(/*non-null*/ String[] args) {
	// The empty prefix makes the word "SetBreakPoint" the full class name looked up.
	Packet packet = Packet.from("SetBreakPoint(\"TestClass\", 128)", "");

	System.out.println(packet.toString());
    }
}

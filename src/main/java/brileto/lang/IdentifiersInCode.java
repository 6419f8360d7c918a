/*
 * Finds the identifiers used in Java text and guesses what each one is. CodeReader, with no nest
 * limit, splits the text into descriptions. pickUpIdentifiers scans each description by hand and
 * skips keywords and literals. It judges each name by the character after it and counts the
 * arguments of each call, with stacks for nested calls. identifiers returns the collected specs
 * sorted by name.
 */
package brileto.lang;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import brileto.sys.SystemManager;

public class IdentifiersInCode {
    CodeReader reader;
    /**
     * methodStack holds the calls that enclose the current one. countStack holds, for each call,
     * the saved parens and argumentCount, pushed in that order.
     */
    Stack methodStack = new Stack();
    Stack countStack = new Stack();
    int index;
    Hashtable identifiers = new Hashtable();
    private static final Hashtable keywords = new Hashtable();
    private static final String keywordStrings[] = {
	"void", "boolean", "char", "byte", "short", "int", 
	"long", "float", "double", 
	"null", "true", "false", 
	"class", "interface", "extends", "implements", "throws", 
	"package", "import", 
	"if", "else", "while", "for", "do", 
	"switch", "case", "default", "break", "continue", 
	"try", "catch", "finally", "throw", "return", 
	"new", "instanceof", "synchronized", 
	"abstract", "static", "native", "public", "protected", "private", "final", 
	"threadsafe", "transient", "volatile", 
	"goto", "const", "byvalue" 
    };
    
    static {
	for (int i = 0; i < keywordStrings.length; i++) {
	    keywords.put(keywordStrings[i], keywordStrings[i]);
	}
    }
    
    public IdentifiersInCode(String text) 
	throws DescriptionException {
	reader = new CodeReader(text, Integer.MAX_VALUE, true);
	pickUpIdentifiers();
    }
    
    private void pickUpIdentifiers() throws DescriptionException {
	// The reader's first description is only checked for nest 0. Scanning then goes on while the
	// reader returns a nest above 0.
	if (reader.nextDescription() == 0) return;
	int parens = 0;
	int argumentCount = 0;
	IdentifierSpec currentMethod = null;
	while (reader.nextDescription() > 0) {
	    String desc = reader.description();
	    int len = desc.length();
	    char prevc = 0;
	    for (index = 0; index < len; index++) {
		char c = desc.charAt(index);
		if (Character.isSpace(c)) {
		    // ... normal char ... ( ignore implicitly )
		} else {
		    switch (c) {
		    case '(':
			parens++;
			break;
		    case ')':
			// The call's own '(' is consumed together with its name and parens is reset to 0, so
			// the matching ')' makes it -1.
			if (--parens == -1) {
			    // 本当にメソッドなのか、それとも
			    //  A a = new A((A)b);
			    //  で終わるのは tf(a,b)  // comment
			    //  に続く sentence だった、。
			    // とかそんな罠があるかもかもー
			    if (currentMethod != null) {
				// ')' なのに直後が '(' だったら、引数0個と数える。
				currentMethod.addNewArgumentCount(prevc=='(' ? 0 : argumentCount+1);
				if (methodStack.empty()) {
				    currentMethod = null;
				} else {
				    currentMethod = (IdentifierSpec)methodStack.pop();
				}
				// The pops come in reverse order of the pushes.
				argumentCount = ((Integer)countStack.pop()).intValue();
				parens = ((Integer)countStack.pop()).intValue();
			    } else {
				SystemManager.messageln("Internal error: too much ')': "+desc);
			    }
			}
			break;
		    case ',':
			argumentCount++;
			break;
		    case '"':
			// The rest of a string literal is skipped, so commas and parentheses inside it are not
			// counted.
			for (; ++index < len; ) {
			    c = desc.charAt(index);
			    if (c == '\\') { index++; continue; }
			    if (c == '"') break;
			}
			break;
		    case '\'':
			for (; ++index < len; ) {
			    c = desc.charAt(index);
			    if (c == '\\') { index++; continue; }
			    if (c == '\'') break;
			}
			break;
		    default:
			if (Character.isLowerCase(c) || Character.isUpperCase(c) || c == '_') {
			    int begin = index;
			    for (; ++index < len; ) {
				c = desc.charAt(index);
				if (!Character.isLowerCase(c) && !Character.isUpperCase(c)
				    && !Character.isDigit(c) && c != '_')
				    break;
			    }
			    c = (index == len ? 0 : c);
			    IdentifierSpec spec 
				= found(desc, begin, index, prevc, c);
			    if (spec == null) {
				// Steps back so the character after the name is handled again; for example, a ','
				// still counts an argument.
				index--;
				break;
			    }
			    // Method が見つかった(おそらく)時は、現在のを
			    // push して、新しいのを current にするだけ。
			    if (currentMethod != null) {
				methodStack.push(currentMethod);
			    }
			    countStack.push(new Integer(parens));
			    countStack.push(new Integer(argumentCount));
			    parens = 0;
			    argumentCount = 0;
			    currentMethod = spec;
			}
		    }
		    prevc = c;
		}
	    }
	}
    }
    
    /**
     * Only a name followed by '(' returns a spec, which opens a new call. Keywords and every other
     * case return null.
     */
    private IdentifierSpec found(String desc, int begin, int index, char prev, char next) {
	String identifier = desc.substring(begin, index);
	if (keywords.containsKey(identifier))
	    return null; 
	IdentifierSpec spec;
	if (identifiers.containsKey(identifier)) {
	    spec = (IdentifierSpec)identifiers.get(identifier);
	} else {
	    spec = new IdentifierSpec(identifier);
	    identifiers.put(identifier, spec);
	}
	// prev is the last non-blank character handled before the name. A name not after '.' is marked
	// local and may be a class.
	if (prev != '.') {
	    spec.mustBeLocalMember();
	    spec.mayBeClass();
	}
	switch (next) {
	case '(': spec.mustBeMethod();   return spec;
	case ',': spec.mustBeVariable(); break;
	case ':': spec.mustBeLabel();    break;
	    // ... 他の許される奴はなんだろうかのー '['とか？
	}
	return null;
    }
    
    /**
     * Insertion sort into ascending name order: each spec goes before the first entry whose name
     * is not smaller.
     */
    public Enumeration identifiers() {
	Vector results = new Vector(identifiers.size());
	Enumeration elements = identifiers.elements();
	while (elements.hasMoreElements()) {
	    IdentifierSpec spec = (IdentifierSpec)elements.nextElement();
	    // insert sort.
	    int i;
	    for (i = 0; i < results.size(); i++) {
		if (((IdentifierSpec)results.elementAt(i)).name()
		   .compareTo(spec.name()) < 0) continue;
		break;
	    }
	    results.insertElementAt(spec, i);
	}
	return results.elements();
    }
}

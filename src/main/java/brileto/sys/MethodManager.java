/*
 * Manages one method of a class: its parsed MethodSpec, the SourceCodeRange of its text in the
 * class's file, and an optional pending Changes record. Code comes from the pending record when
 * there is one, otherwise from the file by range. setCode parses exactly one description and then
 * updates this method, hands the code to a sibling with the same identity, or inserts a new
 * sibling right after this one. writeOn emits the code and can clear the pending record.
 */
package brileto.sys;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.lang.IdentifiersInCode;
import brileto.lang.MethodSpec;
import brileto.util.Changes;
import brileto.util.CodeConverter;
import brileto.util.SourceCodeRange;

public
class MethodManager extends Manager {
    private MethodSpec spec;
    private SourceCodeRange range;
    private Changes changes;

    /**
     * When result is above 1 the reader advances with nextDescription(false), both after a spec
     * that fails to parse and before the end point is read, so the range ends where the reader
     * then stands.
     */
    static synchronized MethodManager
    readFrom(ClassManager parent, CodeReader input, int result) {
	try {
	    String description = input.description();
	    MethodSpec spec;
	    spec = MethodSpec.fromString(description, parent.name());
	    if(spec == null) {
		if(result > 1) {
		    input.nextDescription(false);
		}
		return null;
	    }
	    MethodManager mgr;
	    mgr = new MethodManager(parent, spec);
	    int start = input.startPoint();
	    int startLine = input.startLine();
	    if(result > 1) {
		input.nextDescription(false);
	    }
	    int end = input.endPoint();
	    int endLine = input.endLine();
	    mgr.range = new SourceCodeRange(start, end, startLine, endLine);
	    return mgr;
	}
	catch(DescriptionException e) {
	    SystemManager.exception(e);
	}
	return null;
    }


    MethodManager(Manager parent, MethodSpec metsp) {
	super(parent, metsp.identityName());
	this.spec = metsp;
	this.changes = null;
    }

    public MethodSpec
    spec() {
	// A null spec makes the parent class source be read again; a failed read is ignored, and the
	// field may still be null.
	if(spec == null) {
	    try {
		((ClassManager)parent()).readSource();
	    }
	    catch(BriletoException e) {}
	}
	return spec;
    }

    public Enumeration
    messages() throws DescriptionException {
	if(spec == null) {
	    try {
		((ClassManager)parent()).readSource();
	    }
	    catch(BriletoException e) {}
	}
	IdentifiersInCode idents = new IdentifiersInCode(getCode());
	return idents.identifiers();
    }

    public CodePath
    getCodePath() {
	if(parent != null) {
	    CodePath cp = parent.getCodePath();
	    // The parent's path is extended with this method; with no parent, a path holding only this
	    // method is built.
	    cp.methodManager(this);
	    return cp;
	}
	return new CodePath(null, null, null, null, this);
    }

    public SourceFileManager
    sourceFileManager() {
	return (SourceFileManager)parent.parent;
    }

    public void
    sync() {
	parent().sync();
    }

    public void
    changed(Changes changes) {
	this.changes = changes;
	changed();
    }

    public void
    changed() {
	parent.changed();
    }

    public boolean
    isChanged() {
	if(changes == null) {
	    return false;
	}
	return true;
    }


    public boolean
    isEditable() {
	if(parent != null) {
	    return parent.isEditable();
	}
	return false;
    }

    public Manager
    setCode(String source) throws DescriptionException {
	CodeReader input = new CodeReader(source);
	int result = input.nextDescription();
	return setCodeInternal(input, source, result);
    }

    protected Manager
    setCodeInternal(CodeReader input, String source, int result)
    throws DescriptionException {
	// Exactly one description is allowed: none throws, and a further description after it throws
	// too.
	if(result < 0) {
	    throw new DescriptionException("no description");
	}
	String desc = input.description();
	if(result > 0) {
	    input.nextDescription(false);
	}
	if(input.nextDescription() >= 0) {
	    throw new DescriptionException("too many description"
		+" or not enough open brace");
	}
	MethodSpec metsp = new MethodSpec(desc, parent().name());
	// When the new spec has this method's identity, the spec is replaced only if the return type
	// differs and the user confirms; otherwise the old spec stays, and the source is logged as a
	// change.
	if(metsp.ident(spec)) {
	    if(!metsp.sameReturnType(spec)) {
		if(SystemManager.confirm(new StringBuffer()
			.append("Method ").append(spec.identityName())
			.append(" has been defined to return ")
			.append(spec.returnType())
			.append(".\nChange it?").toString(), "Change")) {
		    spec = metsp;
		}
		else {
		    return null;
		}
	    }
	    return changed(source);
	}
	// Otherwise a sibling with the same identity takes the code through its own setCode if
	// confirmed; every child is cast to MethodManager.
	Enumeration methods = parent().children();
	while(methods.hasMoreElements()) {
	    MethodManager method = (MethodManager)methods.nextElement();
	    if(method.spec().ident(metsp)) {
		if(SystemManager.confirm(new StringBuffer()
		    .append("Method ").append(method.spec().prototype())
		    .append(" already exists in this class.\n")
		    .append("Override it?").toString(), "Override")) {
		    return method.setCode(source);
		}
		else {
		    return null;
		}
	    }
	}
	Manager created = new MethodManager(parent(), metsp);
	// A new method is linked directly after this one, not at the tail of the chain, and is logged
	// as created.
	created.brother = brother;
	brother = created;
	return created.created(source);
    }

    protected String
    getCodeInternal() throws IOException, BriletoException {
	// A pending change record holds newer code than the file, so it comes before the stored range.
	if(changes != null) {
	    return changes.getCode();
	}
	if(parent == null) {
	    throw new BriletoNotFoundException(new StringBuffer()
		.append("method ").append(name())
		.append(" seems to have been removed").toString());
	}
	sourceFileManager().readSource();
	BriletoFile file = file();
	return range.getCode(file);
    }

    public BriletoFile
    file() {
	return ((ClassManager)parent).file();
    }

    void
    writeOn(PrintStream out, boolean writeChanges) throws IOException {
	// A code that cannot be read fails the write, and the change record stays.
	String code;
	try {
	    code = getCodeInternal();
	}
	catch(BriletoException e) {
	    throw new IOException(e.getMessage());
	}
	// "}\n\n" is cut to "}", and a blank line is printed before and after the code.
	int rl;
	// strip trailing control characters
	for(rl = code.length(); rl > 0 && code.charAt(rl - 1) < '\040';
		rl--) {
	    ;
	}
	out.println("");
	out.write(CodeConverter.toBytes(code.substring(0, rl)));
	out.println("");
	// When writeChanges is set, the pending record is marked synced and released after the write,
	// so later reads come from the file by range.
	if(writeChanges && isChanged()) {
	    changes.synced();
	    changes.dispose();
	    changes = null;
	}
    }

    public int
    lineOffset(int lnum) {
	// Offset from the method's first line: a start of 10 and lnum 12 give 2. No range, or a line
	// past the end, gives -1.
	if(range == null || lnum > range.endLine()) {
	    return -1;
	}
	return lnum - range.startLine();
    }

    public int
    startLine() {
	return range.startLine();
    }

    void
    copyFrom(MethodManager newer, boolean neverSynced) {
	// Takes everything from the re-read copy unless there are pending edits after a sync; then
	// only the range is updated, so those edits are kept.
	if(neverSynced || changes == null) {
	    spec = newer.spec;
	    range = newer.range;
	    changes = newer.changes;
	}
	else {
	    range = newer.range;
	}
    }

    public Manager
    rename(String name) throws BriletoException {
	String code = getCode();
	StringBuffer buf = new StringBuffer();
	CodeReader input;
	input = new CodeReader(code);
	input.nextDescription();
	// Replaces the last occurrence of the old name before the '(' of the declaration, the last
	// one before its body: "int foo(int x)" renamed to bar gives "int bar(int x)".
	int lp = code.lastIndexOf('(', input.keyPoint());
	buf.append(code.substring(0, code.lastIndexOf(spec.methodName(), lp)));
	buf.append(name);
	buf.append(code.substring(lp));
	// The name is rebuilt from the renamed spec's identity name, and the full rewritten code is
	// logged as the rename record.
	spec.rename(name);
	this.name = spec.identityName();
	return renamed(buf.toString());
    }

    protected void
    dispose() {
	super.dispose();
    }

    void
    disposeDetails() {
	// Releases the spec, the range and the change record; dispose does not call this.
	if(spec != null) {
	    spec.dispose();
	    spec = null;
	}
	if(range != null) {
	    range.dispose();
	    range = null;
	}
	if(changes != null) {
	    changes.dispose();
	}
    }
}

/*
 * Holds a set of Java modifier flags in one int and converts between flag bits and modifier words.
 * Words map to bits through nameToFlag and back through signaturesString. The enable and disable
 * methods change the set, and inhibit tests a candidate flag set against the stored one.
 */
package brileto.lang;

public class AccessFlags
{

	private int  flags;
	
	/**
	 * Each modifier uses one bit in the low 16. NON_STATIC is bit 19 and FRIENDLY is bits 16 to
	 * 18; inhibit treats both as conditions rather than modifiers.
	 */
	public static final int
                 PUBLIC        = 1, PRIVATE       = 2, PROTECTED       = 4,
                 STATIC        = 8,
                 FINAL         = 16,
                 TRANSIENT     = 0x0080, NATIVE      = 0x0100,
                 SYNCHRONIZED  = 0x0020,
                 THREADSAFE  = 0x0040,
                 INTERFACE   = 0x0200,
                 ABSTRACT    = 0x0400,
                 STRICTFP    = 0x0800,
                 WIDEFP      = 0x1000,
                 NON_STATIC  = 0x80000,
                 FRIENDLY    = 0x70000;

	public static final String
                 STR_PUBLIC      = "public",
                 STR_PRIVATE     = "private",
                 STR_PROTECTED   = "protected",
                 STR_STATIC      = "static",
                 STR_FINAL       = "final";

	public static final String
                 STR_SYNCHRONIZED= "synchronized",
                 STR_THREADSAFE  = "threadsafe",
                 STR_TRANSIENT   = "transient",
                 STR_NATIVE      = "native",
                 STR_ABSTRACT    = "abstract",
                 STR_STRICTFP    = "strictfp",
                 STR_WIDEFP      = "widefp";

	int signatures() {
		// Clears only the INTERFACE bit, e.g. 0x0201 gives 1.
		return flags & ~INTERFACE;
	}
	String signaturesString() {
		return signaturesString(flags);
	}
	/**
	 * Words come out in this fixed order, each followed by a space. So 25 (PUBLIC, STATIC, FINAL)
	 * gives "public final static ", and 0 gives an empty string; INTERFACE, NON_STATIC and
	 * FRIENDLY add nothing.
	 */
	static String signaturesString(int f) {
		StringBuffer p = new StringBuffer();
		if ((f & PUBLIC) != 0)        p.append(STR_PUBLIC   ).append(' ');
		if ((f & PRIVATE) != 0)       p.append(STR_PRIVATE  ).append(' ');
		if ((f & PROTECTED) != 0)     p.append(STR_PROTECTED).append(' ');
		if ((f & FINAL) != 0)         p.append(STR_FINAL    ).append(' ');
		if ((f & NATIVE) != 0)        p.append(STR_NATIVE).append(' ');
		if ((f & SYNCHRONIZED) != 0)  p.append(STR_SYNCHRONIZED).append(' ');
		if ((f & THREADSAFE) != 0)    p.append(STR_THREADSAFE  ).append(' ');
		if ((f & TRANSIENT) != 0)     p.append(STR_TRANSIENT).append(' ');
		if ((f & STATIC) != 0)        p.append(STR_STATIC).append(' ');
		if ((f & ABSTRACT) != 0)      p.append(STR_ABSTRACT).append(' ');
		if ((f & STRICTFP) != 0)      p.append(STR_STRICTFP).append(' ');
		if ((f & WIDEFP) != 0)        p.append(STR_WIDEFP).append(' ');
		return p.toString();
	}

	int  getAccessFlags()       { return flags;          }

	void setAccessFlags(int f)  { flags = f;             }
	public void enableAccessFlags(int f)   { flags |= f; }

	void disableAccessFlags(int f)  { flags &= ~f;        }

	boolean isEnableAccessFlags(int f) {
		// True only when every bit of f is set: with flags 9, f = 9 is true but f = 3 is false.
		return (flags & f) == f? true: false;
	}

	/**
	 * True when at least one bit of f is set: with flags 9, f = 3 is true.
	 */
	boolean eachEnableAccessFlags(int f) {
		return (flags & f) != 0? true: false;
	}

	/**
	 * Matching is exact and case-sensitive. A result of 0 means the word is not a modifier, which
	 * the two callers below report as false without changing the flags.
	 */
	static int nameToFlag(String name) {
		     if (name.equals(STR_PUBLIC))             return PUBLIC;
        else if (name.equals(STR_PRIVATE))            return PRIVATE;
        else if (name.equals(STR_PROTECTED))          return PROTECTED;
        else if (name.equals(STR_STATIC))             return STATIC;
        else if (name.equals(STR_FINAL))              return FINAL;
        else if (name.equals(STR_SYNCHRONIZED))      return SYNCHRONIZED;
        else if (name.equals(STR_THREADSAFE))         return THREADSAFE;
        else if (name.equals(STR_TRANSIENT))          return TRANSIENT;
        else if (name.equals(STR_NATIVE))             return NATIVE;
        else if (name.equals(STR_ABSTRACT))           return ABSTRACT;
        else if (name.equals(STR_STRICTFP))           return STRICTFP;
        else if (name.equals(STR_WIDEFP))             return WIDEFP;
        else                                          return 0;
	}

	boolean enableAccessFlag(String name) {
		int f = nameToFlag(name);
		if (f != 0) {
			enableAccessFlags(f);
			return true;
		} else 
			return false;
	}

	boolean disableAccessFlag(String name) {
		int f = nameToFlag(name);
		if (f != 0) {
			disableAccessFlags(f);
			return true;
		} else 
			return false;
	}

	boolean isInterface() {
		if ((flags & INTERFACE) != INTERFACE)
			return false;
		else
			return true;
	}
	/**
	 * True in three cases: f shares a set bit in the low 16 with flags; flags holds NON_STATIC and
	 * f lacks STATIC; or flags holds all FRIENDLY bits and f has none of PUBLIC, PRIVATE or
	 * PROTECTED (the mask 7). E.g. with flags NON_STATIC, f = PUBLIC gives true and f =
	 * PUBLIC|STATIC gives false.
	 */
	protected boolean inhibit(int f) {
		// check the lower 16 flag bits
		if (((flags & f)&0xffff) != 0)
			return true;
		if ((flags & NON_STATIC) == NON_STATIC && (f & STATIC) == 0)
			return true;
		if ((flags & FRIENDLY) == FRIENDLY && (f & 7) == 0)
			return true;
		return false;
	}

	public String toString() {
		return getClass() + 
			   "[flags=" + flags +
			   ",signatures=" + signaturesString() + "]";
	}
}

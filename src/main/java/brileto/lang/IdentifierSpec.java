/*
 * Records what one identifier may be, using NEVER, MAYBE and MUST for class, method, variable and
 * label. It also keeps the argument counts seen in its calls and enumerates them as strings such
 * as "f(2)".
 */
package brileto.lang;

import java.util.Enumeration;

public class IdentifierSpec implements Enumeration {
    public static final byte NEVER = -1;
    public static final byte MAYBE =  0;
    public static final byte MUST =   1;
    private byte isClass = NEVER;
    private byte isMethod = NEVER;
    /**
     * With no initializer these start at 0, which is MAYBE, while class and method start at NEVER.
     */
    private byte isVariable;
    private byte isLabel;
    private byte isLocalMember = NEVER; // isMember されたかどうかだけ
    private String name;
    /**
     * Bit n is set when the identifier was called with n arguments. For example, calls with 0 and
     * 2 arguments give 0b101, which is 5.
     */
    private long argumentCountBits; // 引数の数を 1 bit arrayで保存する。
    private int maskPosition; // next method call will use this.
    
    IdentifierSpec(String name) {
	this.name = name;
    }
    
    private void setNeverToAll() {
	isClass    = NEVER;
	isMethod   = NEVER;
	isVariable = NEVER;
	isLabel    = NEVER;
    }
    
    /**
     * A MUST role always sets the other three roles to NEVER.
     */
    void mustBeClass()    { setNeverToAll(); isClass    = MUST; }
    void mustBeMethod()   { setNeverToAll(); isMethod   = MUST; }
    void mustBeVariable() { setNeverToAll(); isVariable = MUST; }
    void mustBeLabel()    { setNeverToAll(); isLabel    = MUST; }
    void mustBeLocalMember() {
	isLocalMember = MUST;
    }
    /**
     * These leave the method or class role as it was and rule out only variable and label.
     */
    void mayBeClass() {
	isVariable = NEVER;
	isLabel = NEVER;
	isClass = MAYBE;
    }
    void mayBeMethod() {
	isVariable = NEVER;
	isLabel = NEVER;
	isMethod = MAYBE;
    }
    
    public String name() {
	return name;
    }
    
    /**
     * Returns this object itself, so only one enumeration can run at a time, and each call
     * restarts it.
     */
    public Enumeration names() {
	maskPosition = 0;
	return this;
    }
    
    public byte isClass() {
	return isClass;
    }
    
    public byte isMethod() {
	return isMethod;
    }
    
    public byte isVariable() {
	return isVariable;
    }
    
    public byte isLabel() {
	return isLabel;
    }
    
    void addNewArgumentCount(int count) {
	argumentCountBits |= 1l << count;
    }
    
    public long argumentCountBits() {
	return argumentCountBits;
    }
    
    public boolean hasMoreElements() {
	if (argumentCountBits < 1l << maskPosition)
	    return false;
	return true;
    }
    
    /**
     * Skips clear bits, then names the count. For bits 5 this gives "f()" first and then "f(2)".
     */
    public Object nextElement() {
	long test = 1l << maskPosition;
	while ((test & argumentCountBits) == 0) {
	    test <<= 1;
	    maskPosition++;
	}
	String argument = "";
	if (maskPosition > 0)
	    argument += maskPosition;
	maskPosition++;
	return name+"("+argument+")";
    }
}

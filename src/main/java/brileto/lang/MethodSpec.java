/*
 * Parses a textual Java method or constructor declaration, such as "public int[]
 * foo(java.lang.String s, int a[])", into its modifiers, return type, return array dimensions,
 * simple name and a comma-joined list of simple argument types, and rebuilds text forms from those
 * parts. The parsing constructor runs setSpec, which returns an error message or null, and turns a
 * message into DescriptionException; fromString maps that failure to a null result. Modifiers are
 * recorded in the inherited AccessFlags state, which description, inhibitedBy and the is* queries
 * read back. identityName, built from the name and argument types, is the key that ident compares.
 */
package brileto.lang;

import java.util.StringTokenizer;

/**
 * メソッドの記述を解析して保持する。
 */
public class MethodSpec extends AccessFlags {
    /**
     * True only when the declaration's single leading name equals the class name given to the
     * parser.
     */
    private boolean isConstructor = false;
    /**
     * Null for constructors and for specs built from a bare name.
     */
    private /*nullable*/ String returnType;
    private String methodName;
    /**
     * Simple argument types joined by commas with array brackets kept, e.g. "String,int[]"; it
     * stays null only for the bare-name constructor, which makes identityName drop the
     * parentheses.
     */
    private /*nullable*/ String arguments;
    /**
     * One "[]" per return-type dimension, gathered from brackets on the type and from brackets
     * after the closing parenthesis.
     */
    private String dimensions = "";

    /**
     * Same parse as the throwing constructor, but a malformed description yields null instead of
     * an exception.
     */
    public static /*nullable*/ MethodSpec fromString(
	/*non-null*/ String description,
	/*non-null*/ String className
    ) {
	try {
	    return new MethodSpec(description, className);
	} catch (DescriptionException e) {
	    return null;
	}
    }

    /**
     * Leaves arguments null, so identityName and prototype give the bare name with no parentheses.
     */
    public MethodSpec(/*non-null*/ String methodName) {
	this.methodName = methodName;
    }

    /**
     * メソッド定義の記述からMethodSpecオブジェクトを生成する。
     * 
     * @param	description	メソッド宣言の記述。
     * @param	className   メソッドが定義されたクラス名。
     * @throws	DescriptionException	記述が正しくない時。
     */
    public MethodSpec(
	/*non-null*/ String description,
	/*non-null*/ String className
    ) throws DescriptionException {
	String error = setSpec(description, className);

	if (error != null)
	    throw new DescriptionException(error);
    }

    /**
     * Returns null on success or an error message otherwise; fields may already be partly filled
     * when a message is returned. The first '(' must come before the last ')'.
     */
    private String setSpec(String description, String className) {
	// 変数定義のようだ
	if (description.indexOf('=') >= 0)
	    return "description syntax error";

	int length = description.length();
	int i, j, k;

	// 引数
	if ((i = description.indexOf('(')) < 0
	|| (j = description.lastIndexOf(')')) < 0 || j < i)
	    return "arguments required";

	StringTokenizer st = new StringTokenizer(description.substring(0, i));
	String name = null;

	// Consumes leading tokens while enableAccessFlag accepts them; name ends as the first refused
	// token, or as the last token if every token was accepted.
	while (st.hasMoreTokens() && enableAccessFlag(name = st.nextToken()))
	    ;

 	if (name == null)
 	    return "return type or constractor name required";

  	// Two remaining tokens mean return type then method name; a single one is a constructor,
  	// accepted only when it equals className.
  	if (st.hasMoreElements()) {
 	    returnType = name;
 	    methodName = (String) st.nextElement();
 	    isConstructor = false;
 	} else if (name.equals(className)) {
 	    returnType = null;
 	    methodName = name;
 	    isConstructor = true;
 	} else
 	    return "return type required";

	// クラス名つきメソッドの場合
	if ((k = methodName.lastIndexOf('.')) >= 0)
	    methodName = methodName.substring(k + 1);

	// isIdentifier gives the index of the first illegal character, or a negative value when the
	// name is valid.
	if ((k = JavaLexical.isIdentifier(methodName)) >= 0)
	    return "illegal character '"
		+ methodName.charAt(k)
		+ "' for method name";

	if (st.hasMoreElements())
	    return "';' required";

	name = description.substring(i + 1, j).trim();

	// 引数の型は型名だけを取り出す
	int last = name.length();
	int start = 0;

	// Each pass reads one parameter: the type runs up to the first space, the rest up to the next
	// comma is the parameter name. For "java.lang.String s, int a[]" the first pass finds the
	// space at 16, the dot at 9 moves start to 10 and yields "String"; the second yields "int" and
	// its "a[]" appends "[]", giving "String,int[]".
	while (start < last) {
	    int mark;

	    // 引数は項目間はスペースで区切られていることに注意
	    if ((mark = name.indexOf(' ', start)) < 0)
		mark = last;

	    if (mark >= last)
		mark = last;

	    // パッケージ名がついている場合はそれを除去する
	    int jj = name.lastIndexOf('.', mark);

	    // The start bound ignores a dot that lies in an earlier parameter.
	    if (start <= jj)
		start = jj + 1;

	    int start1 = start;

	    start = mark;

	    // 引数の型を項目ごとに分析する
	    String tname = name.substring(start1, start);
	    // A word that nameToFlag maps to a nonzero flag is a parameter modifier, not a type, so it
	    // is skipped and the word after its space is read next.
	    int flag = AccessFlags.nameToFlag(tname);

	    // フラグ
	    if (flag != 0) {
		start++;
		continue;
	    }

	    if (arguments == null)
		arguments = tname;
	    else
		// カンマで引数をつなげる
		arguments = arguments + "," + tname;

	    int comma;

	    // Brackets between the type and the comma, as in "a[]", belong to the type and are
	    // appended to it below.
	    if (start1 >= last || (comma = name.indexOf(',', start1)) < 0)
		comma = last;

	    // 配列の次元数を調べる
	    for (jj = mark + 1; jj < comma; jj++) {
		int c = name.charAt(jj);
		if (c == '[')
		    arguments = arguments + "[";
		else if (c == ']')
		    arguments = arguments + "]";
	    }

	    // 次の引数まで値を進める
	    for (start = comma + 1; start < last; start++)
		if (name.charAt(start) != ' ')
		    break;
	}

	// An empty list "()" never enters the loop; "" keeps the parentheses in identityName.
	if (arguments == null)
	    arguments = "";

	// 配列次元指定の分析
	if (returnType != null) {
	    // For "int[][]" the type becomes "int" and dimensions "[][]"; a bracket at index 0 means
	    // there is no type name at all.
	    k = returnType.indexOf('[');

	    if (k == 0)
		return "return type required";

	    if (k > 0) {
		name = returnType;
		returnType = returnType.substring(0, k);
		do {
		    dimensions = dimensions + "[]";
		} while ((k = name.indexOf('[', k + 1)) > 0);
	    }
	}

	// Brackets after the closing parenthesis, as in "int foo()[]", also count as return
	// dimensions.
	if (j < length) {
	    while ((j = description.indexOf('[', j) + 1) > 0)
		dimensions = dimensions + "[]";
	}

	return null;
    }

    /**
     * メソッド名を変更する。
     */
    public void rename(/*non-null*/ String methodName) {
	this.methodName = methodName;
    }

    /**
     * カンマで引数をつなげた文字列を返す。
     * @return		カンマで連結した引数の文字列
     *
     */
    public /*nullable*/ String arguments() {
	return arguments;
    }

    /**
     * 返り値を返す。
     *
     * @return		返り値を表す文字列
     *
     * @see brileto.lang.MethodSpec#arguments
     * @see brileto.lang.MethodSpec#methodName
     */
    public /*nullable*/ String returnType() {
	return returnType;
    }

    /**
     * メソッド名を返す。
     *
     * @return		メソッド名
     *
     * @see brileto.lang.MethodSpec#returnType
     * @see brileto.lang.MethodSpec#arguments
     */
    public String methodName() {
	return methodName;
    }

    /**
     * 識別名のテキストを返す。
     *
     * @return		識別名のテキスト
     *
     * @see brileto.lang.MethodSpec#methodName
     * @see brileto.lang.MethodSpec#arguments
     */
    public String identityName() {
	// Only a null arguments value, from the bare-name constructor, omits the parentheses.
	return arguments == null
		? methodName
		: methodName + "(" + arguments + ")";
    }

    /**
     * メソッドのプロトタイプ表現を文字列で返す。
     * @return		返値型、メソッド名、引数項目を含む文字列
     *
     * @see brileto.lang.MethodSpec#methodName
     * @see brileto.lang.MethodSpec#arguments
     * @see brileto.lang.MethodSpec#description
     *
     */
    public String prototype() {
	// E.g. returnType "int", dimensions "[]", name "foo", arguments "String" gives "int[]
	// foo(String)"; constructors omit the type part.
	return (returnType == null ? "" : returnType + dimensions + " ")
		+ identityName();
    }

    /**
     * メソッドのディスクリプションを返す。
     *
     * @return		メソッドのディスクリプション
     *
     * @see brileto.lang.MethodSpec#methodName
     * @see brileto.lang.AccessFlags#signaturesString
     *
     */
    public String description() {
	// Prefixes whatever signaturesString renders for the recorded modifiers.
	return signaturesString() + prototype();
    }

    /**
     * 指定された属性によってこのメソッドが禁止されるか否かを返す。
     *
     * @param	flags		禁止する属性を表すフラグ
     * @return		メソッドが禁止されるか否か
     * @see		brileto.lang.AccessFlags
     *
     */
    public boolean inhibitedBy(AccessFlags flags) {
	int signatures = signatures();

	// コンストラクターには属性 STATIC を加えて判定する
	if (isConstructor)
	    signatures |= STATIC;

	// Only the local copy gains STATIC, so this object's stored flags stay unchanged; the verdict
	// is whatever flags.inhibit decides.
	return flags.inhibit(signatures);
    }

    /**
     * メソッドがコンストラクターかどうか否かを返す。
     */
    public boolean isConstructor() {
	return isConstructor;
    }

    /**
     * メソッドがパブリックであるか否かを返す。
     */
    public boolean isPublic() {
	return isEnableAccessFlags(PUBLIC);
    }

    /**
     * メソッドが抽象メソッドであるか否かを返す。
     */
    public boolean isAbstract() {
	return isEnableAccessFlags(ABSTRACT);
    }

    /**
     * メソッドがネイティブであるか否かを返す。
     */
    public boolean isNative() {
	return isEnableAccessFlags(NATIVE);
    }

    /**
     * 指定されたメソッドと識別名が同じかどうかを返す。
     */
    public boolean ident(/*non-null*/ MethodSpec method) {
	// 識別名を比較する
	return identityName().equals(method.identityName());
    }

    /**
     * 指定されたメソッドと返値型が同じかどうかを返す。
     */
    public boolean sameReturnType(/*non-null*/ MethodSpec method) {
	// A constructor's null type matches only another null type.
	if (returnType == null)
	    return method.returnType() != null ? false : true;

	// Comparing in both directions makes a null on one side count as different while two nulls
	// pass on.
	if ((dimensions != null && !dimensions.equals(method.dimensions))
	    || (method.dimensions != null && !method.dimensions.equals(dimensions)))
	    return false;

	return returnType.equals(method.returnType());
    }

    /**
     * このオブジェクトを破棄する。
     */
    public void dispose() {
	// Afterwards ident and sameReturnType call equals on null fields, so they must not be used on
	// a disposed spec.
	returnType = methodName = arguments = dimensions = null;
    }

    /**
     * Gives Java source text for the default value of the return type: null for void, "false" or a
     * zero literal for primitives, and "null" otherwise, including a constructor's null
     * returnType; dimensions are not consulted.
     */
    public /*nullable*/ String defaultReturnValue() {
	if ("void".equals(returnType))
	    return null;
	else if ("boolean".equals(returnType))
	    return "false";
	else if ("int".equals(returnType)
	|| "char".equals(returnType)
	|| "byte".equals(returnType)
	|| "short".equals(returnType)
	|| "long".equals(returnType))
	    return "0";
	else if ("float".equals(returnType))
	    return "0.0f";
	else if ("double".equals(returnType))
	    return "0.0d";
	else
	    return "null";
    }

    /*debug*/ public String toString() {
	// isInterface comes from the inherited AccessFlags state.
	return getClass() + "[signatures="
		+ signaturesString() + ",isInterface="
		+ isInterface() + ",isConstructor="
		+ isConstructor + ",returnType="
		+ returnType + ",methodName="
		+ methodName + ",arguments="
		+ arguments + ",dimensions="
		+ dimensions + "]";
    }
}

/*
 * Holds editor settings in static fields that are loaded once from BriletoProperties when the
 * class initialises: tab widths, the key handler choice and the clipboard flag. The handler choice
 * is a row of a small table whose class-name prefix is turned into a pair of instances, one view
 * handler and one edit handler. getKeyHandler hands these to editor components according to
 * editability. Per-project tab widths are read lazily and cached in a Hashtable, and the setters
 * write changes back to the properties.
 */
package brileto.gui.editor;

import brileto.gui.dialog.PropertiesDialog;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

/**
 * エディターコンポーネントの制御情報を管理する。
 * ただし、幾つかの設定は動的に切り替える必要から情報の操作を行うメソッドも用意してある。
 */
public class EditProperties {
    /** ソフトタブの幅。 */
    public static int softTab;

    /** ハードタブの幅。 */
    public static int hardTab;

    /** プロジェクトのファイル毎のタブ幅を保持する。 */
    private static java.util.Hashtable fileTabs = new java.util.Hashtable();

    /** 選択されたキーハンドラー。 */
    public static int selectedHandler;

    /** システムクリップボードを使うかどうか。 */
    private static final String USE_SYSTEM_CLIPBOARD = "editor.system.clipboard";
    public static boolean useSystemClipboard = true;

    private static EditKeyHandler  viewKeyHandler;  // 観賞用キーハンドラ
    private static EditKeyHandler  editKeyHandler;  // 編集用キーハンドラ

    /** どんなキーハンドラーが使われるか */
    private static final String    handlers[][] = {
        { "system default", null },
        { "simple", "Simple" },
        { "emacs like", "Emacs" },
        { null, null },
    };

    /**
     * クラスの初期化。
     */
    static {
        int soft, hard;
        String h;

        soft = BriletoProperties.getInteger("editor.tab.soft");
        hard = BriletoProperties.getInteger("editor.tab.hard");
        // Zero or negative values fall back to 4 and 8.
        softTab = (soft > 0)? soft: 4;
        hardTab = (hard > 0)? hard: 8;

        // キーハンドラの条件設定
        h = BriletoProperties.getString("editor.key");
        int i;

        // プロパティに指定なし：デフォルトはEmacs like
        if (h == null)
            i = 2;
        // プロパティが空：システム標準
        else if (h.length() == 0)
            i = 0;
        else {
            // 定義済みのものになければ、指定された名前のハンドラを最後の枠に登録する
            for (i = handlers.length - 2; i > 0 && !h.equals(handlers[i][1]); --i) {}
            // The loop compares against the class-name prefix in rows 2 down to 1, so "Emacs"
            // stops at 2. A name such as "Foo" ends with i at 0 and fills the last row, giving
            // index 3.
            if (i <= 0) {
                i = handlers.length - 1;
                handlers[i][0] = h;
                handlers[i][1] = h;
            }
        }
        selectEditKeyHandler(i);

        // WIN32上のJDK 1.2beta4では明示的に有効にしない限りシステムクリップボードを使わない
        if (SystemManager.onWin32 && "1.2beta4".equals(SystemManager.javaVersion) == true) {
            // Here the clipboard stays off unless the property is exactly "enable". Elsewhere it
            // stays on unless the property is exactly "disable".
            useSystemClipboard = "enable".equals(BriletoProperties.getString(USE_SYSTEM_CLIPBOARD));
        } else {
            if ("disable".equals(BriletoProperties.getString(USE_SYSTEM_CLIPBOARD)) == true)
                useSystemClipboard = false;
        }
    }

    /**
     * 選択可能なキーハンドラの数を返す。
     */
    public static int countHandlers() {
        int count = handlers.length;
        // Gives 3 while the last slot is empty, and 4 once the static block has filled it.
        return (handlers[count-1][0] == null)? count - 1: count;
    }

    /**
     * キーハンドラの表示名を返す。
     */
    public static String getHandlerName(int i) {
        if (i < 0 || i >= handlers.length)
            return null;
        return handlers[i][0];
    }

    /**
     * キーハンドラを切り替える。
     */
    public static String selectEditKeyHandler(int i) {
        // i must be a valid row index. Row 0 has no class prefix, so both handlers are cleared and
        // null is returned.
        selectedHandler = i;
        String name = handlers[i][1];
        String msg = null;

        if (name != null && name.length() > 0) {
            String cn = "brileto.gui.editor." + name + "ViewKeyHandler";
            try {
                // Both classes must load. A failure on either one, including the edit class after
                // the view class succeeded, prints a message and leaves both handlers null.
                viewKeyHandler = (EditKeyHandler)Class.forName(cn).newInstance();
                cn = "brileto.gui.editor." + name + "EditKeyHandler";
                editKeyHandler = (EditKeyHandler)Class.forName(cn).newInstance();
                return name;
            } catch (ClassNotFoundException e) {
                msg = "Not found class " + cn + " of editor.key property";
            } catch (IllegalAccessException e) {
                msg = "Illegal access class " + cn;
            } catch (InstantiationException e) {
                msg = "Fail to instansiation of class " + cn;
            } catch (ClassCastException e) {
                msg = "Class " + cn + " was not extend EditKeyHandler";
            }
            SystemManager.messageln(msg);
        }
        // With both handlers null, getKeyHandler returns null and EditField uses plain TextField
        // key handling.
        viewKeyHandler = null;
        editKeyHandler = null;
        return name;
    }

    /**
     * 編集権限に応じたキーハンドラを返す。
     * @param isEditable        true: 編集権限あり false: 観賞用
     */
    public static EditKeyHandler getKeyHandler(boolean isEditable) {
        if (isEditable)
            return editKeyHandler;
        return viewKeyHandler;
    }
    
    /**
     * 設定されている登録ファイルのタブ幅を調べる。
     */
    public static int getFileTabWidth(String projectName) {
        // Each project's width is cached after its first lookup; a missing or unparsable property
        // gives 8, and that default is cached as well.
        Object o = fileTabs.get(projectName);
        if (o != null)
            return ((Integer)o).intValue();

        int tab = 8;
        String s = BriletoProperties.getString("editor.tab.project." + projectName);

        if (s != null) {
            try {
                tab = Integer.parseInt(s);
            } catch (Exception e) {}
        } 
        fileTabs.put(projectName, new Integer(tab));
        return tab;
    }

    /**
     * 登録ファイルのタブ幅の設定を行う。設定はハッシュテーブルとプロパティに保管される。
     */
    public static void setFileTabWidth(String projectName, int tab) {
        // Comparing with the cached value means only real changes are written. With no property
        // set the width reads as 8, so setting 8 stores nothing.
        if (tab != getFileTabWidth(projectName)) {
            fileTabs.put(projectName, new Integer(tab));
            BriletoProperties.put("editor.tab.project." + projectName, tab + "");
        }
    }

    /**
     * エディタに関係するプロパティの編集(Dialog)を起動する。
     */
    public static void showDialogOn(java.awt.Frame f) {
        PropertiesDialog d = PropertiesDialog.on(f);
        d.select("Edit");
        d.show();
        d.hide();
    }

    /**
     * システムクリップボードを使うかどうかの設定。
     * @param flag      true: 使う false: 使わない
     */
    public static void useSystemClipboard(boolean flag) {
        if (useSystemClipboard != flag) {
            useSystemClipboard = flag;
            // These stored words are the ones the static block checks for.
            BriletoProperties.put(USE_SYSTEM_CLIPBOARD, flag? "enable": "disable");
        }
    }
}

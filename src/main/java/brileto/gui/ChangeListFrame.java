/*
 * Shows the entries of a change list in a ListingFrame and lets the user load, save and select
 * them. The two openOn methods read entries either from the current project's change list or from
 * a named file. They start the list with those entries and record where the entries came from
 * through keepValue before opening the frame. Selecting an entry turns its stored path into a
 * CodePath, offering to create a missing package in a chosen project or a missing class built from
 * the entry's code, and then makes that path current. updateCode shows the selected entry's code,
 * or the frame's messages when nothing is selected.
 */
package brileto.gui;

import java.awt.Event;
import java.io.File;
import java.util.Enumeration;

import brileto.gui.dialog.BriletoDialog;
import brileto.gui.dialog.BriletoFileDialog;
import brileto.gui.menu.ChangeListMenuBar;
import brileto.gui.menu.BriletoMenuBar;
import brileto.lang.ClassSpec;
import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.MethodManager;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SourceFileManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoFile;
import brileto.util.ChangeList;
import brileto.util.Changes;
import brileto.util.ListItem;

/**
 * Changes のリストを含む画面。
 */

public class ChangeListFrame
    extends ListingFrame
{
    /**
     * Asks how many entries to list, then reads that many from a new ChangeList on the project's
     * change file. Only after a successful read is the frame told its source and opened.
     */
    public static void openOn(CodePath current) {
        ChangeListFrame frame = new ChangeListFrame(current);
        ChangeList cList = current.projectManager().changes();
        int end = cList.count();
        // An empty project change list still offers 100 as the default answer.
        if(end == 0) { end = 100; }
        String value =
            SystemManager.request("How many changes to be listed? ",
                                  new Integer(end).toString());
        // A cancelled or blank answer returns before the frame is opened, so the frame built above
        // is never shown.
        if((value == null) || (value.trim().length() == 0)) {
            return;
        }
        try {
            end = Integer.parseInt(value);
        } catch(Exception e) {
            // An answer such as "abc" fails to parse, and 100 entries are listed instead.
            end = 100;
        }
        try {
            // A read failure is reported with the file path and the exception message, and the
            // frame stays unopened.
            frame.start(new ChangeList(cList.file())
                        .elementsFromFile(end, true));
        } catch(Exception e) {
            SystemManager.information(cList.file().getPath() + ": " +
                                      e.getMessage());
            return;
        }
        // Records a new CodePath built from current and no file name, so loadFromFile falls back
        // to the project's change file.
        frame.keepValue(new CodePath(current), null);
        frame.open();
    }

    /**
     * Resolves and selects the entry at listIndex. An entry whose path is still a string is
     * converted to a CodePath, and a missing package or class is created on request. Every refusal
     * or failure along the way sets ok to false and the null path, so the previous selection is
     * restored at the end instead of selecting anything.
     */
    protected boolean select(int listIndex)
        throws BriletoException
    {
        boolean ok = true;
        boolean createdNew = false;
        ClassManager newClassManager = null;
        CodePath codePath;
        // Clicking the already selected entry again, or passing a negative index, clears the
        // selection.
        if((listIndex < 0) || (listIndex == selection)) {
            codePath = CodePath.nullCodePath;
            listIndex = -1;
        } else {
            Changes obj = (Changes)itemAt(listIndex);
            // Code comes from the change list the entry was read from, which a load may have
            // brought in.
            String source = obj.getCode();
            // The stored path is either already a CodePath or a path string that still has to be
            // resolved against the loaded packages.
            Object o = obj.getcodePath();
            if(!(o instanceof CodePath)) {
                // The class and method slots may be null.
                String[] names = CodePath.pathToNames((String)o);
                codePath = new CodePath(names);
                // A path without a package manager means the package is not loaded. findPackage
                // searches for it by name, and if that fails the user names a project, defaulting
                // to the project part of the path.
                if(codePath.packageManager() == null) {
                    PackageManager pkg = PackageManager.findPackage(names[CodePath.PACKAGE]);
                    if(pkg == null) {
                        String p = SystemManager.request
                            ("Which project should package " + names[CodePath.PACKAGE] +
                             " go into?", names[CodePath.PROJECT]);
                        // Cancelling the project question abandons the reference.
                        if(p == null) {
                            codePath = CodePath.nullCodePath;
                            ok = false;
                        } else {
                            ProjectManager prj =
                                SystemManager.findProject(p);
                            if(prj == null) {
                                SystemManager.information
                                    ("Project " + p + " does not exist. " +
                                     "Create it before refering '" + o + "'.");
                                codePath = CodePath.nullCodePath;
                                ok = false;
                            } else {
                                // The path takes the chosen project, and the package is created
                                // there under the name recorded in the entry.
                                codePath.projectManager(prj);
                                pkg = prj.createPackageAfter(names[CodePath.PACKAGE], null);
                            }
                        }
                    }
                    // Only a path that survived the questions takes the package, whether found or
                    // newly created.
                    if(codePath != CodePath.nullCodePath) {
                        codePath.packageManager(pkg);
                    }
                }
                // A class that is named but not loaded can only be created when the path ends at
                // the class. A path that also names a method is refused, since the method has no
                // class to go into.
                if((codePath != CodePath.nullCodePath) &&
                   (names[CodePath.CLASS] != null) &&
                   (codePath.classManager() == null)) {
                    if(names[CodePath.METHOD] != null) {
                        SystemManager.information
                            ("Method " + names[CodePath.METHOD] + " does not create. " +
                             "Because Class " + names[CodePath.CLASS] + " does not exist. ");
                        codePath = CodePath.nullCodePath;
                        ok = false;
                    } else if(SystemManager.confirm
                        ("Class " + names[CodePath.CLASS] + " does not exist. " +
                         "Create it?")) {
                        // The default file name is the class name plus .java; for example, class
                        // Foo gives Foo.java.
                        String filename = names[CodePath.CLASS] + ".java";
                        source.substring(0, Math.max(source.indexOf("{") - 1, 0));
                        ClassSpec spec = null;
                        // The class header is taken from the first description in the entry's
                        // code. When that description starts after position 0,
                        // nextDescription(false) is called once more. Any description found after
                        // that is reported as too many descriptions or a missing open brace.
                        CodeReader reader = new CodeReader(source);
                        int start = reader.nextDescription();
                        String line = reader.description();
                        if(start > 0) {
                            reader.nextDescription(false);
                        }
                        if(reader.nextDescription() >= 0) {
                            SystemManager.information
                                (names[CodePath.CLASS] + ": too many description" +
                                 " or not enough open brace");
                            codePath = CodePath.nullCodePath;
                            ok = false;
                        }
                        if(codePath != CodePath.nullCodePath) {
                            try {
                                // A header that fails to parse clears the path and is passed to
                                // the caller as a new DescriptionException carrying the same
                                // message.
                                spec = new ClassSpec(line);
                            } catch(DescriptionException e) {
                                codePath = CodePath.nullCodePath;
                                ok = false;
                                throw new DescriptionException(e.getMessage());
                            }
                        }
                        if(codePath != CodePath.nullCodePath) {
                            if(spec == null) {
                                codePath = CodePath.nullCodePath;
                                ok = false;
                            } else if(!spec.isPublic()) {
                                filename =
                                    SystemManager.requestFileName
                                    ("What is the filename for the class " +
                                     spec.className() + "?",
                                     codePath.packageManager().absolutePath(),
                                     filename);
                                if(filename == null) {
                                    codePath = CodePath.nullCodePath;
                                    ok = false;
                                }
                            }
                        }
                        if(codePath != CodePath.nullCodePath) {
                            // An existing source file of that name in the package is reused;
                            // otherwise a new one is created. A file that is not editable abandons
                            // the class.
                            SourceFileManager src = codePath.packageManager().
                                findSource(filename);
                            if(src == null) {
                                src = codePath.packageManager().
                                    createSourceFileManager(filename);
                            }
                            if(!src.isEditable()) {
                                codePath = CodePath.nullCodePath;
                                ok = false;
                            } else {
                                newClassManager = new ClassManager(src, spec);
                                // Only when resolveDependancy succeeds is the class added to its
                                // source file and the package's sources file updated. Then the
                                // class, and each of its methods, is marked as created with its
                                // code. A failure while reading the methods is reported, but the
                                // class still counts as created.
                                if(newClassManager.resolveDependancy()) {
                                    src.addChild(newClassManager);
                                    codePath.packageManager().updateSourcesFile();
                                    newClassManager.created(source);
                                    try {
                                        Enumeration enume =
                                            newClassManager.methods();
                                        while(enume.hasMoreElements()) {
                                            MethodManager mth =
                                                (MethodManager)enume.
                                                nextElement();
                                            mth.created(mth.getCode());
                                        }
                                    } catch(BriletoException e) {
                                        SystemManager.exception
                                            ("Could not read source file: ",
                                            e);
                                    }
                                    createdNew = true;
                                } else {
                                    codePath = CodePath.nullCodePath;
                                    ok = false;
                                }
                            }
                        }
                    } else {
                        SystemManager.information
                            ("Aborting reference to: " + o);
                        codePath = CodePath.nullCodePath;
                        ok = false;
                    }
                }
                // From here o holds the resolved path, or the null path after any refusal.
                o = codePath;
                
            }
            codePath = (CodePath)o;
            // Moving to another entry with the same code as the selected one only goes through
            // selectInSameCode, skipping the confirmation below.
            if((selection != -1) &&
               (obj.isSameCode(itemAt(selection)))) {
                selectInSameCode(listIndex, obj);
                return true;
            }
        }
        // Pending edits are confirmed first. A refused confirmation, or any failure above, puts
        // back the previous selection.
        if(acceptWithConfirm() && ok) {
            selectCode(listIndex, codePath);
            // After a class is created, the current path takes the new class manager, other frames
            // are notified and the class is synced before the buttons are updated.
            if(createdNew) {
                if(newClassManager == null) {
                    return false;
                }
                current.classManager(newClassManager);
                BriletoFrame.updateNotify(current);
                update();
                current.classManager().sync();
                updateButtonActivity(false, false);
            }
            return true;
        } else {
            restoreSelection();
            return false;
        }
    }

    /**
     * File the entries were read from, or null when they came from a project's change list.
     */
    private String changefile;
    /**
     * Project path the entries were read for, or null for a frame opened on a named file.
     */
    private CodePath filepath;

    void keepValue(CodePath filepath, String filename) {
        this.filepath = filepath;
        changefile = filename;
    }

    /**
     * Reads every entry in the named file, passing false to elementsFromFile where the project
     * variant passes true. A read failure is reported and the frame is not opened.
     */
    public static void openOn(String filename) {
        ChangeListFrame frame = new ChangeListFrame(filename);
        ChangeList cList =
            new ChangeList(BriletoFile.create(filename));
        try {
            frame.start(cList.elementsFromFile(Integer.MAX_VALUE, false));
        } catch(Exception e) {
            SystemManager.information(filename + ": " + e.getMessage());
            return;
        }
        frame.keepValue(null, filename);
        frame.open();
    }

    public ChangeListFrame(CodePath current) {
        super(current, "Changes on: " + current.projectName());
    }

    public ChangeListFrame(String from) {
        super(CodePath.nullCodePath, "Changes from: " + from);
    }

    protected BriletoMenuBar createMenuBar() {
        return new ChangeListMenuBar();
    }

    /**
     * ListingFrame.action を上書き定義。
     * リストにおいて選択時の処理を行い、カレントになる CodePath を
     * 記録して状態を更新する。
     */
    public boolean action(Event event, Object arg) {
        // Events from other components go to ListingFrame; only list events are handled here.
        if(event.target != list) {
            return super.action(event, arg);
        }
        // The current path is taken straight from the item's codePath, and updateCurrent then
        // refreshes the frame.
        selection = list.getSelectedIndex();
        if (selection >= 0) {
            current = itemAt(selection).codePath();
        } else {
            current = CodePath.nullCodePath;
        }
        updateCurrent();
        return true;
    }

    public void updateCode() {
        if(selection == -1) {
            setCode(getMessages());
        } else {
            setCode(((Changes)itemAt(selection)).getCode());
        }
    }

    public boolean accept() {
        return doAccept();
    }

    public void loadFromFile(boolean clear) {
        // The file dialog starts at the frame's change file, or the project's. With clear the
        // loaded entries replace the list; otherwise they go through restart.
        File file = (changefile != null) ? BriletoFile.create(changefile)
            : startup.projectManager().changes().file();
        String filename = BriletoFileDialog.request
            (this, "Filename to load",
             file.getParent(), file.getName());
        if(filename == null) { return; }
        Enumeration enume;
        try {
            // Every entry in the chosen file is read; a read failure is reported with the file
            // name.
            enume = new ChangeList(filename).elementsFromFile(Integer.MAX_VALUE, true);
            if(clear) { start(enume); }
            else { restart(enume); }
        } catch(Exception e) {
            SystemManager.information(filename + ": " + e.getMessage());
            return;
        }
    }

    /**
     * Appends the listed entries to the named file through a ChangeList, either all of them or,
     * with marked, only the marked ones. An entry that cannot be added is reported with its path,
     * and the remaining entries are still written.
     */
    public void saveIntoFile(boolean marked) {
        String filename = BriletoDialog.request
            (this, "Filename to save");
        if(filename == null) { return; }
        ChangeList cList = new ChangeList(filename);
        Enumeration enume = itemElements();
        while(enume.hasMoreElements()) {
            Changes obj = (Changes)enume.nextElement();
            if(!marked || obj.isMarked()) {
                try {
                    cList.addChanges(obj.codePath(), obj.action(),
                                     obj.getCode());
                } catch(Exception e) {
                    SystemManager.information(filename + ": " +
                                              obj.codePath().printString() +
                                              ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * The copy keeps this frame's recorded project path and file name, so its loads start from the
     * same change file.
     */
    public ListingFrame copyCreate(CodePath current) {
        ChangeListFrame frame = new ChangeListFrame(current);
        frame.keepValue(filepath, changefile);
        return frame;
    }
}

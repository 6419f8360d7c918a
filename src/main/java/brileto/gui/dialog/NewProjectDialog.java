/*
 * Dialog for adding a project: a name field, a path row supplied by BriletoFileDialog, and
 * checkboxes for rebuilding the database and spawning a browser. createDisplayItems lays these out
 * as a label column beside a four-row component column. On OK, actionLeftButton validates the name
 * and path and copies the inputs into fields that projectName, projectPath, rebuildNow and
 * spawnNow return once the dialog has closed.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DCheckbox;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.lang.JavaLexical;
import brileto.sys.BriletoProperties;

public class NewProjectDialog extends BriletoFileDialog {

   static String PROJECT_AUTO_SPAWN_ON_CREATE = "project.autoSpawnOnCreate";
   TextField name;
   Checkbox rebuildCheck;
   Checkbox spawnCheck;
   String projectName;
   String projectPath;
   boolean rebuildNow;
   boolean spawnNow;

   public NewProjectDialog(Frame owner) {
      super(owner, "Add New Project");
   }

   public Component createDisplayItems() {
      //
      // Napravi listu tagova 
      //
      Container left = new Panel();
      left.setLayout(new GridLayout(4, 1));
      left.add(new DLabel("project name:", DLabel.RIGHT));
      left.add(new DLabel("project path:", DLabel.RIGHT));
      left.add(new DLabel("rebuild database now:", DLabel.RIGHT));
      left.add(new DLabel("spawn browser now:", DLabel.RIGHT));

      //
      // i komponenata
      //
      Container right = new Panel();
      right.setLayout(new GridLayout(4, 1));
      right.add(name = new DTextField(30));
      right.add(super.createDisplayItems());
      right.add(rebuildCheck = new DCheckbox(""));
      right.add(spawnCheck = new DCheckbox(""));
      String s = BriletoProperties.getString(PROJECT_AUTO_SPAWN_ON_CREATE);
      // A missing property counts as true, so the spawn box starts checked unless the property
      // holds something other than exactly "true"; e.g. "false" or "TRUE" leaves it unchecked.
      spawnNow = (s ==null) || s.equals("true");
      spawnCheck.setState(spawnNow);

      Container both = new Panel();
      both.setLayout(new BorderLayout());
      both.add("West", left);
      both.add("Center", right);
   
      return both;
   }
   
   public String projectName() {
      return projectName;
   }

   public String projectPath() {
      return projectPath;
   }

   public boolean rebuildNow() {
      return rebuildNow;
   }

   public boolean spawnNow() {
      return spawnNow;
   }

   public void actionLeftButton() {
      projectName = name.getText().trim();
      // A blank name or path returns silently and keeps the dialog open; the path is read only
      // after the name passes the identifier check.
      if (projectName.length() == 0) return;
      int index = JavaLexical.isIdentifier(projectName);
      if (index >= 0) {
         information("illegal character '" + projectName.charAt(index) +
                     "' for project name");
         return; 
      }
      projectPath = getPath().trim();
      if (projectPath.length() == 0) return;
      rebuildNow = rebuildCheck.getState();
      spawnNow = spawnCheck.getState();
      super.actionLeftButton();
   }
   
}

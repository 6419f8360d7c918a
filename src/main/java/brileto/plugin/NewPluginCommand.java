/*
 * Lets a browser window create a new plugin class in the current package. A dialog collects the
 * class's details, the class is created and synced, and on request its full class name is stored
 * as a property named "plugin." plus a name the user gives. The method invoke does all of this,
 * and isInvocableFor limits it to code paths that have a package.
 */
package brileto.plugin;

import brileto.gui.Browser;
import brileto.gui.BriletoFrame;
import brileto.gui.dialog.BriletoDialog;
import brileto.lang.ClassSpec;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.PluginCommand;
import brileto.sys.PluginException;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

public class NewPluginCommand implements PluginCommand {
  
  public void initialize(String name) throws PluginException { }

  public void invoke(String commandName, Object target, CodePath cp)
  throws PluginException {
  
    BriletoFrame browser = null;
    
    // The target must be a Browser; any other object only prints an error, and no dialog opens.
    try {
      browser = (Browser)target;
    } catch (ClassCastException e) {
      SystemManager.errorln("Error: cannot create plugin.");
      return;
    }
    
    // Asked before the dialog opens and again after it is confirmed; a false answer either time
    // ends the command without creating a class.
    if (!browser.acceptWithConfirm())
      return;

    // An all-null ClassSpec makes the dialog open with empty fields.
    NewPluginDialog dlg = new NewPluginDialog(
      browser, cp.packageCodePath(),
      new ClassSpec(null, null, null, false)
    );
    
    if (dlg.confirm() && browser.acceptWithConfirm()) {
    
      ClassSpec spec = dlg.getClassSpec();
      // The class is created in the package of the given path; if createClass returns null,
      // nothing more happens.
      ClassManager newClass = cp.packageManager().createClass(spec);
      if (newClass != null) {
          
        newClass.sync();
        // Views are notified with the package path, not the class path, because the class has been
        // added to that package.
        BriletoFrame.updateNotify(newClass.getCodePath().packageCodePath());
          
        if (BriletoDialog.confirm(browser, "Do you want to install the plugin?",
                                                                   "Install")) {
      
          String pluginName = BriletoDialog.request(browser, "Plugin name:");
          // A cancelled or empty name skips registration, but the new class stays created.
          if (pluginName != null && pluginName.length() > 0) {
            String property = "plugin."+pluginName;
            BriletoProperties.put(property, newClass.fullClassName());
            BriletoDialog.information(
              browser,
              "Installation successfull.\n"+
              "Please compile the class '"+newClass.fullClassName()+
              "' and restart brileto."
            );
          }
        }
      }      
    }
    // Reached on every path after the dialog is built, whether it was confirmed or not.
    dlg.dispose();
  }
  
  public boolean isInvocableFor(String commandName, Object target, CodePath cp) {
    // The command needs a package, because invoke creates the class through cp.packageManager().
    if (cp.packageManager() == null)
      return false;
    else
      return true;
  }
}

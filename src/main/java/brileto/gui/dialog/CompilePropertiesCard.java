/*
 * Puts a CompilePropertiesEditor on the card and hands check and accept to it. init must run
 * before either call, because the editor field is set only there.
 */
package brileto.gui.dialog;

import java.awt.Event;

import brileto.util.CompilePropertiesEditor;

class CompilePropertiesCard extends PropertiesCard
{
    CompilePropertiesEditor editor;

    static CompilePropertiesCard on()
    {
	CompilePropertiesCard card = new CompilePropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	editor = CompilePropertiesEditor.on(this);
    }
    /**
     * Returning false leaves every action event unhandled here, so AWT passes it on to the
     * container.
     */
    public boolean action(Event evt, Object obj)
    {
	return false;
    }
    public String check()
    {
	return editor.check();
    }
    public void accept()
    {
	editor.accept();
    }
}

/*
 * Pairs an EditData target with an int command code.
 */
package brileto.gui.editor;

class DelegateData {

    EditData target;

    int command;

    DelegateData(EditData target, int command) {
	this.target = target;
	this.command = command;
    }
}

/*
 * Forwards startup to SystemManager.main, passing an empty array when given no arguments.
 */
import brileto.sys.SystemManager;

public class Brileto {

	public static void main(String[] args) {
		SystemManager.main(args);
	}

	public static void main() {
		SystemManager.main(new String[0]);
	}

}

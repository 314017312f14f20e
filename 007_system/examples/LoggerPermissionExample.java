/*
 * Builds a LoggerManagerPermission from the first argument, or "*" when there is none, then
 * prints, for each of three fixed request names, its actions and whether the granted permission
 * implies it.
 */
import com.norrerel.jamaica.car.system.logging.LoggerManagerPermission;

/**
 * Example of 007_system: a caller checks which logger requests a granted
 * LoggerManagerPermission covers.
 */
public class LoggerPermissionExample {
	public static void main(String[] args) {
		LoggerManagerPermission granted = new LoggerManagerPermission(args.length > 0 ? args[0] : "*");
		System.out.println("granted: " + granted);
		String[] requests = { "getLogger", "*", "setLevel" };
		for (String request : requests) {
			LoggerManagerPermission wanted = new LoggerManagerPermission(request);
			System.out.println("request \"" + request + "\" -> " + wanted.getActions()
					+ ": " + (granted.implies(wanted) ? "implied" : "not implied"));
		}
	}
}

/*
 * Shared static string keys, used as names for stored preference values.
 */
package lotus.studio.hdmaxplayer.Models;

public class PrefKeys {
	public static String searchOrdersKey = "PREF_SEARCH_ORDERS";
	public static String lastPageKey = "PREF_LAST_OPSEN_PAGE";

}

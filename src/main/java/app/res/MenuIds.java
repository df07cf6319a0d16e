/*
 * Holds two menu resource IDs as literals equal to their hex suffixes.
 */
package app.res;

public final class MenuIds {
	  public static final int menu_7f0d0000 = 2131558400;
	  public static final int menu_7f0d0002 = 2131558402;

      private MenuIds(){}
}

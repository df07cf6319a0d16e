// Stand-in for the app-wall SDK's event listener; the stand-in wall sends no events.
package com.prisario.appwall;

public class AppWallListener {
}

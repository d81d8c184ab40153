// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost, which never fails to connect, so no error is ever made.
package com.obsatro.navapp;

public class NavAppError {
}

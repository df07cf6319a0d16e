/*
 * Starts a ResourceServer on a folder and publishes its base url as the resource.server system
 * property, then stops it while clearing the property. Every start must be paired with a stop, or
 * the property outlives the server.
 */
package resourceserver;

import java.io.File;
import java.io.IOException;

/** The tests' side of the resource-server stand-in: one started on a folder, with the app's download urls pointed at it. */
public final class Served {

    private Served() {
    }

    public static ResourceServer start(File root) throws IOException {
        ResourceServer server = new ResourceServer(root);
        server.start();
        System.setProperty("resource.server", server.getBaseUrl());
        return server;
    }

    public static void stop(ResourceServer server) {
        server.stop();
        System.clearProperty("resource.server");
    }
}

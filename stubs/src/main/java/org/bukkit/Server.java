// Stand-in for Bukkit's Server: its version string comes from the system property standin.version.
package org.bukkit;

public class Server {
    public String getVersion() {
        return System.getProperty("standin.version", "StandIn (MC: 1.16.5)");
    }
}

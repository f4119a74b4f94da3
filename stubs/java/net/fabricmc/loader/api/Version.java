// Stand-in for Fabric Loader (not served here): only the members the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}

// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}

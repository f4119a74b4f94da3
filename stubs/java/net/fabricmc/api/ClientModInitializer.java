// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}

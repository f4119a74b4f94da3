// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

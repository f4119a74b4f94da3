// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Resources of the mods on the class path, at assets/<namespace>/<path>.
 */
public final class ResourceManager {
    public Optional<Resource> getResource(Identifier id) {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}

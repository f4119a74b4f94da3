// Stand-in for Fabric Loader (not served here): only the members the mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}

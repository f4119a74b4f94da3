// Stand-in for authlib's profile record (not served here).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}

package com.mojang.authlib;

import java.util.UUID;

/** Stand-in for authlib's player profile: id and name. */
public record GameProfile(UUID id, String name) {
}

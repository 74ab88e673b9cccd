package net.minecraft.client;

/** Stand-in for Minecraft's signed-in user (no sign-in service): the name the client plays as. */
public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

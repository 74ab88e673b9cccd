package examplehost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The example host: plays the game's part for the mod and no more. It finds fabric.mod.json on the
 * class path and calls its entrypoints, starts a server in the game directory (world folder
 * "world"), lets the client's user join, then takes one line at a time (see README) until "stop",
 * and stops the server. Chat is printed as "[NAME] text"; what this class prints itself is also
 * returned by {@link #run(String)}.
 */
public final class ExampleHost {
    private static final double SPAWN_X = 0.5;
    private static final double SPAWN_Y = 64;
    private static final double SPAWN_Z = 0.5;

    private final Path gameDir;
    private final String localName;
    private final Set<String> operators = new HashSet<>();
    private final StringBuilder output = new StringBuilder();
    private MinecraftServer server;
    private Minecraft client;
    private ServerPlayer current;

    public ExampleHost(Path gameDir, String localName) {
        this.gameDir = gameDir;
        this.localName = localName;
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run"), args.length > 1 ? args[1] : "Steve");
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            System.out.println("> " + line);
            host.run(line);
        }
        host.stop();
    }

    public void start() throws IOException {
        Path levelDat = gameDir.resolve("world").resolve("level.dat");
        if (Files.notExists(levelDat)) {
            Files.createDirectories(levelDat.getParent());
            Files.writeString(levelDat, "example host world\n");
        }
        FabricLoader.getInstance().setGameDir(gameDir);
        client = new Minecraft(gameDir.toFile(), new User(localName));
        // Runs each fabric.mod.json's main entrypoints and then its client ones before the next
        // file is read, whereas Fabric Loader runs every mod's main entrypoints before any client
        // entrypoint, so here an earlier mod's client code can run before a later mod's main code.
        for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (Object entrypoint : entrypoints(entrypoints, "main")) {
                    ((ModInitializer) entrypoint).onInitialize();
                }
                for (Object entrypoint : entrypoints(entrypoints, "client")) {
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
        server = new MinecraftServer(gameDir, false);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext() { }, Commands.CommandSelection.INTEGRATED);
        // Only SERVER_STARTING is fired here; the game also fires SERVER_STARTED once the server
        // is up, which listeners never see in this host.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        join(localName);
        runTasks();
    }

    private static List<Object> entrypoints(JsonObject entrypoints, String kind) {
        List<Object> instances = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement className : entrypoints.getAsJsonArray(kind)) {
                try {
                    // Only plain class-name strings are read here; Fabric Loader also accepts
                    // entrypoint objects with a value and an adapter, and Class::member
                    // references, which here end the start with an exception.
                    instances.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
        return instances;
    }

    /** Disconnects everyone and stops the server, as the game does on "stop". */
    public void stop() {
        // Only SERVER_STOPPING is fired, before players leave; the game also fires SERVER_STOPPED
        // at the end, which never happens here.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            leave(player.getName().getString());
        }
    }

    /** Takes one line as typed at the prompt; returns what the host printed for it (chat is printed as it arrives). */
    public String run(String line) {
        output.setLength(0);
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            if (line.trim().startsWith("/")) {
                server.getCommands().performCommand(current.createCommandSourceStack(), line.trim().substring(1));
            } else {
                switch (words[0]) {
                    case "join" -> join(rest);
                    case "leave" -> leave(rest);
                    case "as" -> current = player(rest);
                    case "op" -> op(rest);
                    case "tick" -> tick(rest.isEmpty() ? 1 : (int) number(rest));
                    case "tp" -> teleport(rest.split("\\s+"));
                    case "give" -> give(rest.split("\\s+"));
                    case "die" -> die();
                    case "status" -> status();
                    case "inventory" -> client.gui.setScreen(new InventoryScreen(localPlayer()));
                    case "screen" -> printScreen();
                    case "click" -> click(rest);
                    case "type" -> type(rest);
                    case "scroll" -> scroll(number(rest));
                    case "esc" -> openScreen().onClose();
                    case "" -> { }
                    default -> print("Unknown line: " + line);
                }
            }
        } catch (BadLine e) {
            print(e.getMessage());
        }
        runTasks();
        return output.toString();
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new BadLine(name + " is not online");
        }
        return player;
    }

    public Minecraft client() {
        return client;
    }

    /** Runs the server's and the client's queued tasks until none are left. */
    private void runTasks() {
        boolean ran = true;
        while (ran) {
            ran = server.runAllTasks() | client.runAllTasks();
        }
    }

    private void print(String text) {
        output.append(text).append('\n');
        System.out.println(text);
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new BadLine(name + " is already online");
        }
        ServerPlayer player = new ServerPlayer(server, name);
        player.teleportTo(server.overworld(), SPAWN_X, SPAWN_Y, SPAWN_Z, Set.of(), 0, 0, false);
        player.setOperator(operators.contains(name.toLowerCase()));
        boolean local = name.equals(localName);
        player.connection = new ServerGamePacketListenerImpl(player, local ? client : null);
        server.getPlayerList().getPlayers().add(player);
        if (local) {
            ClientPacketListener connection = new ClientPacketListener(player);
            client.setConnection(connection);
            client.player = new LocalPlayer(player, connection);
        }
        if (current == null) {
            current = player;
        }
        // Only JOIN is fired here; the game fires ServerPlayConnectionEvents.INIT before it, which
        // listeners never get in this host.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() { }, server);
    }

    private void leave(String name) {
        ServerPlayer player = player(name);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().getPlayers().remove(player);
        if (player.connection.client != null) {
            client.gui.setScreen(null);
            client.player = null;
            client.setConnection(null);
        }
        if (current == player) {
            current = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0);
        }
    }

    private void op(String name) {
        // Operators are kept here only as lower-cased names in memory; the game keeps them by
        // profile in ops.json.
        operators.add(name.toLowerCase());
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) {
            player.setOperator(true);
        }
        print("Made " + name + " a server operator");
    }

    /** Each tick: every player ticks, then the server's end-of-tick callbacks, then the client, then queued tasks. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.tickCount++;
            }
            // Only END_SERVER_TICK is fired here, and players are not ticked, only their tickCount
            // raised; the game also fires START_SERVER_TICK each tick.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            client.tick();
            runTasks();
        }
    }

    private void teleport(String[] args) {
        if (args.length < 3) {
            throw new BadLine("Usage: tp X Y Z [overworld|the_nether|the_end]");
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, identifier(args.length > 3 ? args[3] : "overworld"));
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            throw new BadLine("Unknown dimension: " + args[3]);
        }
        current.teleportTo(level, number(args[0]), number(args[1]), number(args[2]),
                Set.of(), current.getYRot(), current.getXRot(), false);
    }

    private void give(String[] args) {
        Item item = BuiltInRegistries.ITEM.getOptional(identifier(args[0]))
                .orElseThrow(() -> new BadLine("Unknown item: " + args[0]));
        int count = args.length > 1 ? (int) number(args[1]) : 1;
        if (!current.getInventory().add(new ItemStack(item, count))) {
            print("The inventory is full");
        }
    }

    /** Death, then respawn at the world spawn. */
    private void die() {
        // Unlike the game, no ALLOW_DEATH check comes first, the host itself drops no items, and
        // the same player object is moved to spawn at once, with no respawn screen and no new
        // player, so ServerPlayerEvents COPY_FROM and AFTER_RESPAWN never fire.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(current, new DamageSource());
        current.teleportTo(server.overworld(), SPAWN_X, SPAWN_Y, SPAWN_Z, Set.of(), 0, 0, false);
    }

    private void status() {
        print(current.getName().getString() + " at " + current.getX() + " " + current.getY() + " " + current.getZ()
                + " in " + current.level().dimension().identifier());
        StringBuilder items = new StringBuilder("Inventory:");
        for (int i = 0; i < current.getInventory().getContainerSize(); i++) {
            ItemStack stack = current.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                items.append(' ').append(stack.getCount()).append(' ').append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        print(items.toString());
        StringBuilder effects = new StringBuilder("Effects:");
        for (MobEffectInstance effect : current.getActiveEffects()) {
            effects.append(' ').append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()))
                    .append(" level ").append(effect.getAmplifier() + 1)
                    .append(" for ").append(effect.getDuration() / 20).append(" s");
        }
        print(effects.toString());
    }

    private LocalPlayer localPlayer() {
        if (client.player == null) {
            throw new BadLine(localName + " is not in the game");
        }
        return client.player;
    }

    private Screen openScreen() {
        if (client.gui.screen() == null) {
            throw new BadLine("No screen is open");
        }
        return client.gui.screen();
    }

    private void printScreen() {
        Screen screen = openScreen();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0f);
        print("== " + screen.getTitle().getString() + " ==");
        graphics.drawn().forEach(this::print);
        for (AbstractWidget widget : screen.widgets()) {
            String inactive = widget.active ? "" : " (inactive)";
            if (widget instanceof EditBox box) {
                boolean hint = box.getValue().isEmpty() && box.getHint() != null;
                print("{text box" + inactive + ": " + (hint ? "hint '" + box.getHint().getString() + "'" : "'" + box.getValue() + "'") + "}");
            } else {
                print("[" + widget.getMessage().getString() + "]" + inactive);
            }
        }
    }

    /** The mouse wheel over the middle of the open screen; positive is up. */
    private void scroll(double amount) {
        Screen screen = openScreen();
        screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, amount);
    }

    /** Presses the first widget whose label, without formatting codes, contains the text; a text box takes the focus. */
    private void click(String text) {
        Screen screen = openScreen();
        for (AbstractWidget widget : new ArrayList<>(screen.widgets())) {
            if (widget.getMessage().getString().replaceAll("§.", "").contains(text)) {
                if (widget instanceof Button button) {
                    if (!button.active) {
                        print("'" + text + "' cannot be pressed now");
                    } else {
                        button.onPress();
                    }
                } else {
                    screen.setFocused(widget);
                }
                return;
            }
        }
        print("Nothing on the screen says '" + text + "'");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new BadLine("Not a number: " + text);
        }
    }

    private static Identifier identifier(String text) {
        try {
            return Identifier.parse(text);
        } catch (IllegalArgumentException e) {
            throw new BadLine(e.getMessage());
        }
    }

    /** A line the host cannot carry out: printed, and the run goes on. Anything else thrown ends the run. */
    private static final class BadLine extends IllegalArgumentException {
        BadLine(String message) {
            super(message);
        }
    }

    private void type(String text) {
        if (openScreen().getFocused() instanceof EditBox box) {
            box.setValue(text);
        } else {
            print("No text box is focused");
        }
    }
}

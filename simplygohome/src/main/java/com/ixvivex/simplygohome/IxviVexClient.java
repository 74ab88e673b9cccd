/*
 * Client entry point: when the client starts, it first registers the handlers for packets the
 * server sends, then the inventory screen and tick hooks, and finally logs the local user's name.
 */
package com.ixvivex.simplygohome;

import com.ixvivex.simplygohome.client.GuiEventHandler;
import com.ixvivex.simplygohome.network.FabricNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

public class IxviVexClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register client-side packet receivers
        FabricNetwork.registerClientReceivers();

        // Initialize GUI event handlers
        GuiEventHandler.register();

        IxviVex.LOGGER.info("TP Home client initialized for {}", Minecraft.getInstance().getUser().getName());
    }
}

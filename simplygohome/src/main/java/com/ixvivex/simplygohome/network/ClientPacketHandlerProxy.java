/*
 * Forwards five kinds of received payloads to same-named static methods of a client-side handler
 * class, which is found by its string name only when a packet is handled. Each method resolves
 * that class, finds a public method taking exactly the packet's type, and calls it with the packet
 * alone; the payload context is accepted but not passed on. Any reflective or handler failure is
 * rethrown as an unchecked exception naming the packet type.
 */
package com.ixvivex.simplygohome.network;

import java.lang.reflect.Method;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端数据包处理代理类
 * 
 * 通过反射调用客户端处理器，
 * 避免在纯服务器环境中因为直接引用客户端类而导致崩溃。
 */
public class ClientPacketHandlerProxy {
    
    /**
     * The same lookup-and-invoke steps repeat in each method below; only the target method name
     * and its parameter type differ.
     */
    public static void handleHomeListResponse(HomeListResponsePacket packet, IPayloadContext context) {
        try {
            // 使用反射避免在服务器环境中加载客户端类
            Class<?> handlerClass = Class.forName("com.ixvivex.simplygohome.network.ClientPacketHandler");
            // getMethod finds only public methods and needs an exact parameter type match, so
            // renaming the target or changing its signature still compiles here but fails at
            // runtime with NoSuchMethodException.
            Method method = handlerClass.getMethod("handleHomeListResponse", HomeListResponsePacket.class);
            // A null receiver works only because the target is static; an exception thrown inside
            // the handler arrives wrapped in InvocationTargetException and becomes the cause of
            // the RuntimeException below.
            method.invoke(null, packet);
        } catch (Exception e) {
            throw new RuntimeException("Failed to handle HomeListResponsePacket", e);
        }
    }
    
    public static void handlePlayerTeleportCooldown(PlayerTeleportCooldownPacket packet, IPayloadContext context) {
        try {
            // 使用反射避免在服务器环境中加载客户端类
            Class<?> handlerClass = Class.forName("com.ixvivex.simplygohome.network.ClientPacketHandler");
            Method method = handlerClass.getMethod("handlePlayerTeleportCooldown", PlayerTeleportCooldownPacket.class);
            method.invoke(null, packet);
        } catch (Exception e) {
            throw new RuntimeException("Failed to handle PlayerTeleportCooldownPacket", e);
        }
    }
    
    public static void handleEmergencyTeleportConfirm(EmergencyTeleportConfirmPacket packet, IPayloadContext context) {
        try {
            // 使用反射避免在服务器环境中加载客户端类
            Class<?> handlerClass = Class.forName("com.ixvivex.simplygohome.network.ClientPacketHandler");
            Method method = handlerClass.getMethod("handleEmergencyTeleportConfirm", EmergencyTeleportConfirmPacket.class);
            method.invoke(null, packet);
        } catch (Exception e) {
            throw new RuntimeException("Failed to handle EmergencyTeleportConfirmPacket", e);
        }
    }
    
    public static void handleDeathLocationResponse(DeathLocationResponsePacket packet, IPayloadContext context) {
        try {
            // 使用反射避免在服务器环境中加载客户端类
            Class<?> handlerClass = Class.forName("com.ixvivex.simplygohome.network.ClientPacketHandler");
            Method method = handlerClass.getMethod("handleDeathLocationResponse", DeathLocationResponsePacket.class);
            method.invoke(null, packet);
        } catch (Exception e) {
            throw new RuntimeException("Failed to handle DeathLocationResponsePacket", e);
        }
    }
    
    public static void handleModSettingsSync(ModSettingsSyncPacket packet, IPayloadContext context) {
        try {
            // 使用反射避免在服务器环境中加载客户端类
            Class<?> handlerClass = Class.forName("com.ixvivex.simplygohome.network.ClientPacketHandler");
            Method method = handlerClass.getMethod("handleModSettingsSync", ModSettingsSyncPacket.class);
            method.invoke(null, packet);
        } catch (Exception e) {
            throw new RuntimeException("Failed to handle ModSettingsSyncPacket", e);
        }
    }
}

// Stand-in for Minecraft's InteractionResult (host game).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }

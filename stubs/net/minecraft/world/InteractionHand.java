// Stand-in for Minecraft's InteractionHand (host game).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }

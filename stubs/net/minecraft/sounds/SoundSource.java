// Stand-in for Minecraft's SoundSource (host game): sound categories.
package net.minecraft.sounds;

/**
 * Only four of the game's categories; the game's enum also has MUSIC, RECORDS, WEATHER, BLOCKS,
 * HOSTILE and VOICE.
 */
public enum SoundSource { MASTER, NEUTRAL, PLAYERS, AMBIENT }

// Stand-in for Townstead (townstead): a villager's hunger, thirst and fatigue, read from and written to its
// persistent data.
package com.aetherianartificer.townstead.villager;

import net.minecraft.nbt.CompoundTag;

public final class VillagerNeeds {
    static final String HUNGER = "townstead:hunger", SATURATION = "townstead:saturation", THIRST = "townstead:thirst",
            QUENCHED = "townstead:quenched", FATIGUE = "townstead:fatigue";

    /** A villager that was never tracked starts fed, watered and rested. */
    private int hunger = 100;
    private float saturation = 20f;
    private int thirst = 20;
    private int quenched = 5;
    private int fatigue = 0;

    public void resetHunger(int hunger, float saturation) {
        this.hunger = hunger;
        this.saturation = saturation;
    }

    public void resetThirst(int thirst, int quenched) {
        this.thirst = thirst;
        this.quenched = quenched;
    }

    public void resetFatigue(int fatigue) { this.fatigue = fatigue; }

    public int hunger() { return hunger; }
    public float saturation() { return saturation; }
    public int thirst() { return thirst; }
    public int quenched() { return quenched; }
    public int fatigue() { return fatigue; }

    /** Takes the values present in data; absent ones keep theirs. */
    void load(CompoundTag data) {
        if (data.contains(HUNGER)) hunger = data.getInt(HUNGER);
        if (data.contains(SATURATION)) saturation = data.getFloat(SATURATION);
        if (data.contains(THIRST)) thirst = data.getInt(THIRST);
        if (data.contains(QUENCHED)) quenched = data.getInt(QUENCHED);
        if (data.contains(FATIGUE)) fatigue = data.getInt(FATIGUE);
    }

    void save(CompoundTag data) {
        data.putInt(HUNGER, hunger);
        data.putFloat(SATURATION, saturation);
        data.putInt(THIRST, thirst);
        data.putInt(QUENCHED, quenched);
        data.putInt(FATIGUE, fatigue);
    }
}

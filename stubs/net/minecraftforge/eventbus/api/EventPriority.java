// Stand-in for Forge's EventBus (host loader): listener priorities, called in this order.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }

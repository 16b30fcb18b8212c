// Stand-in for Brigadier (com.mojang.brigadier), the host's command library: a parsed argument value and its input range.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
}

// Stand-in for Brigadier (com.mojang.brigadier), the host's command library: the nameless root of the command tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", null, source -> true); }
}

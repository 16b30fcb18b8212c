// Stand-in for Brigadier (com.mojang.brigadier), the host's command library: a parse or dispatch error with position context.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Unlike Brigadier, which by default records no stack trace, this records one each time.
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return getRawMessage();
        int end = Math.min(input.length(), cursor);
        String context = (end > 10 ? "..." : "") + input.substring(Math.max(0, end - 10), end);
        return getRawMessage() + " at position " + cursor + ": " + context + "<--[HERE]";
    }
}

// Stand-in for Brigadier's CommandDispatcher: holds the registered command tree and runs a typed line
// for a source, word by word down the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public void register(ArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Runs the line (without its leading slash) as the source; throws for an unknown or incomplete command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (true) {
            while (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
            }
            if (!reader.canRead()) {
                break;
            }
            node = next(node, reader, context, input);
        }
        if (node == root || node.getCommand() == null) {
            throw unknown(input);
        }
        return node.getCommand().run(context);
    }

    private CommandNode<S> next(CommandNode<S> node, StringReader reader, CommandContext<S> context, String input)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(context.getSource()) && child.parse(reader, context)) {
                return child;
            }
            reader.setCursor(start);
        }
        throw unknown(input);
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: /" + input);
    }
}

// Stand-in for Minecraft's NBT size tracker (intermediary name class_2505): how much a read may take.
// The mod asks only for the unlimited one, so it sets no bound.
package net.minecraft;

public class class_2505 {
    public static class_2505 method_53898() {
        return new class_2505();
    }
}

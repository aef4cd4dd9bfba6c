// Stand-in for the game's MouseButtonEvent: a click at a screen position (button 0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}

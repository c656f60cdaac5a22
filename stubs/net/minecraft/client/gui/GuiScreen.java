// Stand-in of the host (Minecraft 1.7.10 client), not the game: only what the mod calls.
package net.minecraft.client.gui;

public class GuiScreen {
    /** The screen's own font renderer, taken from the game when the screen opens. */
    protected FontRenderer field_146289_q;
}

// Stand-in of the host (Minecraft 1.7.10 client), not the game: only what the mod calls.
package net.minecraft.client.settings;

public class GameSettings {
    /** The 3D anaglyph setting. */
    public boolean field_74337_g;
}

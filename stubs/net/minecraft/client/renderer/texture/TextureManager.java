// Stand-in of the host (Minecraft 1.7.10 client), not the game: only what the mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}

// Stand-in of the host (Minecraft 1.7.10 client), not the game: only what the mod calls.
// The game's own text drawing and measuring are not rebuilt here; only its flags are kept.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

public class FontRenderer {
    /** Height of a line of text. */
    public int field_78288_b = 9;
    private boolean unicodeFlag;
    private boolean bidiFlag;

    /**
     * Only the unicode flag is kept here, whereas the game's constructor also keeps the settings,
     * font texture and texture manager and builds its colour table from the settings.
     */
    public FontRenderer(GameSettings gameSettings, ResourceLocation fontTexture, TextureManager textureManager, boolean unicodeFlag) {
        this.unicodeFlag = unicodeFlag;
    }

    private static UnsupportedOperationException notRebuilt() {
        return new UnsupportedOperationException("The game's own font renderer is not part of this stand-in");
    }

    public int func_78261_a(String text, int x, int y, int color) {
        throw notRebuilt();
    }

    public int func_78276_b(String text, int x, int y, int color) {
        throw notRebuilt();
    }

    public int func_85187_a(String text, int x, int y, int color, boolean dropShadow) {
        throw notRebuilt();
    }

    public int func_78256_a(String text) {
        throw notRebuilt();
    }

    public int func_78263_a(char character) {
        throw notRebuilt();
    }

    public String func_78269_a(String text, int width) {
        throw notRebuilt();
    }

    public String func_78262_a(String text, int width, boolean reverse) {
        throw notRebuilt();
    }

    public void func_78279_b(String text, int x, int y, int wrapWidth, int color) {
        throw notRebuilt();
    }

    public int func_78267_b(String text, int wrapWidth) {
        throw notRebuilt();
    }

    public List<String> func_78271_c(String text, int wrapWidth) {
        throw notRebuilt();
    }

    public void func_78264_a(boolean unicodeFlag) {
        this.unicodeFlag = unicodeFlag;
    }

    public boolean func_82883_a() {
        return this.unicodeFlag;
    }

    public void func_78275_b(boolean bidiFlag) {
        this.bidiFlag = bidiFlag;
    }

    public boolean func_78260_a() {
        return this.bidiFlag;
    }
}

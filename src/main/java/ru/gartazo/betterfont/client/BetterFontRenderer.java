/*
 * Draws game text with glyphs rasterized from a bundled OpenType font through Java2D, falling back
 * to an 8-point SansSerif when that font can't be read. Each block of 256 UTF-16 code units
 * becomes a FontPage on first lookup: its 16x16 grid of 16-pixel cells is drawn into an image,
 * scanned for ink bounds and advances, and uploaded as a GL texture only when first bound. The
 * width, trimming and wrapping methods skip § codes and add one pixel per bold glyph the way
 * renderString does, so measured and drawn widths line up. Drawing pushes GL enable, color-buffer
 * and texture state and pops it at the end.
 */
package ru.gartazo.betterfont.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

import ru.gartazo.betterfont.BetterFont;

/**
 * Client font renderer.
 * The bundled font is baked into per-page OpenGL textures, then drawn as simple quads.
 */
public final class BetterFontRenderer extends FontRenderer {
    /**
     * Classpath path of the font, used when the game's resource lookup fails and in the fallback
     * log message.
     */
    private static final String FONT_RESOURCE = "assets/betterfont/font/minecraft-rus-new.otf";
    private static final ResourceLocation FONT_LOCATION = new ResourceLocation(
            "betterfont",
            "font/minecraft-rus-new.otf");

    /**
     * Each character gets a 16x16 pixel cell, and a page holds 16x16 cells, so a page image is
     * 256x256.
     */
    private static final int CELL_SIZE = 16;
    private static final int GRID_SIZE = 16;
    private static final int PAGE_SIZE = CELL_SIZE * GRID_SIZE;
    /**
     * Point size given to the derived font; BASELINE is the y at which each glyph is drawn inside
     * its cell.
     */
    private static final int FONT_SIZE = 8;
    private static final int BASELINE = 6;
    /**
     * Transparent margin kept around the ink when cutting a glyph's quad out of its cell, clamped
     * to the cell edge.
     */
    private static final int GLYPH_PADDING = 1;
    private static final float SCREEN_SCALE = 1.0f;
    private static final float CELL_SCREEN_SIZE = CELL_SIZE * SCREEN_SCALE;

    private static final String OBFUSCATION_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final GameSettings gameSettings;
    private final Random random = new Random();
    /**
     * Entries 0-15 hold the RGB for codes 0-f, entries 16-31 the darker shadow variants; none
     * carries alpha.
     */
    private final int[] colorCode = new int[32];
    /**
     * Pages keyed by high byte of the character, built on first lookup and kept for the renderer's
     * lifetime.
     */
    private final Map<Integer, FontPage> pages = new HashMap<>();
    private final Font font;

    /**
     * Only stored and returned; glyph lookup and drawing never read it.
     */
    private boolean unicodeFlag;
    /**
     * When set, drawn strings go through bidiReorder first.
     */
    private boolean bidiFlag;

    public BetterFontRenderer(GameSettings gameSettings, ResourceLocation ignoredFontTexture,
            TextureManager ignoredTextureManager, boolean unicodeFlag) {
        super(gameSettings, ignoredFontTexture, ignoredTextureManager, unicodeFlag);
        // Must be assigned before buildColorCodes, which reads it.
        this.gameSettings = gameSettings;
        this.unicodeFlag = unicodeFlag;
        this.font = loadFont();
        // Line step used by func_78279_b and func_78267_b.
        this.field_78288_b = 9;
        this.buildColorCodes();
    }

    @Override
    public int func_78261_a(String text, int x, int y, int color) {
        return this.func_85187_a(text, x, y, color, true);
    }

    @Override
    public int func_78276_b(String text, int x, int y, int color) {
        return this.func_85187_a(text, x, y, color, false);
    }

    @Override
    public int func_85187_a(String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }

        text = this.bidiReorder(text);
        // A color with alpha below 4 (top six bits clear) is treated as opaque, e.g. 0x00FF0000
        // becomes 0xFFFF0000.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }

        final float endX;
        if (dropShadow) {
            // Masking with 0xFCFCFC before shifting keeps each channel's bits from spilling into
            // its neighbour, giving a quarter of each channel with alpha kept: 0xFFFFFFFF becomes
            // 0xFF3F3F3F.
            final int shadowColor = ((color & 0xFCFCFC) >> 2) | (color & 0xFF000000);
            // The shadow is drawn first, one pixel down and right, so the main text lands on top
            // of it.
            this.renderString(text, x + 1.0f, y + 1.0f, shadowColor, true);
            endX = this.renderString(text, x, y, color, false);
        } else {
            endX = this.renderString(text, x, y, color, false);
        }

        // Returns the rounded-up end cursor, i.e. x plus the drawn width, not the width alone.
        return (int) Math.ceil(endX);
    }

    @Override
    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }

        float width = 0.0f;
        boolean bold = false;

        for (int i = 0; i < text.length(); i++) {
            final char character = text.charAt(i);
            // A § and the code after it take no width; a § as the last character is measured as a
            // glyph.
            if (character == '§' && i + 1 < text.length()) {
                final char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || isColorCode(code)) {
                    // Color codes and §r clear bold, matching renderString, where they also reset
                    // styles.
                    bold = false;
                }
                continue;
            }

            final Glyph glyph = this.getGlyph(character);
            width += glyph.advance + (bold ? 1.0f : 0.0f);
        }

        return (int) Math.ceil(width);
    }

    @Override
    public int func_78263_a(char character) {
        if (character == '§') {
            // -1 marks the section sign as taking no width.
            return -1;
        }
        return (int) Math.ceil(this.getGlyph(character).advance);
    }

    @Override
    public String func_78269_a(String text, int width) {
        return this.func_78262_a(text, width, false);
    }

    @Override
    public String func_78262_a(String text, int width, boolean reverse) {
        if (text == null) {
            return "";
        }

        final StringBuilder result = new StringBuilder();
        float currentWidth = 0.0f;
        boolean formatting = false;
        boolean bold = false;
        int index = reverse ? text.length() - 1 : 0;
        final int step = reverse ? -1 : 1;

        while (index >= 0 && index < text.length()) {
            final char character = text.charAt(index);
            if (reverse) {
                // Walking backwards a code comes before its §, so it is known by the § in front.
                formatting = index > 0 && text.charAt(index - 1) == '§';
            }

            if (formatting) {
                formatting = false;
                final char code = Character.toLowerCase(character);
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || isColorCode(code)) {
                    bold = false;
                }

                if (reverse) {
                    result.insert(0, character);
                } else {
                    result.append(character);
                }
                index += step;
                continue;
            }

            if (character == '§') {
                formatting = true;
                if (reverse) {
                    result.insert(0, character);
                } else {
                    result.append(character);
                }
                index += step;
                continue;
            }

            final float charWidth = this.getGlyph(character).advance + (bold ? 1.0f : 0.0f);
            // Stops at the first glyph that does not fit, so later narrower glyphs are not tried.
            if (currentWidth + charWidth > width) {
                break;
            }

            currentWidth += charWidth;
            if (reverse) {
                result.insert(0, character);
            } else {
                result.append(character);
            }
            index += step;
        }

        return result.toString();
    }

    @Override
    public void func_78279_b(String text, int x, int y, int wrapWidth, int color) {
        // Draws each wrapped line without shadow, moving y down by the line step per line.
        if (text == null) {
            return;
        }

        for (String line : this.func_78271_c(text, wrapWidth)) {
            this.func_85187_a(line, x, y, color, false);
            y += this.field_78288_b;
        }
    }

    @Override
    public int func_78267_b(String text, int wrapWidth) {
        // Height is the line step times the number of wrapped lines, e.g. 3 lines give 27 pixels.
        return this.field_78288_b * this.func_78271_c(text, wrapWidth).size();
    }

    @Override
    public void func_78264_a(boolean unicodeFlag) {
        this.unicodeFlag = unicodeFlag;
    }

    @Override
    public boolean func_82883_a() {
        return this.unicodeFlag;
    }

    @Override
    public void func_78275_b(boolean bidiFlag) {
        this.bidiFlag = bidiFlag;
    }

    @Override
    public List<String> func_78271_c(String text, int wrapWidth) {
        final List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }

        String remaining = text;
        // Splits while the remaining text is wider than wrapWidth or holds a newline.
        while (this.func_78256_a(remaining) > wrapWidth || remaining.indexOf('\n') >= 0) {
            final int split = this.sizeStringToWidth(remaining, wrapWidth);
            // A split at 0 would loop forever, so the rest is emitted as one line; a newline there
            // gives an empty line and is dropped below.
            if (split <= 0 && !remaining.startsWith("\n")) {
                break;
            }

            final String line = remaining.substring(0, split);
            // The index is clamped because split may equal the string length, where charAt would
            // throw.
            final char next = remaining.charAt(Math.min(split, remaining.length() - 1));
            // A space or newline at the break point is consumed, so the next line does not start
            // with it.
            final boolean skipSpace = next == ' ' || next == '\n';

            result.add(line);
            // The active formatting of the emitted line is prefixed to the rest so color and
            // styles carry across the break, e.g. a line containing §c makes the next line start
            // with §c.
            remaining = this.getFormatFromString(line) + remaining.substring(Math.min(split + (skipSpace ? 1 : 0), remaining.length()));
        }

        if (remaining.length() > 0) {
            result.add(remaining);
        }

        return result;
    }

    @Override
    public boolean func_78260_a() {
        return this.bidiFlag;
    }

    /**
     * Walks the string once, drawing each glyph at the cursor with the current color and styles,
     * and returns the cursor after the last glyph.
     */
    private float renderString(String text, float x, float y, int color, boolean shadow) {
        float cursorX = x;
        int activeColor = color;
        boolean randomStyle = false;
        boolean boldStyle = false;
        boolean italicStyle = false;
        boolean strikethroughStyle = false;
        boolean underlineStyle = false;

        // Saved state is restored by glPopAttrib at the end, so the blend and alpha settings here
        // don't leak to the caller.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Alpha test above 0 discards the fully transparent parts of each cell quad.
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.0f);

        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            if (character == '§' && i + 1 < text.length()) {
                final char code = Character.toLowerCase(text.charAt(++i));
                final int colorIndex = "0123456789abcdef".indexOf(code);
                if (colorIndex >= 0) {
                    randomStyle = false;
                    boldStyle = false;
                    italicStyle = false;
                    strikethroughStyle = false;
                    underlineStyle = false;
                    // Shadow passes take the darker table entries 16-31; alpha always comes from
                    // the caller's color.
                    activeColor = this.colorCode[colorIndex + (shadow ? 16 : 0)] | (color & 0xFF000000);
                } else if (code == 'k') {
                    randomStyle = true;
                } else if (code == 'l') {
                    boldStyle = true;
                } else if (code == 'm') {
                    strikethroughStyle = true;
                } else if (code == 'n') {
                    underlineStyle = true;
                } else if (code == 'o') {
                    italicStyle = true;
                } else if (code == 'r') {
                    randomStyle = false;
                    boldStyle = false;
                    italicStyle = false;
                    strikethroughStyle = false;
                    underlineStyle = false;
                    activeColor = color;
                }
                continue;
            }

            if (randomStyle && character != ' ') {
                // Spaces keep their blank glyph so gaps stay where they were.
                character = this.randomObfuscatedCharacter(character);
            }

            final Glyph glyph = this.getGlyph(character);
            this.setGlColor(activeColor);
            this.drawGlyph(glyph, cursorX, y, italicStyle);
            if (boldStyle) {
                // Bold is a second copy one pixel to the right, which is why every bold glyph
                // advances one extra pixel.
                this.drawGlyph(glyph, cursorX + 1.0f, y, italicStyle);
            }

            if (strikethroughStyle) {
                // Strike and underline are one-pixel-high bars spanning the glyph advance, at rows
                // 4 and 8 below the top.
                this.drawLine(cursorX, y + 4.0f, cursorX + glyph.advance, y + 5.0f, activeColor);
            }
            if (underlineStyle) {
                this.drawLine(cursorX, y + 8.0f, cursorX + glyph.advance, y + 9.0f, activeColor);
            }
            cursorX += glyph.advance + (boldStyle ? 1.0f : 0.0f);
        }

        GL11.glPopAttrib();
        return cursorX;
    }

    private void drawGlyph(Glyph glyph, float x, float y, boolean italic) {
        // Spaces have no ink, so nothing is drawn and their texture is never bound.
        if (glyph.character == ' ') {
            return;
        }

        // Binding comes before the size check, so a page with only empty glyphs still gets its
        // texture uploaded here.
        glyph.page.bind();

        if (glyph.width <= 0.0f || glyph.height <= 0.0f) {
            return;
        }

        final float x0 = x + glyph.xOffset;
        final float y0 = y + glyph.yOffset;
        final float x1 = x0 + glyph.width;
        final float y1 = y0 + glyph.height;
        // Italic shifts only the top edge one pixel right, slanting the quad.
        final float skew = italic ? 1.0f : 0.0f;

        GL11.glBegin(GL11.GL_QUADS);
        // Vertices go top-left, bottom-left, bottom-right, top-right, each paired with the
        // matching corner of the glyph's texture rectangle.
        GL11.glTexCoord2f(glyph.u0, glyph.v0);
        GL11.glVertex2f(x0 + skew, y0);
        GL11.glTexCoord2f(glyph.u0, glyph.v1);
        GL11.glVertex2f(x0, y1);
        GL11.glTexCoord2f(glyph.u1, glyph.v1);
        GL11.glVertex2f(x1, y1);
        GL11.glTexCoord2f(glyph.u1, glyph.v0);
        GL11.glVertex2f(x1 + skew, y0);
        GL11.glEnd();
    }

    private void drawLine(float x0, float y0, float x1, float y1, int color) {
        // Texturing is turned off so the bar is a solid color, then turned back on because the
        // next glyph needs it.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        this.setGlColor(color);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x0, y0);
        GL11.glVertex2f(x0, y1);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x1, y0);
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private Glyph getGlyph(char character) {
        if (character == '\n') {
            // Newline is measured and drawn as a space.
            return this.getGlyph(' ');
        }

        // High byte picks the page and low byte the slot, e.g. U+042F goes to page 4, slot 0x2F.
        final FontPage page = this.getPage(character >> 8);
        return page.glyphs[character & 0xFF];
    }

    /**
     * Builds the whole page on a miss; this only touches Java2D, so width queries work before any
     * GL texture exists.
     */
    private FontPage getPage(int pageIndex) {
        FontPage page = this.pages.get(pageIndex);
        if (page == null) {
            page = new FontPage(pageIndex, this.font);
            this.pages.put(pageIndex, page);
        }
        return page;
    }

    /**
     * Returns where to break: the index of the first newline, or on overflow the last space seen
     * so far (the overflow char itself if there is none), or the full length if everything fits.
     */
    private int sizeStringToWidth(String text, int wrapWidth) {
        int lastSpace = -1;
        float width = 0.0f;
        boolean bold = false;

        for (int i = 0; i < text.length(); i++) {
            final char character = text.charAt(i);
            if (character == '\n') {
                return i;
            }
            if (character == ' ') {
                // Recorded before the width check, so a space that itself overflows is still a
                // break point: with 4-pixel glyphs and wrapWidth 10, "ab cd" returns 2.
                lastSpace = i;
            }

            if (character == '§' && i + 1 < text.length()) {
                final char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || isColorCode(code)) {
                    bold = false;
                }
                continue;
            }

            width += this.getGlyph(character).advance + (bold ? 1.0f : 0.0f);
            if (width > wrapWidth) {
                return lastSpace >= 0 ? lastSpace : i;
            }
        }

        return text.length();
    }

    /**
     * Rebuilds the formatting in effect at the end of text: a color or §r replaces everything
     * collected, a style code k-o is appended, e.g. "§l§cA§o" yields "§c§o".
     */
    private String getFormatFromString(String text) {
        String result = "";
        int index = -1;
        // A § that is the last character is ignored.
        while ((index = text.indexOf('§', index + 1)) != -1 && index < text.length() - 1) {
            final char code = Character.toLowerCase(text.charAt(index + 1));
            if (isColorCode(code) || code == 'r') {
                result = "§" + code;
            } else if (isStyleCode(code)) {
                result = result + "§" + code;
            }
        }
        return result;
    }

    /**
     * Tries up to 16 random picks for one whose advance is within half a pixel of the original's
     * so the line length barely changes; otherwise takes any random pick.
     */
    private char randomObfuscatedCharacter(char original) {
        final float width = this.getGlyph(original).advance;
        for (int i = 0; i < 16; i++) {
            final char candidate = OBFUSCATION_CHARS.charAt(this.random.nextInt(OBFUSCATION_CHARS.length()));
            if (Math.abs(this.getGlyph(candidate).advance - width) < 0.5f) {
                return candidate;
            }
        }
        return OBFUSCATION_CHARS.charAt(this.random.nextInt(OBFUSCATION_CHARS.length()));
    }

    private String bidiReorder(String text) {
        // Strings with no right-to-left content, or of length 0 or 1, are returned unchanged.
        if (!this.bidiFlag || text.length() <= 1 || !Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
            return text;
        }

        final Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (bidi.isLeftToRight()) {
            return text;
        }

        final StringBuilder result = new StringBuilder(text.length());
        final int runCount = bidi.getRunCount();
        final byte[] levels = new byte[runCount];
        // Boxed because Bidi.reorderVisually reorders an Object array alongside the levels.
        final Integer[] runs = new Integer[runCount];
        for (int run = 0; run < runCount; run++) {
            levels[run] = (byte) bidi.getRunLevel(run);
            runs[run] = run;
        }
        // Runs are emitted in the visual order their levels give; odd-level (right-to-left) runs
        // are also reversed character by character.
        Bidi.reorderVisually(levels, 0, runs, 0, runCount);
        for (int run : runs) {
            final int start = bidi.getRunStart(run);
            final int end = bidi.getRunLimit(run);
            if ((bidi.getRunLevel(run) & 1) == 0) {
                result.append(text, start, end);
            } else {
                for (int i = end - 1; i >= start; i--) {
                    result.append(text.charAt(i));
                }
            }
        }
        return result.toString();
    }

    private void setGlColor(int color) {
        // Unpacks ARGB into 0-1 floats, e.g. 0xFF3F3F3F gives alpha 1.0 and about 0.247 per color
        // channel.
        final float alpha = ((color >> 24) & 0xFF) / 255.0f;
        final float red = ((color >> 16) & 0xFF) / 255.0f;
        final float green = ((color >> 8) & 0xFF) / 255.0f;
        final float blue = (color & 0xFF) / 255.0f;
        GL11.glColor4f(red, green, blue, alpha);
    }

    /**
     * Bit 3 of the index adds 85 to every channel and bits 2, 1 and 0 add 170 to red, green and
     * blue, e.g. index 12 gives 255, 85, 85 (0xFF5555); index 6 alone gets 85 more red, giving
     * 255, 170, 0.
     */
    private void buildColorCodes() {
        for (int i = 0; i < 32; i++) {
            final int brightness = ((i >> 3) & 1) * 85;
            int red = ((i >> 2) & 1) * 170 + brightness;
            int green = ((i >> 1) & 1) * 170 + brightness;
            int blue = (i & 1) * 170 + brightness;
            if (i == 6) {
                red += 85;
            }

            // When gameSettings.field_74337_g is set, each color is remixed with these integer
            // weights, which keep every channel at most 255.
            if (this.gameSettings != null && this.gameSettings.field_74337_g) {
                final int anaglyphRed = (red * 30 + green * 59 + blue * 11) / 100;
                final int anaglyphGreen = (red * 30 + green * 70) / 100;
                final int anaglyphBlue = (red * 30 + blue * 70) / 100;
                red = anaglyphRed;
                green = anaglyphGreen;
                blue = anaglyphBlue;
            }

            // Entries 16-31 follow the same bit rules as index i-16, then each channel is
            // quartered, e.g. index 31 gives 0x3F3F3F.
            if (i >= 16) {
                red /= 4;
                green /= 4;
                blue /= 4;
            }

            this.colorCode[i] = ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
        }
    }

    private static boolean isColorCode(char code) {
        // Lowercase only; callers lower-case the code before asking.
        return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f');
    }

    private static boolean isStyleCode(char code) {
        return code >= 'k' && code <= 'o';
    }

    /**
     * Returns the bundled font at 8 points, or SansSerif when it is absent, malformed or
     * unreadable; the stream is closed in finally on every path once it was opened.
     */
    private static Font loadFont() {
        final InputStream stream = openFontStream();
        if (stream == null) {
            BetterFont.LOG.warn("Missing bundled font {}, falling back to SansSerif", FONT_RESOURCE);
            return new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
        }

        try {
            return Font.createFont(Font.TRUETYPE_FONT, stream).deriveFont(Font.PLAIN, FONT_SIZE);
        } catch (FontFormatException exception) {
            BetterFont.LOG.warn("Invalid bundled font, falling back to SansSerif", exception);
        } catch (IOException exception) {
            BetterFont.LOG.warn("Failed to load bundled font, falling back to SansSerif", exception);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }

        return new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
    }

    /**
     * Asks the game's resource lookup first; if the client or its resource manager is null, or the
     * lookup throws IOException, reads the same file from the classpath, which may return null.
     */
    private static InputStream openFontStream() {
        final Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft != null && minecraft.func_110442_L() != null) {
            try {
                return minecraft.func_110442_L().func_110536_a(FONT_LOCATION).func_110527_b();
            } catch (IOException ignored) {
            }
        }

        return BetterFontRenderer.class.getClassLoader().getResourceAsStream(FONT_RESOURCE);
    }

    /**
     * One 256x256 image holding the glyphs for characters pageIndex*256 to pageIndex*256+255, plus
     * their measured Glyph records.
     */
    private static final class FontPage {
        final int pageIndex;
        final BufferedImage image;
        final Glyph[] glyphs = new Glyph[256];
        /**
         * 0 means no GL texture yet; bind uploads the image on its first call.
         */
        private int textureId;

        FontPage(int pageIndex, Font font) {
            this.pageIndex = pageIndex;
            this.image = new BufferedImage(PAGE_SIZE, PAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
            this.build(font);
        }

        /**
         * Needs a current GL context; the image stays in memory after upload.
         */
        void bind() {
            if (this.textureId == 0) {
                this.textureId = uploadTexture(this.image);
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);
        }

        private void build(Font font) {
            final Graphics2D graphics = this.image.createGraphics();
            graphics.setFont(font);
            graphics.setColor(Color.WHITE);
            // With antialiasing off each pixel is either fully inked or empty, which is what the
            // alpha threshold in findGlyphBounds relies on.
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

            final FontMetrics metrics = graphics.getFontMetrics();
            for (int low = 0; low < 256; low++) {
                final char character = (char) ((this.pageIndex << 8) | low);
                final int cellX = (low % GRID_SIZE) * CELL_SIZE;
                final int cellY = (low / GRID_SIZE) * CELL_SIZE;

                // Control characters and space are not drawn, so their cells stay empty.
                if (!Character.isISOControl(character) && character != ' ') {
                    // The child graphics is translated to the cell and clipped to it, so a glyph
                    // cannot spill into its neighbours.
                    final Graphics2D glyphGraphics = (Graphics2D) graphics.create(cellX, cellY, CELL_SIZE, CELL_SIZE);
                    glyphGraphics.drawString(String.valueOf(character), 0, BASELINE);
                    glyphGraphics.dispose();
                }

                final GlyphBounds bounds = this.findGlyphBounds(cellX, cellY);
                // The column after the rightmost ink pixel, or 0 for an empty cell.
                final int inkAdvance = bounds.inkRight >= 0 ? bounds.inkRight + 1 : 0;
                final int rawAdvance = character == ' ' ? (CELL_SIZE / 2) : Math.max(inkAdvance, metrics.charWidth(character));
                // Space always advances 4; other advances take the larger of ink width and font
                // width, add 0.5 and are clamped to 2-16, e.g. ink ending in column 4 with
                // charWidth 6 gives 6.5.
                final float advance = character == ' ' ? 4.0f : Math.max(2.0f, Math.min(CELL_SIZE, rawAdvance * SCREEN_SCALE + 0.5f));
                this.glyphs[low] = new Glyph(this, character, bounds, advance);
            }

            graphics.dispose();
        }

        /**
         * Finds the inked rectangle of a cell, pads it by one pixel inside the cell and returns it
         * both in page pixels for texture coordinates and in cell offsets for placement.
         */
        private GlyphBounds findGlyphBounds(int cellX, int cellY) {
            int left = CELL_SIZE;
            int top = CELL_SIZE;
            int right = -1;
            int bottom = -1;

            for (int x = 0; x < CELL_SIZE; x++) {
                for (int y = 0; y < CELL_SIZE; y++) {
                    final int alpha = this.image.getRGB(cellX + x, cellY + y) >>> 24;
                    // Pixels with alpha 8 or less count as empty.
                    if (alpha > 8) {
                        left = Math.min(left, x);
                        top = Math.min(top, y);
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                    }
                }
            }

            // No ink found leaves right at -1 below left, so the glyph gets zero size.
            if (right < left) {
                return GlyphBounds.empty(cellX, cellY);
            }

            final int paddedLeft = Math.max(0, left - GLYPH_PADDING);
            final int paddedTop = Math.max(0, top - GLYPH_PADDING);
            final int paddedRight = Math.min(CELL_SIZE - 1, right + GLYPH_PADDING);
            final int paddedBottom = Math.min(CELL_SIZE - 1, bottom + GLYPH_PADDING);

            // E.g. ink at x 2-5, y 1-6 gives padded 1-6 by 0-7: offsets 1 and 0, size 6x8,
            // inkRight 5.
            return new GlyphBounds(
                    cellX + paddedLeft,
                    cellY + paddedTop,
                    cellX + paddedRight,
                    cellY + paddedBottom,
                    paddedLeft,
                    paddedTop,
                    paddedRight - paddedLeft + 1,
                    paddedBottom - paddedTop + 1,
                    right);
        }

        /**
         * Repacks the ARGB ints of the image as RGBA bytes, the order GL_RGBA with
         * GL_UNSIGNED_BYTE expects, and returns the new texture name.
         */
        private static int uploadTexture(BufferedImage image) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int[] pixels = new int[width * height];
            image.getRGB(0, 0, width, height, pixels, 0, width);

            final ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
            for (int pixel : pixels) {
                buffer.put((byte) ((pixel >> 16) & 0xFF));
                buffer.put((byte) ((pixel >> 8) & 0xFF));
                buffer.put((byte) (pixel & 0xFF));
                buffer.put((byte) ((pixel >> 24) & 0xFF));
            }
            // Flip sets the limit to the bytes written and the position to 0 so GL reads the whole
            // image.
            buffer.flip();

            final int texture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            // NEAREST keeps bitmap glyphs sharp when scaled.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            // Clamping keeps samples at the page border from wrapping to the opposite edge.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    GL11.GL_RGBA8,
                    width,
                    height,
                    0,
                    GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE,
                    buffer);
            return texture;
        }

        @Override
        public String toString() {
            // Page index printed as two hex digits, e.g. page 4 prints FontPage[04].
            return String.format(Locale.ROOT, "FontPage[%02x]", this.pageIndex);
        }
    }

    /**
     * Screen-space quad and texture rectangle for one character, plus the distance the cursor
     * moves after it.
     */
    private static final class Glyph {
        final FontPage page;
        final char character;
        final float u0;
        final float v0;
        final float u1;
        final float v1;
        final float xOffset;
        final float yOffset;
        final float width;
        final float height;
        final float advance;

        Glyph(FontPage page, char character, GlyphBounds bounds, float advance) {
            this.page = page;
            this.character = character;
            // Bounds are inclusive pixels, hence the +1 on the far edges: left 17 and right 22
            // give u0 = 17/256 and u1 = 23/256.
            this.u0 = bounds.left / (float) PAGE_SIZE;
            this.v0 = bounds.top / (float) PAGE_SIZE;
            this.u1 = (bounds.right + 1) / (float) PAGE_SIZE;
            this.v1 = (bounds.bottom + 1) / (float) PAGE_SIZE;
            this.xOffset = bounds.xOffset * SCREEN_SCALE;
            this.yOffset = bounds.yOffset * SCREEN_SCALE;
            this.width = bounds.width * SCREEN_SCALE;
            this.height = bounds.height * SCREEN_SCALE;
            this.advance = advance;
        }
    }

    /**
     * Inclusive page-pixel rectangle of a padded glyph, its offset and size inside the cell, and
     * the unpadded rightmost ink column (-1 if none).
     */
    private static final class GlyphBounds {
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int xOffset;
        final int yOffset;
        final int width;
        final int height;
        final int inkRight;

        private GlyphBounds(int left, int top, int right, int bottom, int xOffset, int yOffset, int width, int height, int inkRight) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.width = width;
            this.height = height;
            this.inkRight = inkRight;
        }

        static GlyphBounds empty(int cellX, int cellY) {
            // Right and bottom sit one pixel before left and top, so the Glyph built from it has
            // equal u0 and u1 and zero width and height.
            return new GlyphBounds(cellX, cellY, cellX - 1, cellY - 1, 0, 0, 0, 0, -1);
        }
    }
}

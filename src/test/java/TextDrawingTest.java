/*
 * Each test draws text at (4,4) on black and compares the pixels with another drawing that should
 * match, or with the set of non-black colours used. This avoids stored images. One renderer is
 * built in openWindow and shared by all tests. The bidi test turns its flag off again before
 * drawing the strings it compares against, so that the later drawings run with the flag off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import ru.gartazo.betterfont.client.BetterFontRenderer;

/** Draws through the mod in a real GL context, one screen unit a pixel, and reads the pixels back. */
public class TextDrawingTest {
    private static final int WIDTH = 64;
    private static final int HEIGHT = 32;
    private static final int WHITE = 0xFFFFFF;
    private static BetterFontRenderer renderer;

    @BeforeClass
    public static void openWindow() throws Exception {
        // A failed assumption in a BeforeClass method skips the whole class and leaves renderer
        // null, which closeWindow relies on.
        Assume.assumeFalse("LWJGL 2.9.3 has no native library for Arm",
            System.getProperty("os.arch").matches("(?i)aarch64|arm.*"));
        Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
        Display.create();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glOrtho(0, WIDTH, HEIGHT, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        renderer = TextLayoutTest.startClient(ClientExample.newGame());
    }

    @AfterClass
    public static void closeWindow() {
        // Display is not touched where the class was skipped: its natives may not load there.
        if (renderer != null) {
            Display.destroy();
        }
    }

    /** Clears to black, draws and returns the pixels as RGB ints, row by row from the top. */
    private static int[] draw(Runnable drawing) {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        drawing.run();
        // Three bytes per pixel, and pack alignment 1 stops GL from padding rows.
        final ByteBuffer buffer = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 3);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, buffer);
        final int[] pixels = new int[WIDTH * HEIGHT];
        for (int i = 0; i < pixels.length; i++) {
            // glReadPixels returns the bottom row first, so row i / WIDTH from the buffer is
            // flipped: the first 64 values land in row 31, from index 1984.
            final int row = HEIGHT - 1 - i / WIDTH;
            // Each byte is masked to 0–255 and packed as 0xRRGGBB, so bytes FF 55 55 give
            // 0xFF5555.
            pixels[row * WIDTH + i % WIDTH] = (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 8 | buffer.get() & 0xFF;
        }
        return pixels;
    }

    private static int[] drawPlain(String text, int color) {
        return draw(() -> renderer.func_78276_b(text, 4, 4, color));
    }

    private static Set<Integer> inkColors(int[] pixels) {
        final Set<Integer> colors = new TreeSet<>();
        for (int pixel : pixels) {
            // Black counts as no ink, because the clear colour is black.
            if (pixel != 0) {
                colors.add(pixel);
            }
        }
        return colors;
    }

    @Test
    public void drawingReturnsTheCeilingOfTheEndAndColourCodesPickThePalette() {
        // The returned end position is the start x plus the string's width.
        assertEquals(4 + renderer.func_78256_a("A"), renderer.func_78276_b("A", 4, 4, WHITE));
        // §c overrides the white argument with the palette red.
        assertEquals(Collections.singleton(0xFF5555), inkColors(drawPlain("§cW", WHITE)));
        // Zero top alpha bits draw opaque, like full alpha.
        assertArrayEquals(drawPlain("W", 0xFFFFFFFF), drawPlain("W", 0x00FFFFFF));
    }

    @Test
    public void theShadowIsAQuarterBrightOnePixelDownAndRight() {
        final int[] plain = drawPlain("W§cW", WHITE);
        final int[] shadowed = draw(() -> renderer.func_78261_a("W§cW", 4, 4, WHITE));
        final int[] expected = new int[plain.length];
        for (int i = 0; i < plain.length; i++) {
            // Plain ink wins where it overlaps the shadow. Pixels with no up-left neighbour (row 0
            // and the first pixel of row 1) keep the plain value. Elsewhere the expected value is
            // the up-left plain pixel with each channel divided by four. The 0xFCFCFC mask stops
            // bits from moving into the next channel: 0xFF5555 becomes 0x3F1515.
            expected[i] = plain[i] != 0 || i <= WIDTH ? plain[i] : (plain[i - WIDTH - 1] & 0xFCFCFC) >> 2;
        }
        assertArrayEquals(expected, shadowed);
    }

    @Test
    public void styleCodesChangeWhatIsDrawnAndResetReturnsToTheCallersColour() {
        final int[] plain = drawPlain("W", WHITE);
        for (String style : Arrays.asList("§l", "§m", "§n", "§o")) {
            // Each style on its own must change the pixels of the glyph.
            assertFalse(style, Arrays.equals(plain, drawPlain(style + "W", WHITE)));
        }
        // §r drops both the red and the bold, going back to the colour passed in.
        assertArrayEquals(drawPlain("W", 0x55FF55), drawPlain("§c§l§rW", 0x55FF55));
    }

    @Test
    public void rightToLeftTextIsReorderedWhenTheBidiFlagIsOn() {
        // The flag is turned off before the reference drawings, so the reversed strings there are
        // drawn in stored order.
        renderer.func_78275_b(true);
        final int[] hebrew = drawPlain("שלום", WHITE);
        final int[] mixed = drawPlain("ab שלום", WHITE);
        renderer.func_78275_b(false);
        // Some ink is required, so the equality checks below can't pass on two blank images.
        assertNotEquals(Collections.emptySet(), inkColors(hebrew));
        assertArrayEquals(drawPlain("םולש", WHITE), hebrew);
        // Only the Hebrew run is reversed; "ab" stays on the left.
        assertArrayEquals(drawPlain("ab םולש", WHITE), mixed);
    }

    @Test
    public void wrappedLinesAreDrawnNinePixelsApart() {
        // A wrap width of one W forces two lines, the second drawn at y = 4 + 9 = 13.
        final int[] wrapped = draw(() -> renderer.func_78279_b("W W", 4, 4, renderer.func_78256_a("W"), WHITE));
        assertArrayEquals(draw(() -> {
            renderer.func_78276_b("W", 4, 4, WHITE);
            renderer.func_78276_b("W", 4, 13, WHITE);
        }), wrapped);
    }

    @Test
    public void theAnaglyphSettingMixesThePalette() throws Exception {
        final Minecraft minecraft = ClientExample.newGame();
        minecraft.field_71474_y.field_74337_g = true;
        final BetterFontRenderer anaglyph = TextLayoutTest.startClient(minecraft);
        // Red 0xFF5555 comes out grey, with 0x88 in every channel.
        assertEquals(Collections.singleton(0x888888), inkColors(draw(() -> anaglyph.func_78276_b("§cW", 4, 4, WHITE))));
    }
}

/*
 * Checks measuring, trimming and wrapping against the renderer itself, using widths of other
 * strings rather than fixed pixel counts. One renderer is built for the class from a new game. The
 * last test builds a second renderer from a game whose resource manager serves a monospaced font,
 * to show the bundled font file is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.gartazo.betterfont.BetterFont;
import ru.gartazo.betterfont.client.BetterFontRenderer;

public class TextLayoutTest {
    private static BetterFontRenderer renderer;

    /** Loads the mod on the client side into the game and returns the renderer it installed. */
    static BetterFontRenderer startClient(Minecraft minecraft) throws Exception {
        ClientExample.loadMod(BetterFont.class, true);
        return (BetterFontRenderer) minecraft.field_71466_p;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        renderer = startClient(ClientExample.newGame());
    }

    @Test
    public void widthCountsGlyphsAndBoldButNotCodes() {
        final int width = renderer.func_78256_a("AB");
        // Colour codes add no width.
        assertEquals(width, renderer.func_78256_a("§cA§9B"));
        // Bold adds one unit per glyph, and §r or a colour code ends it.
        assertEquals(width + 2, renderer.func_78256_a("§lAB"));
        assertEquals(width + 1, renderer.func_78256_a("§lA§rB"));
        assertEquals(width + 1, renderer.func_78256_a("§lA§cB"));
        assertEquals(0, renderer.func_78256_a(null));
        assertEquals(renderer.func_78256_a("W"), renderer.func_78263_a('W'));
        // The section sign measures -1, as the start of a code.
        assertEquals(-1, renderer.func_78263_a('§'));
    }

    @Test
    public void trimKeepsTheFittingHeadOrTailWithItsCodes() {
        // One unit short of bold "AB" keeps only A, along with the codes before it.
        assertEquals("§c§lA", renderer.func_78269_a("§c§lAB", renderer.func_78256_a("§lAB") - 1));
        // With reverse set, the fitting tail "CD" comes back with the §c code that precedes it.
        assertEquals("§cCD", renderer.func_78262_a("AB§cCD", renderer.func_78256_a("CD"), true));
    }

    @Test
    public void wrapBreaksAtTheLastSpaceAndCarriesTheFormatting() {
        final String text = "§c§lone two three";
        // This width fits "two" but not "three", so the line breaks at the last space, drops that
        // space and starts the next line with §c§l.
        final int width = renderer.func_78256_a("§c§lone two th");
        final List<String> lines = renderer.func_78271_c(text, width);
        assertEquals(Arrays.asList("§c§lone two", "§c§lthree"), lines);
        for (String line : lines) {
            assertTrue(renderer.func_78256_a(line) <= width);
        }
        // Height is 9 per line, 18 here.
        assertEquals(9 * lines.size(), renderer.func_78267_b(text, width));
        // Without a space the line breaks at the glyph that overflows.
        assertEquals(Arrays.asList("abcd", "abcd"), renderer.func_78271_c("abcdabcd", renderer.func_78256_a("abcd")));
        // A newline always breaks, and a blank line between paragraphs stays an empty line.
        assertEquals(Arrays.asList("a", "", "b c"), renderer.func_78271_c("a\n\nb c", 100));
    }

    @Test
    public void theBundledFontIsUsedWhenTheGameServesIt() throws Exception {
        // The test needs this system font file and fails where it is missing.
        final byte[] monospaced = Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"));
        final Minecraft minecraft = ClientExample.newGame();
        // Only the bundled font's location gets the bytes; any other location throws
        // FileNotFoundException, as for a missing resource.
        minecraft.mcResourceManager = location -> {
            if (!(location.func_110624_b() + ":" + location.func_110623_a()).equals("betterfont:font/minecraft-rus-new.otf")) {
                throw new FileNotFoundException(location.func_110623_a());
            }
            return () -> new ByteArrayInputStream(monospaced);
        };

        final BetterFontRenderer bundled = startClient(minecraft);

        // Equal widths for 'i' and 'W' show the monospaced bytes were used; the default font gives
        // them different widths.
        assertEquals(bundled.func_78263_a('i'), bundled.func_78263_a('W'));
        assertNotEquals(renderer.func_78263_a('i'), renderer.func_78263_a('W'));
    }
}

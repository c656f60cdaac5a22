/*
 * Tests how loading the mod changes the game's font renderer. A client-side load swaps in a
 * BetterFontRenderer that keeps the unicode flag and takes over the open screen. A server-side
 * load changes nothing. On the client, END-phase ticks install the renderer once the game has its
 * settings and texture manager, and again whenever a plain renderer has replaced it. Each test
 * makes its own game, but every tick goes through the single bus of FMLCommonHandler.instance(),
 * which all tests in the run share.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;

import org.junit.Test;

import ru.gartazo.betterfont.BetterFont;
import ru.gartazo.betterfont.client.BetterFontRenderer;

public class ModLoadingTest {

    /** An open screen, holding the game's font renderer of the moment it opened. */
    private static final class OpenScreen extends GuiScreen {
        /**
         * The screen takes whatever renderer the game has at this moment and becomes the game's
         * open screen, so a test can check whether the mod repoints a screen opened before the
         * swap.
         */
        OpenScreen(Minecraft minecraft) {
            this.field_146289_q = minecraft.field_71466_p;
            minecraft.field_71462_r = this;
        }

        FontRenderer fontRenderer() {
            return this.field_146289_q;
        }
    }

    private static void tick(TickEvent.Phase phase) {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(phase));
    }

    @Test
    public void clientStartInstallsTheRendererWithTheUnicodeFlagAndRepointsTheOpenScreen() throws Exception {
        final Minecraft minecraft = ClientExample.newGame();
        // Turning the flag on before loading lets the later check show that the replacement
        // inherits it rather than starting with the constructor's false.
        minecraft.field_71466_p.func_78264_a(true);
        final OpenScreen screen = new OpenScreen(minecraft);

        ClientExample.loadMod(BetterFont.class, true);

        assertTrue(minecraft.field_71466_p instanceof BetterFontRenderer);
        assertTrue(minecraft.field_71466_p.func_82883_a());
        // The screen was opened with the old renderer, so sameness here proves the mod rewrote the
        // screen's field.
        assertSame(minecraft.field_71466_p, screen.fontRenderer());
    }

    @Test
    public void serverStartLeavesTheGameUntouched() throws Exception {
        final Minecraft minecraft = ClientExample.newGame();
        final FontRenderer gameRenderer = minecraft.field_71466_p;
        final OpenScreen screen = new OpenScreen(minecraft);

        // With false, loadMod builds the SidedProxy serverSide class instead of the client one.
        ClientExample.loadMod(BetterFont.class, false);

        assertSame(gameRenderer, minecraft.field_71466_p);
        assertSame(gameRenderer, screen.fontRenderer());
    }

    @Test
    public void clientTickInstallsOnceTheGameIsReadyAndAgainAfterAReplacement() throws Exception {
        // This bare game has no settings or texture manager, and as the game made last it is the
        // one func_71410_x returns.
        final Minecraft minecraft = new Minecraft();
        ClientExample.loadMod(BetterFont.class, true);
        tick(TickEvent.Phase.END);
        assertNull(minecraft.field_71466_p);

        minecraft.field_71474_y = new GameSettings();
        minecraft.field_71446_o = new TextureManager();
        // A START tick installs nothing even once the game is ready; only END does.
        tick(TickEvent.Phase.START);
        assertNull(minecraft.field_71466_p);

        tick(TickEvent.Phase.END);
        final FontRenderer installed = minecraft.field_71466_p;
        assertTrue(installed instanceof BetterFontRenderer);
        final OpenScreen screen = new OpenScreen(minecraft);
        // A further END tick keeps the same instance and points the screen opened after the
        // install at it.
        tick(TickEvent.Phase.END);
        assertSame(installed, minecraft.field_71466_p);
        assertSame(installed, screen.fontRenderer());

        // Putting a plain renderer back must make the next END tick install a new
        // BetterFontRenderer and repoint the screen opened in between.
        minecraft.field_71466_p = new FontRenderer(minecraft.field_71474_y, null, minecraft.field_71446_o, false);
        final OpenScreen nextScreen = new OpenScreen(minecraft);
        tick(TickEvent.Phase.END);
        assertTrue(minecraft.field_71466_p instanceof BetterFontRenderer);
        assertNotSame(installed, minecraft.field_71466_p);
        assertSame(minecraft.field_71466_p, nextScreen.fontRenderer());
    }
}

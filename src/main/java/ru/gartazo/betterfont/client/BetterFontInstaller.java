/*
 * Replaces the game's font renderer with a BetterFontRenderer and makes the open GUI screen use
 * it. At the end of every client tick, install waits until the needed Minecraft fields exist,
 * swaps the renderer only if it is not already a BetterFontRenderer, then patches the current
 * screen. The screen's font field is found once by reflection and cached, then reassigned on each
 * call.
 */
package ru.gartazo.betterfont.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.ReflectionHelper;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ResourceLocation;

import ru.gartazo.betterfont.BetterFont;

public final class BetterFontInstaller {

    private static final ResourceLocation DUMMY_FONT = new ResourceLocation("minecraft", "textures/font/ascii.png");
    /**
     * Static, so the cached field is shared by every installer instance.
     */
    private static Field guiFontRendererField;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            install();
        }
    }

    public static void install() {
        Minecraft minecraft = Minecraft.func_71410_x();
        // These can still be null early in startup; returning lets a later tick retry.
        if (minecraft == null || minecraft.field_71446_o == null || minecraft.field_71474_y == null) {
            return;
        }

        if (!(minecraft.field_71466_p instanceof BetterFontRenderer)) {
            FontRenderer previous = minecraft.field_71466_p;
            minecraft.field_71466_p = new BetterFontRenderer(
                minecraft.field_71474_y,
                DUMMY_FONT,
                minecraft.field_71446_o,
                previous != null && previous.func_82883_a()
            );
            BetterFont.LOG.info("Installed BetterFont renderer");
        }

        // Runs even when the renderer is already installed, because a newly opened screen can
        // still hold the old one.
        patchCurrentScreen(minecraft);
    }

    private static void patchCurrentScreen(Minecraft minecraft) {
        GuiScreen screen = minecraft.field_71462_r;
        if (screen == null) {
            return;
        }

        try {
            if (guiFontRendererField == null) {
                // ReflectionHelper tries each name in turn.
                guiFontRendererField = ReflectionHelper.findField(
                    GuiScreen.class,
                    "fontRendererObj",
                    "field_146289_q",
                    "q"
                );
                guiFontRendererField.setAccessible(true);
            }

            guiFontRendererField.set(screen, minecraft.field_71466_p);
        } catch (Exception exception) {
            BetterFont.LOG.warn("Failed to patch current GUI font renderer", exception);
        }
    }
}

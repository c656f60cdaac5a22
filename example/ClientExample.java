// The host's part, done by hand: a window, the game object of stubs/ (a stand-in of Minecraft 1.7.10
// and Forge, not the game), the mod loaded as FML loads it, client ticks and a screen that draws text.
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import ru.gartazo.betterfont.BetterFont;

public final class ClientExample {
    /** The GUI is drawn at scale 2: 427x240 units in an 854x480 window. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final String[] DEFAULT_TEXT = {
        "§eBetterFont §7example",
        "Text is baked from a font into page textures and drawn as quads: §cred§r, §lbold§r, §oitalic§r,"
            + " §nunderlined§r and §mstruck§r, wrapped to the width of the screen. Привет, мир!"
    };

    private ClientExample() {}

    public static void main(String[] args) throws Exception {
        Display.setDisplayMode(new DisplayMode(GUI_WIDTH * 2, GUI_HEIGHT * 2));
        Display.setTitle("BetterFont");
        Display.create();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glOrtho(0, GUI_WIDTH, GUI_HEIGHT, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);

        final Minecraft minecraft = newGame();
        final TextScreen screen = new TextScreen(minecraft.field_71466_p, args.length > 0 ? args : DEFAULT_TEXT);
        minecraft.field_71462_r = screen;

        loadMod(BetterFont.class, true);

        while (!Display.isCloseRequested()) {
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            screen.draw();
            Display.update();
            Display.sync(20);
        }
        Display.destroy();
    }

    /** Makes the game with its settings, texture manager and its own font renderer (unicode off). */
    public static Minecraft newGame() {
        final Minecraft minecraft = new Minecraft();
        minecraft.field_71474_y = new GameSettings();
        minecraft.field_71446_o = new TextureManager();
        minecraft.field_71466_p = new FontRenderer(minecraft.field_71474_y,
            new ResourceLocation("minecraft", "textures/font/ascii.png"), minecraft.field_71446_o, false);
        return minecraft;
    }

    /**
     * Loads a mod as FML does: each {@link SidedProxy} field gets a new instance of the class named
     * for the side, then each {@link Mod.EventHandler} method gets the initialization event.
     */
    public static void loadMod(Class<?> modClass, boolean client) throws Exception {
        final Object mod = modClass.getConstructor().newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            final SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                field.set(mod, Class.forName(client ? proxy.clientSide() : proxy.serverSide()).getConstructor().newInstance());
            }
        }
        for (Method method : modClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)) {
                method.invoke(mod, new FMLInitializationEvent());
            }
        }
    }

    /** A screen that draws a title and wrapped paragraphs with its own font renderer. */
    private static final class TextScreen extends GuiScreen {
        private final String[] text;

        TextScreen(FontRenderer fontRenderer, String[] text) {
            this.field_146289_q = fontRenderer;
            this.text = text;
        }

        void draw() {
            final int wrapWidth = GUI_WIDTH - 20;
            int y = 10;
            this.field_146289_q.func_78261_a(this.text[0], 10, y, 0xFFFFFF);
            y += 2 * this.field_146289_q.field_78288_b;
            for (int i = 1; i < this.text.length; i++) {
                this.field_146289_q.func_78279_b(this.text[i], 10, y, wrapWidth, 0xE0E0E0);
                y += this.field_146289_q.func_78267_b(this.text[i], wrapWidth) + 4;
            }
        }
    }
}

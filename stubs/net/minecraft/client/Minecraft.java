// Stand-in of the host (Minecraft 1.7.10 client), not the game: only what the mod calls.
package net.minecraft.client;

import java.io.FileNotFoundException;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;

public class Minecraft {
    private static Minecraft theMinecraft;

    public TextureManager field_71446_o;
    public GameSettings field_71474_y;
    public FontRenderer field_71466_p;
    public GuiScreen field_71462_r;
    /** Serves assets/&lt;domain&gt;/&lt;path&gt; from the classpath; the host may replace it. */
    public IResourceManager mcResourceManager = location -> {
        final String name = "assets/" + location.func_110624_b() + "/" + location.func_110623_a();
        if (Minecraft.class.getClassLoader().getResource(name) == null) {
            throw new FileNotFoundException(name);
        }
        return () -> Minecraft.class.getClassLoader().getResourceAsStream(name);
    };

    /** The game object made last is the one the game runs. */
    public Minecraft() {
        theMinecraft = this;
    }

    public static Minecraft func_71410_x() {
        return theMinecraft;
    }

    public IResourceManager func_110442_L() {
        return this.mcResourceManager;
    }
}

// Stand-in of the host (Forge Mod Loader for Minecraft 1.7.10), not the real loader: only what the mod calls.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}

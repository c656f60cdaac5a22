// Stand-in of the host (Forge Mod Loader for Minecraft 1.7.10), not the real loader: only what the mod calls.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The one bus of the game, on which the client's tick events are posted. */
    public EventBus bus() {
        return this.bus;
    }
}

/*
 * Registers the mod with Forge Mod Loader for the accepted game versions and hands the
 * initialization event to a side-specific proxy.
 */
package ru.gartazo.betterfont;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
    modid = BetterFont.MODID,
    version = Tags.VERSION,
    name = BetterFont.NAME,
    acceptedMinecraftVersions = "[1.7.10]"
)
public final class BetterFont {

    public static final String MODID = "betterfont";
    public static final String NAME = "BetterFont";
    public static final Logger LOG = LogManager.getLogger(MODID);

    @SidedProxy(
        clientSide = "ru.gartazo.betterfont.client.ClientProxy",
        serverSide = "ru.gartazo.betterfont.CommonProxy"
    )
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init(event);
    }
}

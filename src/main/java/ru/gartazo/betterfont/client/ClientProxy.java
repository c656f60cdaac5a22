/*
 * On client init, calls BetterFontInstaller.install once, then registers a new BetterFontInstaller
 * on the FML event bus.
 */
package ru.gartazo.betterfont.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import ru.gartazo.betterfont.CommonProxy;

public final class ClientProxy extends CommonProxy {
    @Override
    public void init(FMLInitializationEvent event) {
        BetterFontInstaller.install();
        FMLCommonHandler.instance().bus().register(new BetterFontInstaller());
    }
}

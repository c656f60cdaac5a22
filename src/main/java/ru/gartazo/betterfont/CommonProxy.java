/*
 * Server-side proxy whose init does nothing.
 */
package ru.gartazo.betterfont;

import cpw.mods.fml.common.event.FMLInitializationEvent;

public class CommonProxy {

    public void init(FMLInitializationEvent event) {
    }
}

package com.pax.poslink.peripheries.tech;

/**
 * A card technology reached through the contactless reader (MifareClassic, MifareUltralight).
 */
public abstract class BasicTechnology {
}

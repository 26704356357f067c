// Stand-in for the Bukkit API: an effect of a type, for a number of ticks, at an amplifier.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(final PotionEffectType type, final int duration, final int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public String toString() {
        return type + " for " + duration + " ticks at amplifier " + amplifier;
    }
}

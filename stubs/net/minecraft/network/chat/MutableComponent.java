// Stand-in for Minecraft 1.20.1's MutableComponent: literal text plus its formats.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Formats just pile up in a list, while Minecraft merges them into a Style.
 */
public final class MutableComponent implements Component {
    private final String text;
    public final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        this.formats.addAll(List.of(formats));
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}

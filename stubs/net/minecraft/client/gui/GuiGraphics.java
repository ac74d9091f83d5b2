// Stand-in for Minecraft 1.20.1's GuiGraphics: paints into a BufferedImage, so the HUD can be saved and looked at,
// and keeps the texts it draws, in order.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_280024_(x1, y1, x2, y2, color, color);
    }

    /** Vertical gradient from the top colour to the bottom one (ARGB). */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        g.setTransform(pose.last());
        g.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Text centred on x, its top at y; a colour with no alpha is drawn opaque, as the host's font does. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        g.setTransform(pose.last());
        g.setFont(font.awt);
        g.setColor(new Color(color, true));
        var metrics = g.getFontMetrics();
        // This stub draws no drop shadow, unlike Minecraft's centred text.
        g.drawString(text, x - metrics.stringWidth(text) / 2, y + metrics.getAscent());
    }
}

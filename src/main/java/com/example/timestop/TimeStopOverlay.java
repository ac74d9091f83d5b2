/*
 * Paints the time-stop HUD each frame from client state read off TimeStopController. A fading
 * flash is drawn whenever a flash value is reported. Then, while time is stopped and the overlay
 * is enabled, one of three renderers is picked by the detail setting. The static fields
 * lastTimerTenth, cachedCountdown and cachedBarLabel keep text between frames, and levels 1 and 2
 * share the countdown memo. render clears the tenth and the label whenever the freeze layers are
 * not drawn, so the next stop rebuilds them.
 */
package com.example.timestop;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Time Stop HUD. Client-side.
 *
 * Three detail levels (config: overlayDetail):
 *  - Level 0: just a dark screen tint.
 *  - Level 1: dark tint + thin border + remaining-seconds timer
 *             + a thin draining bar.
 *  - Level 2: full cinematic scanlines + rings + clock + glow text.
 *
 * A brief flash is painted whenever TimeStopController reports a flash value.
 */
public final class TimeStopOverlay {

    private TimeStopOverlay() {}

    /**
     * Method reference adapting render to the IGuiOverlay callback shape.
     */
    public static final IGuiOverlay HUD = TimeStopOverlay::render;

    private static void render(ForgeGui gui, GuiGraphics g, float partialTick,
                               int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // These early returns also skip the memo reset in the else branch below, so cached text
        // survives a pause or an open screen.
        if (mc.f_91074_ == null) return;
        // Respect the vanilla "hide GUI" toggle (F1).
        if (mc.f_91066_.f_92062_) return;
        // Nothing while the game is paused.
        if (mc.m_91104_()) return;
        // Never draw under another screen except chat/no-screen.
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) return;

        // The flash is painted first, so any freeze layers drawn after it sit on top.
        float flash = TimeStopController.getClientFlash();
        boolean stopped = TimeStopController.isClientStopped();

        // The threshold skips frames where the flash has faded to almost nothing.
        if (flash > 0.001f) {
            renderFlash(g, screenWidth, screenHeight, flash);
        }

        if (stopped && TimeStopConfig.ENABLE_OVERLAY.get()) {
            int detail;
            // If reading the value throws, the balanced level 1 is used.
            try {
                detail = TimeStopConfig.OVERLAY_DETAIL.get();
            } catch (Exception e) {
                detail = 1;
            }
            // Negative values fall into tint only. Values above 2 fall through to the cinematic
            // branch.
            if (detail <= 0) {
                // tint only
                g.m_280509_(0, 0, screenWidth, screenHeight, 0x460E1433);
            } else if (detail == 1) {
                renderFreezeFast(g, mc, screenWidth, screenHeight);
            } else {
                renderFreeze(g, mc, screenWidth, screenHeight, partialTick);
            }
        } else {
            // Clearing these makes the next stop re-format the countdown and rebuild the bar
            // label.
            lastTimerTenth = -1;
            cachedBarLabel = "";
        }
    }

    // ---------- brief flash on time-stop ----------

    private static void renderFlash(GuiGraphics g, int w, int h, float flash) {
        // Pure fillRect — a few quads.
        int alpha = (int)(flash * flash * 170);
        // Alpha grows with the square of the flash. A flash of 0.5 gives 0.25 × 170 = 42. Values
        // above 1 are capped at 170.
        if (alpha < 0) alpha = 0; else if (alpha > 170) alpha = 170;
        // The alpha is shifted into the top byte and ORed with an RGB value whose own top byte is
        // zero.
        g.m_280509_(0, 0, w, h, (alpha << 24) | 0x00FFF6D8);

        // Golden top and bottom bars that fade with the flash.
        int edgeAlpha = (int)(flash * 110);
        // Alpha here is linear: a flash of 0.5 gives 55.
        if (edgeAlpha > 0) {
            if (edgeAlpha > 110) edgeAlpha = 110;
            int edge = (edgeAlpha << 24) | 0x00FFD700;
            // Each bar is a twelfth of the height but never under 10 px: h = 480 gives 40.
            int barH = Math.max(10, h / 12);
            g.m_280509_(0, 0, w, barH, edge);
            g.m_280509_(0, h - barH, w, h, edge);
        }
    }

    // ---------- level 1: balanced, cheap ----------

    // memo so we only re-format the countdown when the displayed tenth changes
    private static int lastTimerTenth = -1;
    /**
     * The initial text is shown only until the first tenth is computed.
     */
    private static String cachedCountdown = "0.0s";
    /**
     * Empty means the label needs building. Only level 2 fills it.
     */
    private static String cachedBarLabel = "";

    private static void renderFreezeFast(GuiGraphics g, Minecraft mc, int w, int h) {
        int rem = TimeStopController.getClientRemainingTicks();
        int total = TimeStopController.getClientTotalTicks();
        // Negative remaining ticks are treated as zero for the timer and the bar.
        if (rem < 0) rem = 0;
        float smoothRem = rem / 20f;

        // Darken the screen slightly for a frozen feel. (pure fill = cheap)
        g.m_280509_(0, 0, w, h, 0x2A0E1433);

        // Thin bright border (4 quads).
        int ice = 0x7866CCFF;
        g.m_280509_(0, 0, w, 1, ice);
        g.m_280509_(0, h - 1, w, h, ice);
        g.m_280509_(0, 0, 1, h, ice);
        g.m_280509_(w - 1, 0, w, h, ice);

        // Remaining-seconds timer (formatted once per displayed tenth).
        int tenth = (rem * 10 + 10) / 20;
        if (tenth != lastTimerTenth) {
            lastTimerTenth = tenth;
            cachedCountdown = formatTenths(tenth) + "s";
        }
        var font = mc.f_91062_;
        // Within the last 2 seconds the colour alternates every 2 ticks, because rem % 4 is below
        // 2 for two ticks out of four.
        boolean blink = smoothRem <= 2.0f && (rem % 4) < 2;
        // At 1.2 s or less the text uses the two alternating shades. Up to 3 s it uses a middle
        // colour, and above that the default one.
        int timeColor = smoothRem <= 1.2f ? (blink ? 0xFF2A2A : 0xFF6B6B)
                : (smoothRem <= 3.0f ? 0xFFD54F : 0x7FE7FF);
        int cx = w / 2;
        g.m_280137_(font, cachedCountdown, cx, 8, timeColor);

        // Thin draining progress bar near the bottom.
        int barW = Math.min(240, w - 120);
        int barH = 3;
        int bx = w / 2 - barW / 2;
        int by = h - 24;
        g.m_280509_(bx, by, bx + barW, by + barH, 0x780A1433);
        if (total > 0 && rem > 0) {
            // The long cast keeps barW × rem from overflowing int. barW 240, rem 150 and total 300
            // give 120. The clamp below handles rem > total.
            int fill = (int)((long) barW * rem / total);
            if (fill > barW) fill = barW;
            if (fill > 0) {
                g.m_280509_(bx, by, bx + fill, by + barH, 0xAA1E5A8A);
            }
        }
    }

    /**
     * Splits tenths into a whole part and one digit: 157 gives "15.7" and 3 gives "0.3".
     */
    private static String formatTenths(int tenth) {
        int whole = tenth / 10;
        int frac = tenth % 10;
        if (frac < 0) frac = 0;
        return whole + "." + frac;
    }

    // ---------- level 2: full cinematic — fillGradient only, no vignette ----------

    private static void renderFreeze(GuiGraphics g, Minecraft mc, int w, int h, float partialTick) {
        // Animation runs on wall-clock time plus partialTick × 50 ms, so it keeps moving smoothly
        // between ticks.
        long nowMs = System.currentTimeMillis();
        double tMs = nowMs + partialTick * 50.0;
        double t = tMs * 0.0018;

        // full-screen icy tint with gentle pulse
        int pa = 62 + (int)(Math.sin(t * 2.2) * 10);
        if (pa < 38) pa = 38; else if (pa > 84) pa = 84;
        int tint = pa << 24;
        g.m_280509_(0, 0, w, h, tint | 0x000E1433);

        // dark gradients along the top and bottom edges (cheap — no vignette)
        g.m_280024_(0, 0, w, (int)(h * 0.22), 0x96050A22, 0x00000000);
        g.m_280024_(0, (int)(h * 0.78), w, h, 0x00000000, 0x96050A22);

        // scanlines — every 32 px, very subtle
        int sc = 0x0666CCFF;
        // One 1-px line every 32 px from the top edge. The final line starts below h when h is not
        // a multiple of 32.
        for (int y = 0; y < h; y += 32) {
            g.m_280509_(0, y, w, y + 1, sc);
        }

        // concentric rings expanding from the clock center
        float cx = w * 0.5f;
        float cy = h * 0.38f;
        int rem = TimeStopController.getClientRemainingTicks();
        int total = TimeStopController.getClientTotalTicks();
        // Elapsed seconds, taken from ticks consumed plus the frame fraction. total 300, rem 200
        // and partialTick 0.5 give (100 + 0.5) / 20 = 5.025.
        float elapsed = total > 0
                ? (total - rem + (1f - partialTick)) / 20f
                : 0f;

        for (int i = 0; i < 2; i++) {
            // Two rings share a 2.2-unit cycle and are offset by half of it. The radius grows to
            // about 264 px while alpha falls from 40. A ring is skipped once its alpha drops under
            // 1.
            float ph = (elapsed * 0.85f + i * 1.1f) % 2.2f;
            float rf = ph * 120f;
            float af = (1f - ph / 2.2f) * 40f;
            if (af < 1f) continue;
            int a = (int) af;
            int col = (a << 24) | 0x0066CCFF;
            drawHollowRect(g, cx - rf, cy - rf, cx + rf, cy + rf, 2, col);
        }

        // 0.5 × sin + 1 stays between 0.5 and 1.5, so truncation makes pulse 0 or 1, and the
        // border is 6 or 7 px thick.
        int pulse = (int)(0.5 * Math.sin(t * 3.0) + 1.0);
        int glowA = (int)(140 + Math.sin(t * 6.0) * 20);
        if (glowA < 100) glowA = 100; else if (glowA > 180) glowA = 180;
        int bright = glowA << 24;
        int cyan = bright | 0x0066CCFF;
        // The shift binds tighter than |, so the gold alpha is 70% of glowA in the top byte: 140
        // gives 98.
        int gold = (int)(glowA * 0.7) << 24 | 0x00FFD700;
        int bw = 6 + pulse;

        // top thick bar
        g.m_280509_(0, 0, w, bw, cyan);
        // bottom thick bar
        g.m_280509_(0, h - bw, w, h, cyan);
        // left thick bar
        g.m_280509_(0, 0, bw, h, cyan);
        // right thick bar
        g.m_280509_(w - bw, 0, w, h, cyan);

        // gold detail stripes
        g.m_280509_(0, bw, w, bw + 2, gold);
        // Gold stripes run only under the top bar and inside the right bar.
        g.m_280509_(w - bw - 2, 0, w - bw, h, gold);

        // corner decorations (4 tiny squares)
        int cSz = 3;
        int cCol = 0xB4FFD700;
        g.m_280509_(bw + 8, bw + 8, bw + 8 + cSz, bw + 8 + cSz, cCol);
        g.m_280509_(w - bw - 8 - cSz, bw + 8, w - bw - 8, bw + 8 + cSz, cCol);
        g.m_280509_(bw + 8, h - bw - 8 - cSz, bw + 8 + cSz, h - bw - 8, cCol);
        g.m_280509_(w - bw - 8 - cSz, h - bw - 8 - cSz, w - bw - 8, h - bw - 8, cCol);

        // ===== clock emblem + countdown =====
        renderClock(g, cx, cy);

        var font = mc.f_91062_;
        // Pulls the value back by up to 0.05 s depending on partialTick, then clamps it at zero.
        float smoothRem = rem / 20f - (1f - partialTick) * 0.05f;
        if (smoothRem < 0f) smoothRem = 0f;
        // The urgent blink here toggles every 120 ms of wall-clock time rather than by ticks.
        boolean urgent = smoothRem <= 2.0f && (nowMs / 120) % 2 == 0;
        int color = smoothRem <= 1.2f ? (urgent ? 0xFF2A2A : 0xFF6B6B)
                : (smoothRem <= 3.0f ? 0xFFD54F : 0x66CCFF);

        String eyebrow = TimeStopController.isClientStopper()
                ? "✦  THE WORLD  ✦" : "✦  TEMPORAL LOCK  ✦";
        float eyS = 0.78f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(eyS, eyS, 1f);
        // Coordinates are divided by the scale used for this block, so the scaled text lands at
        // the intended screen point. w = 400 gives 200 / 0.78 = 256, which scales back to about
        // 200.
        int ebx = (int)((w / 2) / eyS);
        int eby = (int)(((cy - 84f) / eyS));
        drawGlowText(g, font, eyebrow, ebx, eby, 0xFFD700, 0x332200);
        g.m_280168_().m_85849_();

        float titleScale = 3.05f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(titleScale, titleScale, 1f);
        int tx = Math.round(w / (2f * titleScale));
        int ty = Math.round(((h * 0.31f - 10f) / titleScale));
        String title = "TIME STOP";
        // Four dark copies offset by one pixel form an outline, then a down-right copy adds a
        // shadow, and the top copy sits at the true position.
        g.m_280137_(font, title, tx - 1, ty, 0x553310);
        g.m_280137_(font, title, tx + 1, ty, 0x553310);
        g.m_280137_(font, title, tx, ty - 1, 0x553310);
        g.m_280137_(font, title, tx, ty + 1, 0x553310);
        g.m_280137_(font, title, tx + 1, ty + 1, 0xFFBB00);
        g.m_280137_(font, title, tx, ty, 0xFFFFFF);
        g.m_280168_().m_85849_();

        int lineW = 176;
        int lx0 = w / 2 - lineW / 2;
        int lx1 = w / 2 + lineW / 2;
        // A 1-px rule placed just below the scaled title.
        int ly = (int)(h * 0.32 + 30);
        g.m_280509_(lx0, ly, lx1, ly + 1, 0xB4FFD700);

        // On each whole second the countdown is drawn slightly larger with a white overlay. It is
        // skipped at zero.
        boolean tickPop = (rem % 20) == 0 && rem > 0;
        float cScale = tickPop ? 2.18f : 2.02f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(cScale, cScale, 1f);
        int cxCount = (int)((w / 2) / cScale);
        int cyCount = (int)((h * 0.5) / cScale);
        // Same rounding and memo as level 1, so switching level mid-stop reuses the string.
        int tenth = (rem * 10 + 10) / 20;
        if (tenth != lastTimerTenth) {
            lastTimerTenth = tenth;
            cachedCountdown = formatTenths(tenth) + "s";
        }
        // The glow keeps the text colour's RGB with a fixed alpha of 0x33.
        drawGlowText(g, font, cachedCountdown, cxCount, cyCount, color, (color & 0x00FFFFFF) | 0x33000000);
        if (tickPop) {
            g.m_280137_(font, cachedCountdown, cxCount, cyCount, 0xFFFFFF);
        }
        g.m_280168_().m_85849_();

        float subScale = 0.68f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(subScale, subScale, 1f);
        int subX = (int)((w / 2) / subScale);
        int subY = (int)(((h * 0.5 + 42) / subScale));
        // The pulse ranges from 0.60 to 0.96, so the subtitle alpha swings between 135 and 216.
        float subPulse = 0.78f + (float) Math.sin(t * 2.5) * 0.18f;
        int subA = (int)(subPulse * 225);
        int subC = (subA << 24) | 0x00AAD8FF;
        String role = TimeStopController.isClientStopper()
                ? "TIME IS FROZEN — ONLY YOU MOVE"
                : "TIME IS FROZEN — YOU CANNOT MOVE";
        g.m_280137_(font, role, subX, subY, subC);
        g.m_280168_().m_85849_();

        // ===== progress bar =====
        int barW = Math.min(420, w - 100);
        int barH = 6;
        int bx = w / 2 - barW / 2;
        int by = h - 40;
        // Progress is clamped to 0..1, so rem above total still fills the bar exactly.
        float prog = total > 0 ? Math.max(0, Math.min(1, (float) rem / total)) : 0f;
        g.m_280509_(bx - 1, by - 1, bx + barW + 1, by + barH + 1, 0xB40A1433);
        g.m_280509_(bx, by, bx + barW, by + barH, 0xA00A1433);
        int fillW = (int)(barW * prog);
        if (fillW > 0) {
            g.m_280509_(bx, by, bx + fillW, by + barH, 0xC81E5A8A);
            // A gold cap up to 6 px wide marks the leading end of the fill, and narrower when the
            // fill is smaller.
            g.m_280509_(bx + fillW - Math.min(6, fillW), by, bx + fillW, by + barH, 0xC8FFD700);
        }
        // memoize progress label — built once, reset when the overlay stops showing
        if (cachedBarLabel.isEmpty()) {
            // Same rounding as the countdown: total 300 ticks gives 150, so "15.0s".
            int totalTenth = (total * 10 + 10) / 20;
            cachedBarLabel = formatTenths(tenth) + "s / " + formatTenths(totalTenth) + "s";
        }
        g.m_280137_(font, cachedBarLabel, w / 2, by - 10, 0xCCDDFF);
    }

    // ---------- cinematic clock — pure rect drawing, no allocations ----------

    private static void renderClock(GuiGraphics g, float cx, float cy) {
        // Two nested square frames, 104 px and 96 px across, around a faint inner fill.
        drawHollowRect(g, cx - 52, cy - 52, cx + 52, cy + 52, 2, 0xAAFFD700);
        drawHollowRect(g, cx - 48, cy - 48, cx + 48, cy + 48, 1, 0x6466CCFF);
        g.m_280509_((int)(cx - 46), (int)(cy - 46), (int)(cx + 46), (int)(cy + 46), 0x10FFFFFF);

        int mkSz = 6;
        int mkOff = 38;
        int mkCol = 0xFFFFD700;
        // Four 6-px hour marks sit 38 px from the centre, at top, bottom, left and right.
        g.m_280509_((int)cx - mkSz / 2, (int)cy - mkOff - mkSz,
                (int)cx + mkSz / 2, (int)cy - mkOff, mkCol);
        g.m_280509_((int)cx - mkSz / 2, (int)cy + mkOff,
                (int)cx + mkSz / 2, (int)cy + mkOff + mkSz, mkCol);
        g.m_280509_((int)cx - mkOff - mkSz, (int)cy - mkSz / 2,
                (int)cx - mkOff, (int)cy + mkSz / 2, mkCol);
        g.m_280509_((int)cx + mkOff, (int)cy - mkSz / 2,
                (int)cx + mkOff + mkSz, (int)cy + mkSz / 2, mkCol);

        g.m_280509_((int)cx - 4, (int)cy - 4, (int)cx + 4, (int)cy + 4, 0xFFFFD700);
        g.m_280509_((int)cx - 2, (int)cy - 2, (int)cx + 2, (int)cy + 2, 0xFFFFFFFF);
    }

    // ---------- helpers ----------

    private static void drawHollowRect(GuiGraphics g, float x0, float y0, float x1, float y1, int thick, int col) {
        // Coordinates are truncated toward zero. The four edge strips overlap at the corners.
        int ix0 = (int)x0; int iy0 = (int)y0; int ix1 = (int)x1; int iy1 = (int)y1;
        g.m_280509_(ix0, iy0, ix1, iy0 + thick, col);
        g.m_280509_(ix0, iy1 - thick, ix1, iy1, col);
        g.m_280509_(ix0, iy0, ix0 + thick, iy1, col);
        g.m_280509_(ix1 - thick, iy0, ix1, iy1, col);
    }

    private static void drawGlowText(GuiGraphics g, Font font, String text,
                                     int x, int y, int rgb, int glowRgb) {
        // The glow copy is drawn one pixel down-right first so the main text covers it. The main
        // colour is forced to full alpha.
        g.m_280137_(font, text, x + 1, y + 1, glowRgb);
        g.m_280137_(font, text, x, y, 0xFF000000 | rgb);
    }
}

// Stand-in for Minecraft 1.20.1's PoseStack: a stack of 2D transforms (scale, push, pop).
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public AffineTransform last() {
        return stack.peek();
    }

    public void m_85836_() {
        stack.push(new AffineTransform(last()));
    }

    public void m_85841_(float x, float y, float z) {
        // The z factor is ignored in this stub; Minecraft's PoseStack scales all three axes.
        last().scale(x, y);
    }

    public void m_85849_() {
        stack.pop();
    }
}

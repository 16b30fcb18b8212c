// Stand-in for Blaze3D's PoseStack (host game's renderer): a stack of transformation matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Each level holds only one matrix, while Blaze3D's PoseStack keeps a pose entry with both a
     * pose matrix and a normal matrix, which rotations also update.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    /** pushPose / popPose */
    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }
    public void m_85849_() { stack.pop(); }
    /** translate */
    public void m_85837_(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    /** mulPose */
    public void m_252781_(Quaternionf rotation) { stack.peek().rotate(rotation); }

    /**
     * Returns the top matrix itself, where Blaze3D's last() returns the pose entry holding it.
     */
    public Matrix4f last() { return stack.peek(); }
}

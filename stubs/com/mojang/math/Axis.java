// Stand-in for Mojang's Axis (host game's maths): rotations about the positive X and Y axes (JOML).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** YP / XP */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);

    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}

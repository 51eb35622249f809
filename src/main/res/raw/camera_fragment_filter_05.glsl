// Brighter: one third of a stop more light.
vec3 filter(vec3 color) {
    return clamp(exposure(color, 0.35), 0.0, 1.0);
}

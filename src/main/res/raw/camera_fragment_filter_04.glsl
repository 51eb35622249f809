// Violet: shadows and lights pulled towards purple.
vec3 filter(vec3 color) {
    return clamp(blendSoftLight(color, vec3(0.65, 0.35, 0.95), 0.8), 0.0, 1.0);
}

// Sweet: a soft pink light.
vec3 filter(vec3 color) {
    return clamp(blendSoftLight(color, vec3(1.0, 0.72, 0.8), 0.7), 0.0, 1.0);
}

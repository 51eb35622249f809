// Daily: a little more contrast and colour.
vec3 filter(vec3 color) {
    return clamp(brightness_Contrast_Saturation(color, 0.02, 1.12, 1.15), 0.0, 1.0);
}

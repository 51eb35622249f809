// Film 01: hard contrast with muted colour.
vec3 filter(vec3 color) {
    return clamp(brightness_Contrast_Saturation(color, 0.0, 1.3, 0.55), 0.0, 1.0);
}

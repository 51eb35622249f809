// Film 03: low contrast film with a warm wash.
vec3 filter(vec3 color) {
    vec3 faded = brightness_Contrast_Saturation(color, 0.05, 0.85, 0.8);
    return clamp(blendNormal(faded, vec3(1.0, 0.88, 0.65), 0.18), 0.0, 1.0);
}

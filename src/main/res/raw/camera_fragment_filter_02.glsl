// Retro: faded sepia tones.
vec3 filter(vec3 color) {
    vec3 sepia = vec3(dot(color, W)) * vec3(1.07, 0.74, 0.43);
    return clamp(mix(color, sepia, 0.75) * 0.9 + 0.06, 0.0, 1.0);
}

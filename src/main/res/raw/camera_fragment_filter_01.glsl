// Nature: livelier colours with a touch more green.
vec3 filter(vec3 color) {
    return clamp(colorBalance(saturation(color, 1.35), vec3(0.95, 1.08, 0.95)), 0.0, 1.0);
}

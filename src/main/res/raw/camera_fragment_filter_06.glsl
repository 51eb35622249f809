// Cold: blue shift.
vec3 filter(vec3 color) {
    return clamp(colorBalance(color, vec3(0.82, 0.96, 1.18)), 0.0, 1.0);
}

// Film 02: black and white film.
vec3 filter(vec3 color) {
    return clamp((blackWhite(color) - 0.5) * 1.3 + 0.5, 0.0, 1.0);
}

// Normal: the picture as it is.
vec3 filter(vec3 color) {
    return color;
}

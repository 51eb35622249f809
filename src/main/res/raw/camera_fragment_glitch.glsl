// Normal: no effect.
vec4 effect(vec2 uv) {
    return getColor(uv);
}

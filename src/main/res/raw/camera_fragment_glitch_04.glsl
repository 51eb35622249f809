// Glitch 04: the picture waves from side to side.
vec4 effect(vec2 uv) {
    float x = uv.x + sin(uv.y * 30.0 + u_Progress * 5.0) * 0.012;
    return getColor(vec2(x, uv.y));
}

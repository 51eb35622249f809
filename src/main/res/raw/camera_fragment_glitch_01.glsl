// Glitch 01: red and blue drift apart sideways and back.
vec4 effect(vec2 uv) {
    float o = 0.012 + 0.01 * sin(u_Progress * 6.0);
    vec4 c = getColor(uv);
    return vec4(getColor(uv + vec2(o, 0.0)).r, c.g, getColor(uv - vec2(o, 0.0)).b, c.a);
}

// Glitch 05: flickering scan lines.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    vec4 c = getColor(uv);
    float line = 0.8 + 0.2 * sin(uv.y * 900.0 + u_Progress * 12.0);
    float flicker = 0.92 + 0.08 * glitchRand(vec2(floor(u_Progress * 15.0), 1.0));
    return vec4(c.rgb * line * flicker, c.a);
}

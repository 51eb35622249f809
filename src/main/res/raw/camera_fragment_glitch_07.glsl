// Glitch 07: bands of the picture flash in negative.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    vec4 c = getColor(uv);
    float r = glitchRand(vec2(floor(uv.y * 10.0), floor(u_Progress * 5.0)));
    return r > 0.8 ? vec4(1.0 - c.rgb, c.a) : c;
}
